package com.fr.web.struct;

/**
 * A part of the web front end (scripts and styles) that can be hung under another part in the
 * {@link Registry}.
 */
public interface Atom {

    /**
     * Decides whether the atom is shown now; null for always.
     */
    Filter filter();
}
