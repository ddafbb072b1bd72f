package com.fr.general;

/**
 * Tells the addresses of the outside services by their kind.
 */
public abstract class SiteCenter {

    /**
     * @return the address of the kind, or "" when it is not known
     */
    public abstract String acquireUrlByKind(String kind);

    /**
     * @return the address of the kind, or the default when it is not known
     */
    public abstract String acquireUrlByKind(String kind, String defaultUrl);
}
