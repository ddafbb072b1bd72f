package com.fr.stable;

import com.fr.stable.project.ProjectConstants;

/**
 * Version and display constants of the product.
 */
public class ProductConstants extends ProductConstantsBase {

    /**
     * The main version, as sent to the update site and used as the default product version.
     */
    public static final String VERSION = "11.0";

    /**
     * The full release number; saved files carry it as their XML version.
     */
    public static final String RELEASE_VERSION = "11.0.0";

    /**
     * The release level of the build (empty for a normal release).
     */
    public static final String LEVEL = "";

    /**
     * The years shown next to the company name on error pages.
     */
    public static final String HISTORY = "2000-2024";

    public static final String COMPANY_NAME = "Fine";

    /**
     * The code line this build comes from.
     */
    public static final Branch BRANCH = Branch.RELEASE;

    private ProductConstants() {
    }

    /**
     * The name of the web application (its context folder).
     */
    public static String getWebContextName() {
        return ProjectConstants.WEBAPP_NAME;
    }

    /**
     * Code lines of the product. A build from another line than the release tells the update site
     * which line it is on.
     */
    public enum Branch {
        RELEASE;

        /**
         * The query parameter to append to an update-site URL: empty for the release line,
         * "&amp;branch=&lt;name&gt;" otherwise.
         */
        public String toHttpQuery() {
            return this == RELEASE ? StringUtils.EMPTY : "&branch=" + name().toLowerCase();
        }
    }
}
