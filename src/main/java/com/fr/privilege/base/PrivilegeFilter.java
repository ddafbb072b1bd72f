package com.fr.privilege.base;

/**
 * A filter that decides whether a request may reach a privileged page, held by the
 * {@link com.fr.privilege.PrivilegeManagerProvider}.
 */
public interface PrivilegeFilter {
}
