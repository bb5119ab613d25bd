/*
 * Two wristband versions, mapped to and from ordinals.
 */
package cn.syritra.model;

/**
 * 手环版本
 */
public enum WristBandVersion {
	W1,
	W2;
	/**
	 * 0 gives W1 and 1 gives W2; any other value, such as -1 or 5, also falls back to W2.
	 */
	public static WristBandVersion getWristBandVersionByOrdinal(int ordinal){
		switch(ordinal){
		case 0:
			return W1;
		case 1:
			return W2;
		}
		return W2;
	}
	/**
	 * Returns the ordinal of the constant with this exact name, so "W2" gives 1. valueOf is
	 * case-sensitive and throws IllegalArgumentException for an unknown name and
	 * NullPointerException for null.
	 */
	public static int getWristBandVersionByString(String value){
		return WristBandVersion.valueOf(value).ordinal();
	}
}
