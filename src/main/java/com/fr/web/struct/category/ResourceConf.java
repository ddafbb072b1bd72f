/*
 * Lazily created singleton holding the CDN switch and base path that the `tryBuildOutside`
 * factories of `ScriptPath` and `StylePath` consult.
 */
package com.fr.web.struct.category;

public class ResourceConf {

    private String CDNPath;

    private boolean turnOnCDN;

    private static volatile ResourceConf instance = null;

    /**
     * Double-checked locking; the `volatile` field makes the fully built instance visible to
     * threads that skip the lock.
     */
    public static ResourceConf getInstance() {
        if (instance == null) {
            synchronized (ResourceConf.class) {
                if (instance == null) {
                    instance = new ResourceConf();
                }
            }
        }
        return instance;
    }

    public String getCDNPath() {
        return CDNPath;
    }

    public void setCDNPath(String CDNPath) {
        this.CDNPath = CDNPath;
    }

    public boolean isTurnOnCDN() {
        return turnOnCDN;
    }

    public void setTurnOnCDN(boolean turnOnCDN) {
        this.turnOnCDN = turnOnCDN;
    }
}
