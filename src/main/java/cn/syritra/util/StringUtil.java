/*
 * Static helpers that parse integers, insert colons between character pairs and test for blank
 * text.
 */
package cn.syritra.util;

public class StringUtil {

    public static int convertStringToInt(String targetString) {
        int targetInt;
        // Only the exact empty string maps to 0; null throws NullPointerException, and text such
        // as " 12" throws NumberFormatException.
        if (targetString.equals("")) {
            targetInt = 0;
        }
        else {
            targetInt = Integer.parseInt(targetString);
        }
        return targetInt;
    }

    public static String convertStringToSansuiID(String str) {
        // Splits the string into pairs joined by colons, e.g. "A1B2C3" becomes "A1:B2:C3"; input
        // shorter than two characters or of odd length makes substring throw
        // StringIndexOutOfBoundsException.
        StringBuffer result = new StringBuffer(str.substring(0, 2));
        for (int i = 2; i < str.length(); i += 2 ) {
            result.append(":"+str.substring(i, i+2));
        }
        return result.toString();
    }

    public static boolean isEmpty(String name) {
        return name == null || name.length() == 0 || name.trim().length() == 0;
    }

}
