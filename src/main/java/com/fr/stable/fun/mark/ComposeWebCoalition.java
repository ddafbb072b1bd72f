/*
 * Exposes a group of WebCoalition entries as one array.
 */
package com.fr.stable.fun.mark;

public interface ComposeWebCoalition extends Mutable {
    WebCoalition[] webCoalitions();
}
