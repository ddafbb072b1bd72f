package com.fr.collections.config;

/**
 * Options handed to a rate limiter's configure.
 */
public class RateLimiterConfigure {
}
