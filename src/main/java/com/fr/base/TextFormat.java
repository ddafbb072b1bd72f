package com.fr.base;

import com.fr.general.GeneralUtils;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The text format: a value is shown as its text, and text is read as itself.
 */
public class TextFormat extends Format {

    private static final long serialVersionUID = 1L;
    private static final TextFormat INSTANCE = new TextFormat();

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    @Override
    public StringBuffer format(Object value, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(GeneralUtils.objectToString(value));
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        String text = source.substring(pos.getIndex());
        pos.setIndex(source.length());
        return text;
    }
}
