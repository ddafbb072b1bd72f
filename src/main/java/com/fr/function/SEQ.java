/*
 * Hands out counters that rise by one per call, keyed by the first argument. The counters live in
 * a Map stored as a calculator attribute under SEQMAP, so calls made through the same provider
 * share them. Calls with no argument or a null one all share the NULL key.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.script.UnStable;
import com.fr.stable.Primitive;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * 产生多个序号,如行号,列号等
 */
public class SEQ extends AbstractFunction implements UnStable {
    public static final CalculatorKey SEQMAP = CalculatorKey.createKey("SEQMAP");
    /**
     * A private sentinel key shared by every call that has no argument or a null first argument.
     */
    private static final Object NULL = new Object();

    public Object run(final Object[] arguments) {
        Object name = null;
        if (arguments.length > 0) {
            name = arguments[0];
        }
        name = name == null ? NULL : name;

        CalculatorProvider provider = getCalculatorProvider();
        if (provider == null) {
            // Without a provider there is nowhere to keep counters, so nothing is counted and
            // Primitive.NULL is returned.
            return Primitive.NULL;
        }
        Object map = provider.getAttribute(SEQMAP);
        Map sequences = null;
        // The map is created on first use and stored on the provider; an attribute that is not a
        // Map is replaced by a fresh, empty one.
        if (map instanceof Map) {
            sequences = (Map) map;
        } else {
            sequences = new HashMap();
            provider.setAttribute(SEQMAP, sequences);
        }
        int seq = 1;
        // Reading and writing under the static SEQMAP lock keeps the increment atomic across
        // threads. Example: SEQ("a") returns 1, a second SEQ("a") returns 2, and then SEQ("b")
        // returns 1.
        synchronized (SEQMAP) { // key 这里有同步
            Object value = sequences.get(name);
            if (value instanceof Integer) {
                seq = ((Integer) value).intValue() + 1;
            }
            sequences.put(name, seq);
        }
        return seq;
    }

    public Function.Type getType() {
        return Function.OTHER;
    }
}
