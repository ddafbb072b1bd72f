package com.fr.health.detector;

/**
 * The manner in which the clinic runs a health detector client.
 */
public interface HealthClientMan {
}
