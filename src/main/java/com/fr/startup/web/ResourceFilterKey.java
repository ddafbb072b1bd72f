package com.fr.startup.web;

import com.fr.module.BaseStableKey;

/**
 * Keys of the resource filter: URL patterns (servlet mapping syntax, e.g. {@code *.jar}) that the
 * server answers with 404.
 */
public final class ResourceFilterKey extends BaseStableKey<String> {

    public static final ResourceFilterKey UrlMapping = new ResourceFilterKey();

    private ResourceFilterKey() {
    }
}
