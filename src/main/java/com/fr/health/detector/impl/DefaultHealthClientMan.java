package com.fr.health.detector.impl;

import com.fr.health.detector.HealthClientMan;

/**
 * The usual manner: the client runs its own detection loop.
 */
public class DefaultHealthClientMan implements HealthClientMan {
}
