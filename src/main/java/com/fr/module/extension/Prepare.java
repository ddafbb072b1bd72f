package com.fr.module.extension;

/**
 * An activator that also has a preparing step. The module calls prepare() on every activator
 * before it starts any of them, so values added here are seen by every start().
 */
public interface Prepare {

    void prepare();
}
