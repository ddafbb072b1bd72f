package com.fr.serialization;

import com.fr.module.Activator;
import com.fr.module.listener.AbstractStableKeyExecutor;
import com.fr.register.XMLableSerializer;

/**
 * Fills the default {@link SerializerSummary}: the XMLable serializer and the serializers that
 * activators add under {@link CommonSerializerKey} (now or later), with JDK serialization behind
 * them; stop empties it again.
 */
public class SerializationActivator extends Activator {

    @Override
    public void start() {
        final SerializerSummary summary = SerializerSummary.getDefault();
        addMutable(CommonSerializerKey.KEY, XMLableSerializer.getInstance());
        registerMutable(CommonSerializerKey.KEY, new AbstractStableKeyExecutor<CommonSerializer>() {
            @Override
            protected void singleStart(CommonSerializer serializer) {
                summary.supply(serializer);
            }

            @Override
            protected void singleEnd(CommonSerializer serializer) {
                summary.remove(serializer);
            }
        });
        summary.complete();
    }

    @Override
    public void stop() {
        SerializerSummary.getDefault().reset();
    }
}
