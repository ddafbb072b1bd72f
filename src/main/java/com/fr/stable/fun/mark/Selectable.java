package com.fr.stable.fun.mark;

import com.fr.stable.Filter;
import com.fr.stable.bridge.ObjectHolder;

/**
 * An extension point whose implementations apply only where their selector accepts the objects
 * at hand.
 */
public interface Selectable extends Immutable {

    /**
     * Decides, from the objects in the holder, whether this implementation applies.
     */
    Filter<ObjectHolder> selector();
}
