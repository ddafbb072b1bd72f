package com.fr.stable;

import java.io.Serializable;

/**
 * A cell position. column and row are 0-based; the text form is the column letters followed by
 * the 1-based row number, so column 0, row 0 is "A1". Immutable.
 */
public class ColumnRow implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The position returned for text that is not a cell reference; its column and row are -1.
     */
    public static final ColumnRow ERROR = new ColumnRow(-1, -1);

    public final int column;
    public final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public static ColumnRow valueOf(int column, int row) {
        return column < 0 || row < 0 ? ERROR : new ColumnRow(column, row);
    }

    /**
     * Parses text such as "A1", "b12" or "AA3" (surrounding spaces and a "$" before the letters
     * or the digits are allowed). Anything else, including row 0, gives ERROR.
     */
    public static ColumnRow valueOf(String text) {
        if (text == null) {
            return ERROR;
        }
        String s = text.trim().replace("$", "");
        int i = 0;
        while (i < s.length() && Character.isLetter(s.charAt(i))) {
            i++;
        }
        if (i == 0 || i == s.length()) {
            return ERROR;
        }
        String digits = s.substring(i);
        for (int j = 0; j < digits.length(); j++) {
            if (digits.charAt(j) < '0' || digits.charAt(j) > '9') {
                return ERROR;
            }
        }
        int column = EssentialUtils.convertABCToInt(s.substring(0, i));
        int row;
        try {
            row = Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return ERROR;
        }
        if (column < 1 || row < 1) {
            return ERROR;
        }
        return new ColumnRow(column - 1, row - 1);
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ColumnRow && ((ColumnRow) obj).column == column && ((ColumnRow) obj).row == row;
    }

    @Override
    public int hashCode() {
        return column * 31 + row;
    }

    /**
     * "A1" style text; ERROR gives an empty string.
     */
    @Override
    public String toString() {
        if (column < 0 || row < 0) {
            return StringUtils.EMPTY;
        }
        return EssentialUtils.convertIntToABC(column + 1) + (row + 1);
    }
}
