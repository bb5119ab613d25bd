/*
 * Holds one person shown in the family list, with a sort letter derived from the name. setName
 * recomputes the sort letter through CharacterParser whenever the name is non-empty; the letter is
 * never set directly from outside.
 */
package cn.syritra.model;

import cn.syritra.util.CharacterParser;
import cn.syritra.util.StringUtil;

/**
 * 切换家人列表中的一人：家庭组成员或当前用户。
 * Strings default to "" rather than null; photoPath is a full image address.
 */
public class FamilyPersonalInfo {

	/**
	 * 0 until an id is set.
	 */
	private long id = 0;
	private String name = "";
	private String mobile = "";
	private String photoPath = "";
	/**
	 * 所在家庭组名称
	 */
	private String groupName = "";
	/**
	 * 显示数据拼音的首字母，没有名字时为 "#"
	 */
	private String sortLetters = "#";

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	/**
	 * An empty name leaves sortLetters as it was, so a fresh object keeps "#".
	 */
	public void setName(String name) {
		this.name = name;
		if (!StringUtil.isEmpty(name)) {
			this.setSortLetters(name);
		}
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * Takes a name, not letters, and stores the sort letter CharacterParser derives from it.
	 */
	public void setSortLetters(String name) {
		this.sortLetters = CharacterParser.getInstance().getSortLetter(name);
	}
}
