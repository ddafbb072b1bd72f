package com.fr.privilege.providers;

/**
 * Checks a user's credentials, held by the {@link com.fr.privilege.PrivilegeManagerProvider}.
 */
public interface AuthenticationProvider {
}
