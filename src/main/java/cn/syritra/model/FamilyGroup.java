/*
 * Holds a family group's id, name and whether the user created it.
 */
package cn.syritra.model;

/**
 * 家庭组
 */
public class FamilyGroup {

	private long id;
	/**
	 * Starts as "", so a group never given a name reads as empty rather than null.
	 */
	private String groupName = "";
	/**
	 * 是否为自己创建的家庭组；JSON 属性名为 isOwn
	 */
	private boolean isOwn;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	/**
	 * The accessor pair is named isIsOwn and setIsOwn so that the bean property comes out as
	 * isOwn.
	 */
	public boolean isIsOwn() {
		return isOwn;
	}
	public void setIsOwn(boolean isOwn) {
		this.isOwn = isOwn;
	}
}
