/*
 * Holds the web security settings as Conf holders: cookie and uploaded-file checks, remote
 * evaluation and login strictness, request rate limiting, response security headers, HSTS and
 * token IP checks. Each field carries an @Identifier key and starts from a default given to
 * Holders.simple. Callers reach the values through the shared instance that getInstance returns.
 * Every public accessor passes straight through to one holder's get or set, so this class adds no
 * validation and no link between a header's on/off switch and its header text.
 */
package com.fr.security;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.stable.FileTypeInspector;

public class WebSecurityConfig extends DefaultConfiguration {

    /**
     * Starts false, as five of the fourteen switches do while the other nine start true; its key
     * is securityCookie, not the field name.
     */
    @Identifier("securityCookie")
    private Conf<Boolean> securityCookieEnabled = Holders.simple(false);

    @Identifier("fileVerificationEnabled")
    private Conf<Boolean> fileVerificationEnabled = Holders.simple(true);

    /**
     * Kept as the inspector's integer code rather than the enum, defaulting to WHITE_LIST's code;
     * getFileInspector converts it back.
     */
    @Identifier("fileInspectorType")
    private Conf<Integer> fileInspectorType = Holders.simple(FileTypeInspector.WHITE_LIST.getType());

    @Identifier("remoteEvaluateLimitEnabled")
    private Conf<Boolean> remoteEvaluateLimitEnabled = Holders.simple(true);

    @Identifier("loginValidateStrict")
    private Conf<Boolean> loginValidateStrict = Holders.simple(false);

    @Identifier("rateLimitEnabled")
    private Conf<Boolean> rateLimitEnabled = Holders.simple(true);

    /**
     * Stored as a long with default 60 and read next to rateLimitCount (default 200); this class
     * fixes neither their unit nor their range.
     */
    @Identifier("rateLimitUnitTime")
    private Conf<Long> rateLimitUnitTime = Holders.simple((long)60);

    @Identifier("rateLimitCount")
    private Conf<Integer> rateLimitCount = Holders.simple(200);

    @Identifier("httpHeadersEnabled")
    private Conf<Boolean> httpHeadersEnabled = Holders.simple(true);

    @Identifier("securedResponse")
    private Conf<Boolean> securedResponse = Holders.simple(false);

    @Identifier("xssProtectionEnabled")
    private Conf<Boolean> xssProtectionEnabled = Holders.simple(true);

    /**
     * Default is the X-XSS-Protection value that turns blocking mode on; it is stored whether or
     * not xssProtectionEnabled is set.
     */
    @Identifier("xssProtectionHeader")
    private Conf<String> xssProtectionHeader = Holders.simple("1; mode=block");

    @Identifier("frameOptionsEnabled")
    private Conf<Boolean> frameOptionsEnabled = Holders.simple(true);

    @Identifier("frameOptionsHeader")
    private Conf<String> frameOptionsHeader = Holders.simple("SAMEORIGIN");

    @Identifier("contentTypeOptionsEnabled")
    private Conf<Boolean> contentTypeOptionsEnabled = Holders.simple(true);

    @Identifier("contentTypeOptionsHeader")
    private Conf<String> contentTypeOptionsHeader = Holders.simple("nosniff");

    @Identifier("contentSecurityPolicyEnabled")
    private Conf<Boolean> contentSecurityPolicyEnabled = Holders.simple(true);

    @Identifier("contentSecurityPolicyHeader")
    private Conf<String> contentSecurityPolicyHeader = Holders.simple("object-src 'self'");

    @Identifier("cacheControlEnabled")
    private Conf<Boolean> cacheControlEnabled = Holders.simple(true);

    @Identifier("cacheControlHeader")
    private Conf<String> cacheControlHeader = Holders.simple("no-cache");

    @Identifier("cacheControlExpiresHeader")
    private Conf<Long> cacheControlExpiresHeader = Holders.simple((long)0);

    @Identifier("cacheControlPragmaHeader")
    private Conf<String> cacheControlPragmaHeader = Holders.simple("no-cache");


    @Identifier("hstsEnabled")
    private Conf<Boolean> hstsEnabled = Holders.simple(false);

    /**
     * The default max-age of 31536000 seconds is 365 × 86400, one year; the text is kept even
     * while hstsEnabled stays false.
     */
    @Identifier("hstsHeader")
    private Conf<String> hstsHeader = Holders.simple("max-age=31536000; includeSubDomains");

    @Identifier("verifyTokenIp")
    private Conf<Boolean> verifyTokenIp = Holders.simple(false);


    /**
     * Caches the instance for getInstance; volatile, so a reference written by one thread is
     * visible to other threads.
     */
    private static volatile WebSecurityConfig config = null;

    /**
     * Asks ConfigContext only while the cache is null; if ConfigContext itself returns null, the
     * field stays null and the next call asks again.
     */
    public static WebSecurityConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(WebSecurityConfig.class);
        }
        return config;
    }

    public boolean isSecurityCookieEnabled() {
        // The holder's Boolean is unboxed here, so a stored null would throw NullPointerException;
        // the same holds for every getter with a primitive return type in this class.
        return securityCookieEnabled.get();
    }

    public void setSecurityCookieEnabled(boolean enabled) {
        securityCookieEnabled.set(enabled);
    }

    public boolean isFileVerificationEnabled() {
        return fileVerificationEnabled.get();
    }

    public void setFileVerificationEnabled(boolean enabled) {
        fileVerificationEnabled.set(enabled);
    }

    public boolean isRemoteEvaluateLimitEnabled() {
        return remoteEvaluateLimitEnabled.get();
    }

    public void setRemoteEvaluateLimitEnabled(boolean enabled) {
        remoteEvaluateLimitEnabled.set(enabled);
    }

    public boolean isHttpHeadersEnabled() {
        return httpHeadersEnabled.get();
    }

    public void setHttpHeadersEnabled(boolean enabled) {
        httpHeadersEnabled.set(enabled);
    }

    public boolean isXssProtectionEnabled() {
        return xssProtectionEnabled.get();
    }

    public void setXssProtectionEnabled(boolean enabled) {
        xssProtectionEnabled.set(enabled);
    }

    public boolean isFrameOptionsEnabled() {
        return frameOptionsEnabled.get();
    }

    public void setFrameOptionsEnabled(boolean enabled) {
        frameOptionsEnabled.set(enabled);
    }

    public boolean isContentTypeOptionsEnabled() {
        return contentTypeOptionsEnabled.get();
    }

    public void setContentTypeOptionsEnabled(boolean enabled) {
        contentTypeOptionsEnabled.set(enabled);
    }

    public boolean isContentSecurityPolicyEnabled() {
        return contentSecurityPolicyEnabled.get();
    }

    public void setContentSecurityPolicyEnabled(boolean enabled) {
        contentSecurityPolicyEnabled.set(enabled);
    }

    public boolean isCacheControlEnabled() {
        return cacheControlEnabled.get();
    }

    /**
     * Sets the flag that isCacheControlEnabled() reads.
     */
    public void setCacheControlEnabled(boolean enabled) {
        cacheControlEnabled.set(enabled);
    }
    
    /**
     * The one boolean accessor named with get instead of is.
     */
    public boolean getRateLimitEnabled() {
        return rateLimitEnabled.get();
    }
    
    public void setRateLimitEnabled(boolean enabled) {
        rateLimitEnabled.set(enabled);
    }
    
    public long getRateLimitUnitTime() {
        return rateLimitUnitTime.get();
    }
    
    public void setRateLimitUnitTime(long unitTime) {
        rateLimitUnitTime.set(unitTime);
    }
    
    public int getRateLimitCount() {
        return rateLimitCount.get();
    }
    
    /**
     * Stores the count as given; zero or negative values are not rejected here.
     */
    public void setRateLimitCount(int count) {
        rateLimitCount.set(count);
    }

    public boolean isLoginValidateStrict() {
        return loginValidateStrict.get();
    }

    public void setLoginValidateStrict(boolean enabled) {
        loginValidateStrict.set(enabled);
    }

    public int getFileInspectorType() {
        return fileInspectorType.get();
    }

    /**
     * Parses the stored code on every call instead of caching the enum, so a later
     * setFileInspectorType takes effect on the next call.
     */
    public FileTypeInspector getFileInspector() {
        return FileTypeInspector.parse(getFileInspectorType());
    }

    /**
     * Accepts any int; whether it maps to a FileTypeInspector only shows when getFileInspector
     * parses it.
     */
    public void setFileInspectorType(int type) {
        fileInspectorType.set(type);
    }

    public String getXssProtectionHeader() {
        return xssProtectionHeader.get();
    }

    public void setXssProtectionHeader(String header) {
        xssProtectionHeader.set(header);
    }

    public String getFrameOptionsHeader() {
        return frameOptionsHeader.get();
    }

    public void setFrameOptionsHeader(String header) {
        frameOptionsHeader.set(header);
    }

    public String getContentTypeOptionsHeader() {
        return contentTypeOptionsHeader.get();
    }

    public void setContentTypeOptionsHeader(String header) {
        contentTypeOptionsHeader.set(header);
    }

    public String getContentSecurityPolicyHeader() {
        return contentSecurityPolicyHeader.get();
    }

    public void setContentSecurityPolicyHeader(String header) {
        contentSecurityPolicyHeader.set(header);
    }

    public String getCacheControlHeader() {
        return cacheControlHeader.get();
    }

    public void setCacheControlHeader(String header) {
        cacheControlHeader.set(header);
    }

    public long getCacheControlExpiresHeader() {
        return cacheControlExpiresHeader.get();
    }

    public void setCacheControlExpiresHeader(long expiresHeader) {
        cacheControlExpiresHeader.set(expiresHeader);
    }

    public String getCacheControlPragmaHeader() {
        return cacheControlPragmaHeader.get();
    }

    public void setCacheControlPragmaHeader(String header) {
        cacheControlPragmaHeader.set(header);
    }

    public boolean isHstsEnabled() {
        return hstsEnabled.get();
    }

    public void setHstsEnabled(boolean enabled) {
        hstsEnabled.set(enabled);
    }

    public String getHstsHeader() {
        return hstsHeader.get();
    }

    /**
     * Replaces the whole header value, so the string has to carry max-age and any other directives
     * itself.
     */
    public void setHstsHeader(String header) {
        hstsHeader.set(header);
    }
    
    public boolean isSecuredResponse() {
        return securedResponse.get();
    }

    public void setSecuredResponse(boolean enabled) {
        securedResponse.set(enabled);
    }

    public boolean isVerifyTokenIp() {
        return verifyTokenIp.get();
    }

    public void setVerifyTokenIp(boolean enabled) {
        verifyTokenIp.set(enabled);
    }
}
