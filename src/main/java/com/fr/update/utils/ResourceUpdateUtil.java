package com.fr.update.utils;

import com.fr.stable.StringUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ResourceUpdateUtil {

    private ResourceUpdateUtil() {
    }

    /**
     * The time unit of the name, in any letter case ("seconds", "MINUTES"…); an empty or unknown
     * name gives seconds.
     */
    public static TimeUnit string2TimeUnit(String name) {
        if (StringUtils.isEmpty(name)) {
            return TimeUnit.SECONDS;
        }
        try {
            return TimeUnit.valueOf(name.trim().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return TimeUnit.SECONDS;
        }
    }
}
