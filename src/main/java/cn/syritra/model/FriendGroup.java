/*
 * Friend-group bean whose string fields start as empty strings and whose flags start as false,
 * except sortLetters, which stays null until a name is set. Setting a non-empty name also derives
 * sortLetters, an uppercase initial, from CharacterParser's conversion of the name.
 */
package cn.syritra.model;

import cn.syritra.util.CharacterParser;
import cn.syritra.util.StringUtil;

public class FriendGroup {
	
	private long id = 0;
	private String name = "";
	private String description = "";
	private String notice = "";
	private String photoPath = "";
	private boolean isMy = false;
	private boolean isOwn = false;
	private String creatorName = "";
	
	public boolean isIsOwn() {
		return isOwn;
	}
	public void setIsOwn(boolean isOwn) {
		this.isOwn = isOwn;
	}
	public String getCreatorName() {
		return creatorName;
	}
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	public boolean isIsMy() {
		return isMy;
	}
	public void setIsMy(boolean isMy) {
		this.isMy = isMy;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
		// Only a non-empty name updates sortLetters; an empty name leaves the initial that was
		// derived before.
		if (!StringUtil.isEmpty(name)) {
			this.setSortLetters(name);
		}
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * 显示数据拼音的首字母
	 */
	private String sortLetters;
	
	public String getSortLetters() {
		return sortLetters;
	}
	public String getNotice() {
		return notice;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	
	public void setSortLetters(String name) {
		// The parameter is overwritten with the converted form. A result starting with "z" gives
		// "Z", and one starting with a digit or symbol gives "#". The converted string needs at
		// least one character for substring(0, 1).
		name = CharacterParser.getInstance().getSelling(name);
		String sortString = name.substring(0, 1).toUpperCase();
		if (sortString.matches("[A-Z]")) {
			this.sortLetters = sortString.toUpperCase();
		} else {
			this.sortLetters = "#";
		}
	}
}
