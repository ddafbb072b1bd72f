/*
 * Sorts phone numbers into template groups by regular expression, each group carrying a language
 * tag. parseLanguage and support try the constants in declaration order, so the first pattern that
 * matches decides.
 */
package com.fr.base.sms;

import java.util.regex.Pattern;

/**
 * 判断手机号码属于哪个区域
 */
public enum SMSTemplateType {
    
    /**
     * An optional +86, then 1 and ten more digits, so 13800000000 and +8613800000000 both match.
     */
    MAINLAND_SMS_TEMPLATE("^(\\+86)?1\\d{10}$") {
        @Override
        public String getLanguage() {
            return "zh_CN";
        }
    },

    TAIWAN_SMS_TEMPLATE("^(\\+886)9\\d{8}$") {
        @Override
        public String getLanguage() {
            return "zh_TW";
        }
    },

    OTHER_SMS_TEMPLATE("(^(\\+852)[569]\\d{3}\\d{4}$)|(^(\\+90)5\\d{9}$)|(^(\\+82)[17](\\d{8,9})$)|(^(\\+81)" +
            "\\d{1,4}\\d{1,4}\\d{4}$)|(^(\\+65)\\d{8}$)|(^(\\+60)1\\d{8,9}$)") {
        @Override
        public String getLanguage() {
            return "en_US";
        }
    };

    private Pattern pattern;
    
    SMSTemplateType(String sign) {
        // Compiled once per constant; accept needs the whole number to match, not a substring.
        this.pattern = Pattern.compile(sign);
    }
    
    public abstract String getLanguage();
    
    public boolean accept(String phone) {
        return this.pattern.matcher(phone).matches();
    }
    
    public static String parseLanguage(String phone) {
        for (SMSTemplateType templateType : SMSTemplateType.values()) {
            if (templateType.accept(phone)) {
                return templateType.getLanguage();
            }
        }
        
        // Numbers that match no pattern still get the OTHER_SMS_TEMPLATE language, so only support
        // tells them apart.
        return OTHER_SMS_TEMPLATE.getLanguage();
    }

    public static boolean support(String phone) {
        for (SMSTemplateType templateType : SMSTemplateType.values()) {
            if (templateType.accept(phone)) {
                return true;
            }
        }
        return false;
    }
                                                
    public static boolean multiSupport(String phones)    {
        // Splits on commas without trimming, so a space after a comma makes that number fail; an
        // empty string gives one empty element, which fails.
        String[] phoneArray = phones.split(",");
        for (String num : phoneArray) {
            if (!SMSTemplateType.support(num)) {
                return false;
            }
        }
        return true;
    }
}
