/*
 * Turns a bracketed, comma-separated string into a list of items and passes it to a subclass,
 * which builds the typed result. convert is final, so each subclass only supplies buildResult.
 */
package com.fr.intelli.pretreatment;

import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbsConvertAbleResult<T> implements ConvertAbleResult<T> {

    private static final String START = "[";
    private static final String END = "]";
    private static final String COMMA = ",";

    @Override
    public final T convert(String string) {
        List<String> list = new ArrayList<String>();
        // Needs brackets; "[]", "a,b" or null yield an empty list, and "[a]" gives the single item "a".
        if (StringUtils.isNotEmpty(string) && string.startsWith(START) && string.endsWith(END) && string.length() > 2) {
            // split keeps spaces and drops trailing empty items, so "[a, b]" gives "a" and " b",
            // and "[a,]" gives only "a".
            list = Arrays.asList(string.substring(1, string.length() - 1).split(COMMA));
        }

        return buildResult(list);
    }

    /**
     * Gets an empty list when the input was not bracketed, never null.
     */
    protected abstract T buildResult(List<String> list);
}
