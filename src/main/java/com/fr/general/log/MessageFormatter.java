package com.fr.general.log;

import java.util.Arrays;

/**
 * Fills {@code {}} placeholders of a log or locale message with arguments, in order.
 * <p>
 * {@code \{}} stands for a literal {@code {}} and {@code \\{}} for a backslash followed by an
 * argument. Placeholders left without an argument stay as they are; extra arguments are ignored,
 * except a trailing Throwable that no placeholder takes, which is kept as the message's cause.
 */
public final class MessageFormatter {

    private static final String DELIM = "{}";
    private static final char ESCAPE = '\\';

    private MessageFormatter() {
    }

    /**
     * Formats a message with one argument.
     */
    public static FormattingTuple format(String pattern, Object arg) {
        return arrayFormat(pattern, new Object[]{arg});
    }

    /**
     * Formats a message with an array of arguments. A null pattern gives a null message.
     */
    public static FormattingTuple arrayFormat(String pattern, Object[] args) {
        Throwable cause = null;
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                && countPlaceholders(pattern) < args.length) {
            cause = (Throwable) args[args.length - 1];
        }
        if (pattern == null || args == null || args.length == 0) {
            return new FormattingTuple(pattern, cause);
        }
        StringBuilder sb = new StringBuilder(pattern.length() + 50);
        int from = 0;
        int used = 0;
        int usable = cause == null ? args.length : args.length - 1;
        while (used < usable) {
            int at = pattern.indexOf(DELIM, from);
            if (at < 0) {
                break;
            }
            if (isEscaped(pattern, at)) {
                if (isEscaped(pattern, at - 1)) {
                    // "\\{}": the backslash itself is escaped, the placeholder is real.
                    sb.append(pattern, from, at - 1);
                    appendArg(sb, args[used++]);
                } else {
                    // "\{}": a literal "{}".
                    sb.append(pattern, from, at - 1).append(DELIM);
                }
            } else {
                sb.append(pattern, from, at);
                appendArg(sb, args[used++]);
            }
            from = at + DELIM.length();
        }
        sb.append(pattern, from, pattern.length());
        return new FormattingTuple(sb.toString(), cause);
    }

    private static int countPlaceholders(String pattern) {
        if (pattern == null) {
            return 0;
        }
        int count = 0;
        int at = pattern.indexOf(DELIM);
        while (at >= 0) {
            if (!isEscaped(pattern, at) || isEscaped(pattern, at - 1)) {
                count++;
            }
            at = pattern.indexOf(DELIM, at + DELIM.length());
        }
        return count;
    }

    private static boolean isEscaped(String pattern, int at) {
        return at > 0 && pattern.charAt(at - 1) == ESCAPE;
    }

    private static void appendArg(StringBuilder sb, Object arg) {
        if (arg instanceof Object[]) {
            sb.append(Arrays.deepToString((Object[]) arg));
        } else if (arg != null && arg.getClass().isArray()) {
            // A primitive array: wrapped so deepToString renders its elements, then unwrapped.
            String text = Arrays.deepToString(new Object[]{arg});
            sb.append(text, 1, text.length() - 1);
        } else {
            try {
                sb.append(arg);
            } catch (RuntimeException e) {
                sb.append("[FAILED toString() of ").append(arg.getClass().getName()).append(']');
            }
        }
    }

    /**
     * A formatted message and the Throwable found among the arguments, if any.
     */
    public static final class FormattingTuple {

        private final String message;
        private final Throwable throwable;

        FormattingTuple(String message, Throwable throwable) {
            this.message = message;
            this.throwable = throwable;
        }

        public String getMessage() {
            return message;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }
}
