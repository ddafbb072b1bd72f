package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * FORMAT(value, pattern): the value as text in the pattern: numbers (and numeric texts) by a decimal
 * pattern such as "#,##0.00" or "0%" (halves rounded up, '.' and ',' as the symbols), dates (and date
 * texts) by a date pattern such as "yyyy-MM-dd". Other values come back as their text.
 */
public class FORMATFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 2);
        if (error != null) {
            return error;
        }
        Object value = args[0];
        String pattern = FuncUtils.toText(args[1]);
        try {
            if (value instanceof Date) {
                return new SimpleDateFormat(pattern).format((Date) value);
            }
            BigDecimal number = value instanceof Number ? FuncUtils.toDecimal(value)
                    : value instanceof String ? FuncUtils.parseDecimal((String) value) : null;
            if (number != null) {
                DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
                format.setRoundingMode(RoundingMode.HALF_UP);
                return format.format(number);
            }
            Date date = value instanceof String ? FuncUtils.parseDate((String) value) : null;
            if (date != null) {
                return new SimpleDateFormat(pattern).format(date);
            }
        } catch (IllegalArgumentException e) {
            return Primitive.ERROR_VALUE;
        }
        return FuncUtils.toText(value);
    }
}
