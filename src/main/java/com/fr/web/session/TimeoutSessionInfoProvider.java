package com.fr.web.session;

/**
 * Gives the reminder that tells the client why its session is gone: the default one tells each
 * reason by its own code, reason and solution (locale keys).
 */
public class TimeoutSessionInfoProvider {

    private static final String PREFIX = "Fine-Core_Session_Timeout_";

    private static final TimeoutSessionInfoReminder DEFAULT = new TimeoutSessionInfoReminder() {
        @Override
        public TimeoutSessionException getErrorTextByType(final TimeoutSessionType type) {
            return new TimeoutSessionException() {
                @Override
                public String errorCode() {
                    return PREFIX + "Code";
                }

                @Override
                public String errorReason() {
                    return PREFIX + "Reason_" + type.name();
                }

                @Override
                public String errorSolution() {
                    return PREFIX + "Solution_" + type.name();
                }
            };
        }
    };

    private TimeoutSessionInfoProvider() {
    }

    public static TimeoutSessionInfoReminder getTimeoutSessionInfoReminder() {
        return DEFAULT;
    }
}
