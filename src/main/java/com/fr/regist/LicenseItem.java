/*
 * Enumerates the fields a license record can hold, each tied to an upper-case key string. toString
 * returns that key instead of the constant name, so string concatenation and logging yield the
 * key.
 */
package com.fr.regist;

import com.fr.stable.StringUtils;

public enum LicenseItem {

    Version("VERSION"),
    MACAddress("MACADDRESS"),
    LockSerial("SERIALNUMBER"),
    RegtoolSerial("REGTOOL_SERIAL"),
    MaxNum("MAX_NUMBER"),
    DealLine("DEADLINE"),
    ListenPort("LISTEN_PORT"),
    AppName("APPNAME"),
    AppContent("APPCONTENT"),
    UUID("UUID"),
    FSUser("FS_USER"),
    MobileFSUser("MOBILE_FS_USER"),
    ProjectName("PROJECTNAME"),
    CompanyName("COMPANYNAME"),
    Concurrency("CONCURRENCY"),
    Function("FUNCTION"),
    Plugin("PLUGIN"),
    EncodeKey("KEY"),
    ReportletCounts("REPORTLETSCOUNT"),
    MutiConnection("MUTICONNECTION"),// 多连接
    Official("OFFICIAL"),// 是否为正式版本
    Type("TYPE"),
    LastTime("LASTTIME"),
    SessionID("SESSIONID");

    private String key;

    LicenseItem(String key) {
        // Checked only when assertions are enabled; otherwise a blank key would be accepted
        // silently.
        assert StringUtils.isNotBlank(key);

        this.key = key;
    }

    public String getKey() {
        return key;
    }


    @Override
    public String toString() {
        return this.getKey();
    }
}
