package com.fr.plugin.api;

/**
 * The version of the plugin API that a plugin is written against, as its descriptor declares it.
 */
public class ApiVersion {
}
