package com.fr.web;

import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;
import com.fr.web.core.error.MessageFacade;

import java.util.Locale;

/**
 * Finds what a user can do about an error: the locale text "&lt;error code&gt;_Solution".
 */
public class SolutionCenter {

    private static final String SUFFIX = "_Solution";
    private static final SolutionCenter INSTANCE = new SolutionCenter();

    private SolutionCenter() {
    }

    public static SolutionCenter getInstance() {
        return INSTANCE;
    }

    /**
     * The solution of the error in the locale, or null when its kind has none.
     */
    public String findSolution(MessageFacade facade, Locale locale) {
        if (facade == null || StringUtils.isEmpty(facade.getErrorCode())) {
            return null;
        }
        String key = facade.getErrorCode() + SUFFIX;
        String text = InterProviderFactory.getProvider().getLocText(key, locale);
        return StringUtils.isEmpty(text) || key.equals(text) ? null : text;
    }
}
