/*
 * Wraps the single string lyts, which is null until setLyts is called.
 */
package cn.syritra.model;

public class LyTsData {

	private String lyts;

	public String getLyts() {
		return lyts;
	}

	public void setLyts(String lyts) {
		this.lyts = lyts;
	}
}
