/*
 * Plain holder for one ranking row: a display name, a rank number, a distance, an image and an
 * overspeed flag, all set through the constructor or the setters.
 */
package cn.syritra.model;

public class MotionRank {
	private boolean overspeed;

	private String image;
	private String name;
	private String num;
	private String distance;

	public MotionRank() {
	}

	/**
	 * Fills only name, num and distance; overspeed stays false and image stays null until set.
	 */
	public MotionRank(String nickName, String rank, String distances) {
		this.name = nickName;
		this.num = rank;
		this.distance = distances;
	}

	public boolean isOverspeed() {
		return overspeed;
	}

	public void setOverspeed(boolean overspeed) {
		this.overspeed = overspeed;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String nickName) {
		this.name = nickName;
	}
	
	public String getNum() {
		return num;
	}

	public void setNum(String rank) {
		this.num = rank;
	}
	

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distances) {
		this.distance = distances;
	}
	
}
