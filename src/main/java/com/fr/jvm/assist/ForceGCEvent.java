package com.fr.jvm.assist;

import com.fr.event.Event;
import com.fr.event.Null;

/**
 * Events of a garbage collection forced through {@link FineAssist#doForceGC()}.
 */
public enum ForceGCEvent implements Event<Null> {
    BEFORE_GC,
    GC_FAILED,
    GC_SUCCEED
}
