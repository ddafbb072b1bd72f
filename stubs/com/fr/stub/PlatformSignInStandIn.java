/*
 * Stands in for the sign-in of the user platform, which holds the users and their passwords and
 * is not part of these sources. It knows one user: the name and password that the server's
 * settings fix with the system properties "fine.remote.design.user" and
 * "fine.remote.design.password". Without them nobody signs in.
 */
package com.fr.stub;

import com.fr.stable.StringUtils;

public final class PlatformSignInStandIn {

    public static final String USER_PROPERTY = "fine.remote.design.user";
    public static final String PASSWORD_PROPERTY = "fine.remote.design.password";

    private PlatformSignInStandIn() {
    }

    /**
     * Whether the user signs in with the password.
     */
    public static boolean signIn(String user, String password) {
        String knownUser = System.getProperty(USER_PROPERTY);
        String knownPassword = System.getProperty(PASSWORD_PROPERTY);
        return StringUtils.isNotEmpty(knownUser) && StringUtils.isNotEmpty(knownPassword)
                && knownUser.equals(user) && knownPassword.equals(password);
    }
}
