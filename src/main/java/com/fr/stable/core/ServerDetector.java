package com.fr.stable.core;

/**
 * Tells which web container the program runs in.
 */
public class ServerDetector {

    /**
     * The web containers told apart.
     */
    public enum Server {

        TOMCAT("Tomcat"), WEBLOGIC("WebLogic"), WEBSPHERE("WebSphere"), UNKNOWN("Unknown");

        private final String name;

        Server(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private ServerDetector() {
    }

    /**
     * Tomcat, embedded or not, names its folders in the catalina properties.
     */
    public static boolean isTomcat() {
        return System.getProperty("catalina.base") != null || System.getProperty("catalina.home") != null;
    }

    public static boolean isWebLogic() {
        return System.getProperty("weblogic.Name") != null || present("weblogic.Server");
    }

    public static boolean isWebSphere() {
        return present("com.ibm.websphere.product.VersionInfo");
    }

    public static Server getCurrentServer() {
        if (isTomcat()) {
            return Server.TOMCAT;
        } else if (isWebLogic()) {
            return Server.WEBLOGIC;
        } else if (isWebSphere()) {
            return Server.WEBSPHERE;
        }
        return Server.UNKNOWN;
    }

    private static boolean present(String className) {
        try {
            Class.forName(className, false, ServerDetector.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
