package com.fr.update.controller;

/**
 * Runs the boot update.
 */
public interface UpdateController {

    void start();

    void stop();
}
