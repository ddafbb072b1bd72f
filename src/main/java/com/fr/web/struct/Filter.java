package com.fr.web.struct;

/**
 * Decides whether an atom is shown now.
 */
public interface Filter {

    boolean accept();
}
