package com.fr.cluster.rpc.proxy;

import com.fr.cluster.message.ClusterClient;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How the RPC proxy of a {@link TicketProxyBuilder} calls the other nodes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Ticket {

    /**
     * Whether a call goes to every node; otherwise to the one node named when the proxy is taken.
     */
    boolean broadcast() default true;

    /**
     * How long a call waits for the answers, in milliseconds.
     */
    long timeout() default 5000L;

    /**
     * The flags the call's messages are sent with.
     */
    ClusterClient.MessageTag[] messageFlags() default {};

    /**
     * Whether only nodes in the Member state are called.
     */
    boolean memberCheck() default true;

    /**
     * Whether a call returns without waiting for the answers.
     */
    boolean asyncRPC() default false;
}
