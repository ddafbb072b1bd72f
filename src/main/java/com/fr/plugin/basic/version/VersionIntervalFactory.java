/*
 * Turns range text into a VersionInterval and classifies versions against it. create picks one of
 * four private implementations from the text. Each extends Abstract, and every check in these
 * classes goes through validate first, so a null or blank version yields Exception. The subclass's
 * comparison in containType(Version) runs only for a real version. Handler is the deferred step
 * that validate runs after that check.
 */
package com.fr.plugin.basic.version;

import com.fr.stable.StringUtils;

/**
 * 用于根据String创建版本区间
 */
public abstract class VersionIntervalFactory {

    private static final String BREAK = "~";

    private static final String BREAK_CN = "～";

    /**
     * Blank text gives All, and a full-width tilde is first turned into '~'. Text with no '~' is a
     * lower bound, so "10.0" means 10.0 and up. String.split drops trailing empty pieces, so
     * "10.0~" yields one piece and a FloorLimit, while "~" yields none and All. Pieces after the
     * second are ignored.
     */
    public static VersionInterval create(String data) {
        if (StringUtils.isBlank(data)) {
            return new All();
        }
        String temp = data.replaceAll(BREAK_CN, BREAK);
        if (!temp.contains(BREAK)) {
            return new FloorLimit(Version.create(temp));
        }
        String[] split = temp.split(BREAK);

        if (split.length == 0) {
            return new All();
        }

        if (split.length == 1) {
            return new FloorLimit(Version.create(split[0]));
        }

        Version start = Version.create(split[0]);
        Version end = Version.create(split[1]);

        // A bound equal to Version.getLowest() counts as open, so the interval loses that side.
        if (start.compareTo(Version.getLowest()) == 0) {
            return new UpperLimit(end);
        }

        if (end.compareTo(Version.getLowest()) == 0) {
            return new FloorLimit(start);
        }

        return new Interval(start, end);
    }

    private static class UpperLimit extends Abstract {

        private final Version upper;

        private UpperLimit(Version upper) {
            assert upper != null;
            this.upper = upper;
        }

        @Override
        public VersionIntervalType containType(Version version) {
            // Support while the version is at or below upper, otherwise BelowSystem.
            return validate(version, () -> upper.compareTo(version) >= 0 ? VersionIntervalType.Support : VersionIntervalType.BelowSystem);
        }

    }

    private static class FloorLimit extends Abstract {

        private final Version floor;

        private FloorLimit(Version floor) {
            assert floor != null;
            this.floor = floor;
        }

        @Override
        public VersionIntervalType containType(Version version) {
            // Support while the version is at or above floor, otherwise BeyondSystem.
            return validate(version, () -> floor.compareTo(version) <= 0 ? VersionIntervalType.Support : VersionIntervalType.BeyondSystem);
        }

    }

    private static class Interval extends Abstract {

        private final Version floor;
        private final Version upper;

        private Interval(Version floor, Version upper) {
            assert floor != null;
            assert upper != null;

            this.floor = floor;
            this.upper = upper;
        }

        @Override
        public VersionIntervalType containType(Version version) {
            return validate(version, () -> {
                // Floor is tested first, and both ends are inclusive. For "8.0~10.0", a version
                // under 8.0 gives BeyondSystem, one over 10.0 gives BelowSystem, and 8.0 or 10.0
                // give Support.
                if (floor.compareTo(version) > 0) {
                    return VersionIntervalType.BeyondSystem;
                }
                if (upper.compareTo((version)) < 0) {
                    return VersionIntervalType.BelowSystem;
                }
                return VersionIntervalType.Support;
            });
        }

    }

    private static class All extends Abstract {

        private All() {
        }

        @Override
        public VersionIntervalType containType(Version version) {
            return validate(version, () -> VersionIntervalType.Support);
        }

        /**
         * Overridden so a non-blank string is accepted without being parsed into a Version.
         */
        @Override
        public VersionIntervalType containType(String version) {
            return validate(version, () -> VersionIntervalType.Support);
        }

    }

    private abstract static class Abstract implements VersionInterval {

        @Override
        public boolean contain(String version) {
            return VersionIntervalType.isSupported(containType(version));
        }

        /**
         * validate repeats the null check that the subclass's containType also makes, then
         * isSupported turns the type into a boolean.
         */
        @Override
        public boolean contain(Version version) {
            return VersionIntervalType.isSupported(validate(version, () -> containType(version)));
        }

        /**
         * Parses the string and hands the result to the subclass's containType(Version).
         */
        @Override
        public VersionIntervalType containType(String version) {
            return validate(version, () -> containType(Version.create(version)));
        }

        protected VersionIntervalType validate(Version version, VersionIntervalFactory.Handler handler) {
            if (version == null) {
                return VersionIntervalType.Exception;
            }
            return handler.done();
        }

        protected VersionIntervalType validate(String version, VersionIntervalFactory.Handler handler) {
            if (StringUtils.isBlank(version)) {
                return VersionIntervalType.Exception;
            }
            return handler.done();
        }

    }

    private interface Handler {
        VersionIntervalType done();
    }
}
