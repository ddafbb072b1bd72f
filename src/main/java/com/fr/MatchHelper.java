package com.fr;

/**
 * Matching of the entries of a list against what a user typed to filter it.
 */
public class MatchHelper {

    private MatchHelper() {
    }

    /**
     * Whether a text holds the filter, ignoring case. An empty filter matches every text; a null
     * text matches only an empty filter.
     */
    public static boolean isMatch(String text, String filter) {
        if (filter == null || filter.length() == 0) {
            return true;
        }
        return text != null && text.toLowerCase().contains(filter.toLowerCase());
    }
}
