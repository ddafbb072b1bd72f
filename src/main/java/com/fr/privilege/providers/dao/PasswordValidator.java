package com.fr.privilege.providers.dao;

/**
 * Compares a password given at login with the stored one, held by the
 * {@link com.fr.privilege.PrivilegeManagerProvider}.
 */
public interface PasswordValidator {
}
