package com.fr.report.fun.impl;

import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.report.fun.VerticalTextProcessor;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills each column with as many characters as the cell height holds (at least one), and starts
 * a new column at each line break.
 */
public class DefaultVerticalTextProcessor implements VerticalTextProcessor {

    @Override
    public String[] process(String text, Style style, Font font, double height, double width, int resolution) {
        List<String> columns = new ArrayList<String>();
        if (text == null || text.length() == 0) {
            return new String[0];
        }
        Font f = font == null ? style.getFRFont() : font;
        int perColumn = Math.max(1, (int) (height / GraphHelper.getFontMetrics(f).getHeight()));
        StringBuilder column = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                columns.add(column.toString());
                column.setLength(0);
                continue;
            }
            if (column.length() == perColumn) {
                columns.add(column.toString());
                column.setLength(0);
            }
            column.append(c);
        }
        if (column.length() > 0) {
            columns.add(column.toString());
        }
        return columns.toArray(new String[0]);
    }
}
