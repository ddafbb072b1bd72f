package com.fr.base.sms;

/**
 * Picks the market template of the receiving number's language: the template codes of the market
 * are the Simplified Chinese ones, with the language appended for the others.
 */
public class SMSTemplateSelector {

    private static final String DEFAULT_LANGUAGE = SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage();

    private SMSTemplateSelector() {
    }

    /**
     * @return the code of the template in the language of the number, e.g. "18" for
     *         "13800000000" and "18_en_US" for "+6512345678"
     */
    public static String convertTemplateId(String templateId, String phone) {
        String language = SMSTemplateType.parseLanguage(phone);
        return DEFAULT_LANGUAGE.equals(language) ? templateId : templateId + "_" + language;
    }
}
