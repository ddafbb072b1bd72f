package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * Gives the address of some kinds of outside service in place of the one the cloud config centre
 * holds.
 */
public interface SiteTransformer extends Mutable {

    String MARK_STRING = "SiteTransformer";

    /**
     * @return whether this transformer gives the address of the kind
     */
    boolean match(String kind);

    /**
     * @return the address of the kind
     */
    String transform(String kind);
}
