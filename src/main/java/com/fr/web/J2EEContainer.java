/*
 * Records which servlet container hosts the application. init matches the ServletContext
 * server-info string against known prefixes and stores a label in the shared static PROVIDER, and
 * the is* checks compare against that label. PROVIDER stays "Unknown" until init runs, and a
 * server string that matches no prefix leaves the previous value in place.
 */
package com.fr.web;

import com.fr.stable.StringUtils;

import javax.servlet.ServletContext;

/**
 * 容器判断帮助类
 */
public final class J2EEContainer {
    public static final String UNKNOWN = "Unknown";

    public static final String JETTY = "Jetty";
    public static final String TOMCAT = "Tomcat";
    public static final String WEBSPHERE = "Websphere";
    public static final String WEBLOGIC = "WebLogic";
    public static final String JBOSS = "JBoss";
    private static final String JBOSS7 = "JBoss7";
    public static final String RESIN = "Resin";
    /**
     * indexOf returns -1 when the text is absent, so comparing against this value tests whether
     * "7." was found.
     */
    private static final int INDEXOFHIGHJBOSSVERSION = -1;

    private J2EEContainer() {
    }

    /**
     * Shared by every check and public, so code outside init can overwrite it.
     */
    public static String PROVIDER = UNKNOWN;

    public static void init(ServletContext context) {
        String container = context.getServerInfo();
        if (container.startsWith(JETTY)) {
            PROVIDER = JETTY;

        } else if (container.startsWith("IBM WebSphere")) {
            PROVIDER = WEBSPHERE;

        } else if (container.startsWith(WEBLOGIC)) {
            PROVIDER = WEBLOGIC;

        } else if (container.startsWith(JBOSS) && (container.indexOf("7.") != INDEXOFHIGHJBOSSVERSION)) {
            PROVIDER = JBOSS7;

        } else if (container.startsWith(JBOSS)) {
            PROVIDER = JBOSS;

        } else if (container.startsWith("Apache Tomcat")) {
            PROVIDER = TOMCAT;

        } else if (container.startsWith(RESIN)) {
            PROVIDER = RESIN;
        }
    }

    public static boolean isWebLogic() {
        return StringUtils.equals(WEBLOGIC, PROVIDER);
    }

    public static boolean isJetty() {
        return StringUtils.equals(JETTY, PROVIDER);
    }

    public static boolean isWebSphere() {
        return StringUtils.equals(WEBSPHERE, PROVIDER);
    }

    /**
     * 是否为Tomcat容器
     */
    public static boolean isTomcat() {
        return StringUtils.equals(TOMCAT, PROVIDER);
    }

    public static boolean isJBoss() {
        return StringUtils.equals(JBOSS, PROVIDER);
    }

    public static boolean isJBoss7() {
        return StringUtils.equals(JBOSS7, PROVIDER);
    }

    public static boolean isResin() {
        return StringUtils.equals(RESIN, PROVIDER);
    }
}
