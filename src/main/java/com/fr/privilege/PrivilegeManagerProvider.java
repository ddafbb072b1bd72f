/*
 * Contract for the privilege manager's configuration, kept as a remote XML file read by readXML
 * and written by writeXML under fileName. It carries the root manager's account data (name,
 * password, real name, contact details, birthday, sex), the authentication provider, a custom
 * password validator and a privilege filter with its type, plus a flag for whether the FS system
 * password has been set.
 */
package com.fr.privilege;

import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;

public interface PrivilegeManagerProvider extends RemoteXMLFileManagerProvider {
    /**
     * Holds the interface's fully qualified class name as a string key.
     */
    String KEY = PrivilegeManagerProvider.class.getName();

    Object clone() throws CloneNotSupportedException;

    @Override
    String fileName();

    PasswordValidator getCustomPasswordValidatorProcessor();

    AuthenticationProvider getAuthenticationProvider();

    Date getRootManagerBirthday();

    String getRootManagerEmail();

    String getRootManagerMobile();

    String getRootManagerName();

    String getRootManagerPassword();

    String getRootManagerRealname();

    String getRootManagerWorkphone();

    boolean hasSetFSSystemPW();

    boolean isRootManagerMale();

    void readXML(XMLableReader reader);

    void setAuthenticationProvider(AuthenticationProvider authenticationProvider);

    void setHasFSSystemPW(boolean hasSet);

    void setRootManagerBirthday(Date birthday);

    void setRootManagerEmail(String email);

    void setRootManagerMale(boolean male);

    void setRootManagerMobile(String mobile);

    void setRootManagerName(String name);

    void setRootManagerPassword(String password);

    void setRootManagerRealname(String realname);

    void setRootManagerWorkphone(String workphone);

    /**
     * Sets real name, birthday, sex, mobile, workphone and email in one call; name and password
     * have their own setters.
     */
    void setUserInfo(String realname, Date birthday, boolean male, String mobile, String workphone, String email);

    @Override // com.fr.stable.xml.XMLWriter
    void writeXML(XMLPrintWriter writer);

    boolean isDemoRootUser();

    String getForwardUrl();

    PrivilegeFilter getPrivilegeFilter();

    int getPrivilegeFilterType();

    void setPrivilegeFilter(PrivilegeFilter privilegeFilter);
}
