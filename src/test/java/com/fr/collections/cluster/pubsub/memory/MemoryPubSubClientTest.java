package com.fr.collections.cluster.pubsub.memory;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class MemoryPubSubClientTest {

    @Test
    public void pongReachesOnPong() throws Exception {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final MemoryPubSubClient client = new MemoryPubSubClient() {
            @Override
            public void onPong(String pattern) {
                events.add("pong " + pattern);
            }

            @Override
            public void onSubscribe(String channel, int subscribedChannels) {
                events.add("subscribe " + channel);
            }
        };
        client.hit("pong", "p", new String[0]);
        Thread listener = new Thread(() -> {
            try {
                client.proceed("pong-channel");
            } catch (RuntimeException e) {
                events.add(e.getMessage());
            }
        });
        listener.setDaemon(true);
        listener.start();
        assertEquals("pong p", events.poll(5, TimeUnit.SECONDS));
        client.unsubscribe();
        listener.join(5000);
    }
}
