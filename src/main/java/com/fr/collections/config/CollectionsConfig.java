package com.fr.collections.config;

/**
 * The settings of a collections backend; the type names the backend ("standalone", "redis",
 * "redis_cluster") and decides which client accepts them.
 */
public interface CollectionsConfig {

    String getType();
}
