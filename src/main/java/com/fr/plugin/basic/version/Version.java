package com.fr.plugin.basic.version;

/**
 * A dotted version such as "10.0" or "10.0.3", compared part by part as numbers. A missing part
 * counts as 0, so "10" equals "10.0"; a part is read up to its first non-digit, and a part
 * without leading digits counts as 0.
 */
public final class Version implements Comparable<Version> {

    private static final Version LOWEST = new Version(new int[0]);

    private final int[] parts;

    private Version(int[] parts) {
        this.parts = parts;
    }

    /**
     * The version the text names; a blank text names the lowest version.
     */
    public static Version create(String text) {
        if (text == null || text.trim().isEmpty()) {
            return LOWEST;
        }
        String[] items = text.trim().split("\\.");
        int[] parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            parts[i] = leadingNumber(items[i].trim());
        }
        return new Version(parts);
    }

    /**
     * The version below or equal to every other: 0.
     */
    public static Version getLowest() {
        return LOWEST;
    }

    private static int leadingNumber(String item) {
        int value = 0;
        for (int i = 0; i < item.length() && Character.isDigit(item.charAt(i)); i++) {
            value = value * 10 + (item.charAt(i) - '0');
        }
        return value;
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}
