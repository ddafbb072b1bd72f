package com.fr.stable;

import java.io.File;

/**
 * Product constants that do not depend on anything else.
 */
public class ProductConstantsBase {

    /**
     * The folder in the user's home that holds the program's per-user files.
     */
    private static final String ENV_HOME_NAME = ".fine";

    protected ProductConstantsBase() {
    }

    /**
     * The per-user folder of the program, "&lt;user.home&gt;/.fine", created when it is missing.
     */
    public static String getEnvHome() {
        File home = new File(System.getProperty("user.home"), ENV_HOME_NAME);
        home.mkdirs();
        return home.getPath();
    }
}
