package com.fr.cluster.engine.core;

import com.fr.cluster.core.ClusterEventTrigger;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.engine.core.transport.context.ClusterMessage;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import org.jgroups.blocks.RequestOptions;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fires events on every node of the cluster, this one included, over the core channel. An event
 * crosses by the name of its constant: an enum constant, or a constant of
 * {@link ClusterViewEvent}; any other event, or one whose parameter cannot be sent, is fired on
 * this node only.
 */
public class ClusterEventBroadcaster implements ClusterEventTrigger {

    private static final String RECEIVER_NAME = "__fine_event__";

    private static final long TIMEOUT = 10000L;

    private final ClusterContext context;

    private final ClusterMessageReceiver receiver = new ClusterMessageReceiver() {
        @Override
        public String getName() {
            return RECEIVER_NAME;
        }

        @Override
        @SuppressWarnings("unchecked")
        public ClusterMessage receive(ClusterNode from, ClusterMessage message) throws Exception {
            Fired fired = (Fired) message.getBody();
            Event event = fired.toEvent();
            if (event != null) {
                EventDispatcher.fire(event, fired.param);
            }
            return ClusterMessage.create(Boolean.TRUE);
        }
    };

    public ClusterEventBroadcaster(ClusterContext context) {
        this.context = context;
        context.getReceiverRepo().register(receiver);
    }

    @Override
    public <T> void fire(Event<T> event, T param) {
        Fired fired = Fired.of(event, param);
        if (fired == null) {
            EventDispatcher.fire(event, param);
            return;
        }
        try {
            context.getSender().cast(receiver, ClusterMessage.create(fired), RequestOptions.SYNC().setTimeout(TIMEOUT));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * An event by the class and name of its constant, with its parameter.
     */
    private static class Fired implements Serializable {

        private static final long serialVersionUID = 2316440931563311567L;

        private final String type;
        private final String name;
        private final Serializable param;

        private Fired(String type, String name, Serializable param) {
            this.type = type;
            this.name = name;
            this.param = param;
        }

        static Fired of(Event<?> event, Object param) {
            if (param != null && !(param instanceof Serializable)) {
                return null;
            }
            if (event instanceof Enum) {
                return new Fired(((Enum<?>) event).getDeclaringClass().getName(), ((Enum<?>) event).name(), (Serializable) param);
            }
            for (Field field : ClusterViewEvent.class.getFields()) {
                try {
                    if (Modifier.isStatic(field.getModifiers()) && field.get(null) == event) {
                        return new Fired(ClusterViewEvent.class.getName(), field.getName(), (Serializable) param);
                    }
                } catch (IllegalAccessException ignore) {
                }
            }
            return null;
        }

        Event<?> toEvent() throws Exception {
            Class<?> holder = Class.forName(type);
            Object event = holder.isEnum() ? Enum.valueOf((Class) holder, name) : holder.getField(name).get(null);
            return (Event<?>) event;
        }
    }
}
