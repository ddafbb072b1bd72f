/*
 * Declares one shared event constant with payload type Null, so senders and listeners refer to the
 * same instance.
 */
package com.fr.store.impl.accessor.enevt;

import com.fr.event.BaseEvent;
import com.fr.event.Event;
import com.fr.event.Null;

public class FineStateServiceEvent {


    /**
     * 销毁缓存
     */
    public static final Event<Null> DESTROY_STORE_COLLECTION = new BaseEvent<>();

}
