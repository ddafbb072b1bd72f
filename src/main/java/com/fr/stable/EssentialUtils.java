package com.fr.stable;

/**
 * Basic conversions used by cell references and formulas.
 */
public class EssentialUtils {

    private EssentialUtils() {
    }

    /**
     * Converts column letters to a 1-based column number: "A" is 1, "Z" is 26, "AA" is 27.
     * Lower-case letters count as upper-case. Returns -1 for null, empty text or any character
     * that is not a letter A-Z.
     */
    public static int convertABCToInt(String str) {
        if (str == null || str.length() == 0) {
            return -1;
        }
        int result = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = Character.toUpperCase(str.charAt(i));
            if (c < 'A' || c > 'Z') {
                return -1;
            }
            result = result * 26 + (c - 'A' + 1);
            if (result < 0) {
                return -1;
            }
        }
        return result;
    }

    /**
     * Converts a 1-based column number to its letters: 1 is "A", 26 is "Z", 27 is "AA". Numbers
     * below 1 give an empty string.
     */
    public static String convertIntToABC(int num) {
        StringBuilder sb = new StringBuilder();
        while (num > 0) {
            num--;
            sb.append((char) ('A' + num % 26));
            num /= 26;
        }
        return sb.reverse().toString();
    }

    /**
     * The text of an object: empty for null (and for Primitive.NULL, whose text is empty),
     * otherwise its toString.
     */
    public static String objectToString(Object obj) {
        return obj == null ? StringUtils.EMPTY : obj.toString();
    }
}
