package com.fr.cbb.func.impl.text;

import com.fr.cbb.func.impl.FuncUtils;
import com.fr.stable.Primitive;

import java.util.regex.Pattern;

/**
 * REGEXP(text, regex[, flags]): true when the whole text matches the regular expression. The optional
 * flags are those of java.util.regex.Pattern added up (2 ignores case, 8 is multi-line, 32 lets '.' match
 * line ends). A bad expression gives the value error.
 */
public class REGEXPFunc {

    public Object call(Object[] args) {
        Object error = FuncUtils.check(args, 2, 3);
        if (error != null) {
            return error;
        }
        Integer flags = args.length > 2 ? FuncUtils.toInt(args[2]) : Integer.valueOf(0);
        if (flags == null) {
            return Primitive.ERROR_VALUE;
        }
        try {
            Pattern pattern = Pattern.compile(FuncUtils.toText(args[1]), flags);
            return pattern.matcher(FuncUtils.toText(args[0])).matches();
        } catch (IllegalArgumentException e) {
            return Primitive.ERROR_VALUE;
        }
    }
}
