/*
 * Supplies the style-format choices of a format picker. These are eight categories with localized
 * names and built-in pattern lists. The class also builds the matching java.text Format objects
 * and preview strings. A single lazily created instance holds the names and arrays.
 * createJSONArray turns each category into a key/value/contents JSON object through FormatMap,
 * which reads from that instance. getContents and getName map between a localized category name
 * and its FormatContents code.
 */
package com.fr.data.core;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.TextFormat;
import com.fr.general.ComparatorUtils;
import com.fr.general.date.FineDateFormat;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.ArrayUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatField {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FormatField format = null;
    /**
     * Sample number shown by getFormatValue when previewing numeric patterns.
     */
    private static final double DOUBLE_VALUE = 12345.678900;

    public static FormatField getInstance() {
        if (format == null) {
            format = new FormatField();
        }
        return format;
    }

    /**
     * Entries are added in code order 0 to 7, so each entry's array index equals its contents
     * code.
     */
    public JSONArray createJSONArray() throws Exception{
        JSONArray ja = new JSONArray();
    	ja.put(new FormatMap(FormatContents.NULL).createJSON());
    	ja.put(new FormatMap(FormatContents.NUMBER).createJSON());
    	ja.put(new FormatMap(FormatContents.CURRENCY).createJSON());
    	ja.put(new FormatMap(FormatContents.PERCENT).createJSON());
    	ja.put(new FormatMap(FormatContents.SCIENTIFIC).createJSON());
    	ja.put(new FormatMap(FormatContents.DATE).createJSON());
    	ja.put(new FormatMap(FormatContents.TIME).createJSON());
    	ja.put(new FormatMap(FormatContents.TEXT).createJSON());

        return ja;
    }


    /**
     * Resolved when the instance is built. The singleton therefore keeps the locale in effect at
     * first use.
     */
    private final String NULL = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_None");
    private final String NUMBER = InterProviderFactory.getProvider().getLocText("Fine-Core_Number");
    private final String CURRENCY = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_Currency");
    private final String PERCENT = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_Percent");
    private final String SCIENTIFIC = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_Scientific");
    private final String DATE = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_Date");
    private final String TIME = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_Time");
    private final String TEXT = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_Text");


    private final String NULL_ARRAY[] = new String[]{
    };
    private final String NUMBER_ARRAY[] = new String[]{
            "#0", "#0.00",
            "#0.0#",
            "#,##0", "#,##0.00"
    };

    private final String CURRENCY_ARRAY[] = new String[]{
            "\u00A4#0", "\u00A4#0.00",
            "\u00A4#,##0", "\u00A4#,##0.0",
            "\u00A4#,##0.00",
            // 负数格式
            "\u00A4#,##0;\u00A4-#,##0", "\u00A4#,##0.00;\u00A4-#,##0.00", "\u00A4#,##0.00;(\u00A4#,##0.00)",
            "$#,##0;($#,##0)", "$#,##0.00;($#,##0.00)", "#,##0;-#,##0"
    };

    private final String PERCENT_ARRAY[] = new String[]{
            "#0%", "#0.0%", "#0.00%", "#0.000%", "#0.0000%"
    };

    private final String SCIENTFIC_ARRAY[] = new String[]{
            "0.00E00", "##0.0E0"
    };

    private final String DATE_ARRAY[] = new String[]{
            "yyyy-MM-dd", "yyyy/MM/dd", "yyyy-M-d", "yyyy/M/d", "yyyy-MM", "yyyy/MM", "MM/dd/yyyy", "EEEEE, MMMMM dd, yyyy",
            "MMMM d, yyyy", "MM/d/yy", "d-MMM-yy", "MM.d.yyyy", "MMM. d, yyyy", "d MMMMM yyyy", "MMMMM yy",
            "MM-yy", "d-MMM", "M-d-yy"
    };

    private final String TIME_ARRAY[] = new String[]{
            "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd hh:mm:ss", "yyyy-M-d h:mm", "yyyy-M-d H:mm",
            // HH:24小时制 hh:12小时制
            "HH:mm:ss", "hh:mm:ss",
            "MM/dd/yyyy hh:mm:ss", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm:ss a", "MM/dd/yyyy h:mm a", "MM/dd/yyyy H:mm a",
            "h:mm", "H:mm", "h:mm:ss", "H:mm:ss", "hh:mm", "HH:mm", "mm:ss", "mm:ss.0",
            "[h]:mm:ss", "[H]:mm:ss", "h:mm:ss a", "HH:mm:ss a", "h:mm:ss a, z", "HH:mm:ss a, z"
    };
    
    /**
     * Same role as DATE_ARRAY, but with localized patterns mixed in. getFormatArray returns these
     * widget arrays when isDetail is true.
     */
    private final String DATE_ARRAY4_WIDGET[] = new String[]{
            "yyyy-MM-dd", "yyyy/MM/dd", InterProviderFactory.getProvider().getLocText("Fine-Core_DateFormat-yyyyMMdd"), "yyyy-M-d", "yyyy/M/d", InterProviderFactory.getProvider().getLocText("Fine-Core_DateFormat-yyyyMd"), "yyyy-MM", "yyyy/MM", InterProviderFactory.getProvider().getLocText("Fine-Core_DateFormat-yyyyMM"),
            "MM/dd/yyyy", "MM/d/yy", "MM.dd.yyyy", "MM.d.yyyy", "MM-yy", "M-d-yy"
    };
    
    private final String TIME_ARRAY4_WIDGET[] = new String[]{
            "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd hh:mm:ss", "yyyy/MM/dd hh:mm:ss",
            "yyyy-MM-dd HH:mm:ss a", "yyyy/MM/dd HH:mm:ss a", "yyyy-MM-dd hh:mm:ss a", "yyyy/MM/dd hh:mm:ss a",
             "MM/dd/yyyy hh:mm:ss", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm:ss a", "MM/dd/yyyy h:mm a", "MM/dd/yyyy H:mm a", "yyyy-M-d h:mm", "yyyy-M-d H:mm",
            "h:mm:ss a", "HH:mm:ss a", "HH:mm:ss", "hh:mm:ss", "h:mm", "H:mm", "h:mm:ss", "H:mm:ss", "hh:mm", "HH:mm", "mm:ss"
    };
    
    private final String TEXT_ARRAY[] = new String[]{
    };


    /**
     * Compares the given object with each localized name in turn. Anything unmatched, including
     * null, maps to NULL.
     */
    public int getContents(Object obj) {
        if (ComparatorUtils.equals(NULL, obj)) {
            return FormatContents.NULL;
        } else if (ComparatorUtils.equals(NUMBER, obj)) {
            return FormatContents.NUMBER;
        } else if (ComparatorUtils.equals(CURRENCY, obj)) {
            return FormatContents.CURRENCY;
        } else if (ComparatorUtils.equals(PERCENT, obj)) {
            return FormatContents.PERCENT;
        } else if (ComparatorUtils.equals(SCIENTIFIC, obj)) {
            return FormatContents.SCIENTIFIC;
        } else if (ComparatorUtils.equals(DATE, obj)) {
            return FormatContents.DATE;
        } else if (ComparatorUtils.equals(TEXT, obj)) {
            return FormatContents.TEXT;
        } else if (ComparatorUtils.equals(TIME, obj)) {
            return FormatContents.TIME;
        } else {
            return FormatContents.NULL;
        }
    }


    /**
     * Unknown codes fall back to the NULL name.
     */
    public String getName(int contents) {
        switch (contents) {
            case FormatContents.NULL:
                return NULL;
            case FormatContents.NUMBER:
                return NUMBER;
            case FormatContents.CURRENCY:
                return CURRENCY;
            case FormatContents.PERCENT:
                return PERCENT;
            case FormatContents.SCIENTIFIC:
                return SCIENTIFIC;
            case FormatContents.DATE:
                return DATE;
            case FormatContents.TIME:
                return TIME;
            case FormatContents.TEXT:
                return TEXT;
            default:
                return NULL;
        }
    }


    /**
     * Defaults to detail, so DATE and TIME give the widget arrays.
     */
    public String[] getFormatArray(int contents) {
    	return getFormatArray(contents, true);
    }

    /**
     * Returns the instance's own arrays, not copies, so a caller that changes an element changes
     * it for every later caller.
     */
    public String[] getFormatArray(int contents, boolean isDetail) {
        switch (contents) {
            case FormatContents.NULL:
                return NULL_ARRAY;
            case FormatContents.NUMBER:
                return NUMBER_ARRAY;
            case FormatContents.CURRENCY:
                return CURRENCY_ARRAY;
            case FormatContents.PERCENT:
                return PERCENT_ARRAY;
            case FormatContents.SCIENTIFIC:
                return SCIENTFIC_ARRAY;
            case FormatContents.DATE:
                return isDetail ? DATE_ARRAY4_WIDGET : DATE_ARRAY;
            case FormatContents.TIME:
                return isDetail ? TIME_ARRAY4_WIDGET : TIME_ARRAY;
            case FormatContents.TEXT:
                return TEXT_ARRAY;
            default:
                return NULL_ARRAY;
        }
    }

    public String[] getDateFormatArray() {
        // Joins the detail date array and the detail time array, so date patterns come first.
        return (String[])ArrayUtils.addAll(getFormatArray(FormatContents.DATE),getFormatArray(FormatContents.TIME));
    }

    public String getFormatValue(){
    	return getFormatValue(FormatContents.NULL, null);
    }

    public String getFormatValue(int contents, String format) {
        // Codes 1 to 4, NUMBER through SCIENTIFIC, are numeric. The preview rounds 12345.6789 up
        // with the pattern. An empty pattern gives "12345.6789".
        if (contents <= FormatContents.SCIENTIFIC && contents > FormatContents.NULL) {
            if (format != null && format.length() > 0) {
                return new CoreDecimalFormat(new DecimalFormat(format), format).formatRoundingModeUp(new Double(DOUBLE_VALUE));
            } else {
                return String.valueOf(DOUBLE_VALUE);
            }
        } else if (contents == FormatContents.DATE || contents == FormatContents.TIME) {
            if (format != null && format.length() != 0) {
                // Date and time previews format the current moment, so the result changes from
                // call to call.
                return new SimpleDateFormat(format).format(new Date());
            } else {
                return (new Date()).toString();
            }
        } else {
            // NULL, TEXT and unknown codes also preview as the plain sample number.
            return String.valueOf(DOUBLE_VALUE);
        }
    }


    public Format getFormat(int contents, String format) {
        // Uses half-even rounding when the caller names none.
        return getFormat(contents, format, RoundingMode.HALF_EVEN);
    }

    public Format getFormat(int contents, String format, RoundingMode roundingMode) {
        if (contents <= FormatContents.SCIENTIFIC && contents > FormatContents.NULL) {
            if (format != null && format.length() > 0) {
                try {
                    CoreDecimalFormat coreDecimalFormat = new CoreDecimalFormat(format);
                    coreDecimalFormat.setRoundingMode(roundingMode);
                    return coreDecimalFormat;
                } catch (Exception e) {
                    // An invalid numeric pattern gives an empty DecimalFormat instead of an
                    // exception.
                    return new DecimalFormat("");
                }
            } else {
                return new DecimalFormat("");
            }
        } else if (contents == FormatContents.DATE || contents == FormatContents.TIME) {
            if (format != null && format.length() > 0) {
                try {
                    FineDateFormat df = FineDateFormat.getInstance(format);
                    // Formats the current date once so that a pattern failing at format time falls
                    // to the default FineDateFormat here rather than later.
                    df.format(new Date());
                    return df;
                } catch (Exception e) {
                    return new FineDateFormat();
                }
            } else {
                return new FineDateFormat();
            }
        }else if (contents == FormatContents.TEXT){
            return TextFormat.getInstance();
        }else {
            // NULL and unknown codes give no Format, so callers must handle null.
            return null;
        }
    }


    /**
     * The numeric range checks in getFormatValue and getFormat rely on NUMBER through SCIENTIFIC
     * being the consecutive values 1 to 4.
     */
    public static class FormatContents {
        public static final int NULL = 0;
        public static final int NUMBER = 1;
        public static final int CURRENCY = 2;
        public static final int PERCENT = 3;
        public static final int SCIENTIFIC = 4;
        public static final int DATE = 5;
        public static final int TIME = 6;
        public static final int TEXT = 7;
    }


    /**
     * One category entry. Its key is the localized name, its value is the detail pattern array and
     * its contents is the code. Both are taken from the singleton, not from the instance on which
     * createJSONArray was called.
     */
    private static class FormatMap {
        private int contents;
        private String[] value;
        private String key;

        public FormatMap(int contents){
            this.contents = contents;
            setKey(getInstance().getName(contents));
            setValue(getInstance().getFormatArray(contents));
        }

        public JSONObject createJSON() {
            JSONObject jo = new JSONObject();

        	jo.put("key", getKey());
        	jo.put("value", getValue());
        	jo.put("contents", contents);

            return jo;
        }

        public String getKey() {
			return key;
		}

        private void setKey(String key) {
			this.key = key;
		}

		public String[] getValue() {
			return value;
		}

        private void setValue(String[] value) {
			this.value = value;
		}
    }
}
