package com.fr.function;

import com.fr.locale.InterProviderFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Locale;

/**
 * I18N(key): the localized text of the key, so that page templates, scripts and style sheets can
 * write {@code ${i18n("key")}}. The locale is the one the calculator holds under "__locale__"
 * (the request's, when a script is rendered for a request), else the server's.
 */
public class I18N extends AbstractFunction {

    private static final String LOCALE = "__locale__";

    @Override
    public Object run(Object[] args) {
        if (args.length < 1 || args[0] == null) {
            return "";
        }
        String key = args[0].toString();
        Object locale = getCalculatorProvider().resolveVariable(LOCALE);
        if (locale instanceof Locale) {
            return InterProviderFactory.getProvider().getLocText(key, (Locale) locale);
        }
        return InterProviderFactory.getProvider().getLocText(key);
    }

    @Override
    public Function.Type getType() {
        return OTHER;
    }
}
