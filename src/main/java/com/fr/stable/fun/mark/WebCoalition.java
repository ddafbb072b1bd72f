/*
 * Supplies web Atom resources: one attached atom and client atoms.
 */
package com.fr.stable.fun.mark;

import com.fr.web.struct.Atom;

public interface WebCoalition extends Mutable {
    Atom attach();

    @Deprecated
    Atom client();

    Atom[] clients();
}
