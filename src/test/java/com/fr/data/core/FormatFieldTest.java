package com.fr.data.core;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * The formats of the format pickers.
 */
public class FormatFieldTest {

    @Test
    public void aNumberPatternFormats() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            FormatField formats = FormatField.getInstance();
            assertEquals("12,345.68", formats.getFormat(FormatField.FormatContents.NUMBER, "#,##0.00").format(12345.678));
            assertEquals("12,345.68", formats.getFormatValue(FormatField.FormatContents.NUMBER, "#,##0.00"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
