package com.fr.stable;

/**
 * Registered (through StableFactory, under its class name) by code that wants the program to run
 * in debug mode.
 */
public interface DebugAssistant {

    boolean requireDebug();
}
