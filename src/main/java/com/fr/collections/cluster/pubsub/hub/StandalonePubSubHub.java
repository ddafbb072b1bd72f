/*
 * Implements the hub with an in-JVM server. Publish goes straight to the static
 * MemoryPubSubServer. Each subscribe call starts its own single-thread executor whose task wires a
 * StandalonePubSubProxy, a MemoryPubSubClient and the subscriber together, registers the
 * subscriber, then listens by calling proceed on the client.
 */
package com.fr.collections.cluster.pubsub.hub;

import com.fr.collections.cluster.pubsub.adapter.FinePubSubProxy;
import com.fr.collections.cluster.pubsub.adapter.StandalonePubSubProxy;
import com.fr.collections.cluster.pubsub.memory.MemoryPubSubClient;
import com.fr.collections.cluster.pubsub.memory.MemoryPubSubServer;
import com.fr.collections.cluster.pubsub.recoder.FineSubscriberRecorder;
import com.fr.collections.cluster.pubsub.subscriber.FineSubscriber;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleContext;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * 单机版本的
 * 这里服务端和客户端保持在同一jvm
 */
public class StandalonePubSubHub implements FinePubSubHub {

    @Override
    public void subscribe(final FineSubscriber subscriber, final String... channels) {
        //创建一个线程
        ExecutorService executor = ModuleContext.getExecutor().newSingleThreadExecutor(new NamedThreadFactory("StandalonePubSubHub", true));
        // All wiring happens inside the task, so when subscribe returns, the subscriber may not
        // yet have its adapter or be registered.
        executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final FinePubSubProxy pubSubAdapter = new StandalonePubSubProxy();

                //直接在本地开启订阅模式
                pubSubAdapter.setPubSubClient(new MemoryPubSubClient() {
                    // Each callback goes to the proxy, which throws if the subscriber is not yet
                    // set; setSubscriber runs right after this client is installed and before
                    // proceed starts listening.
                    @Override
                    public void onMessage(String channel, String message) {
                        pubSubAdapter.onMessage(channel, message);
                        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                            FineLoggerFactory.getLogger().debug(
                                    "[StateService] JedisPubSub get message {} from channel {}",
                                    message,
                                    channel);
                        }
                    }

                    @Override
                    public void onSubscribe(String channel, int subscribedChannels) {
                        pubSubAdapter.onSubscribe(channel, subscribedChannels);
                    }

                    @Override
                    public void onUnsubscribe(String channel, int subscribedChannels) {
                        pubSubAdapter.onUnsubscribe(channel, subscribedChannels);
                    }
                });

                pubSubAdapter.setSubscriber(subscriber);
                subscriber.setFinePubSubAdapter(pubSubAdapter);
                //进行注册
                FineSubscriberRecorder.register(subscriber, channels);
                // Any failure while listening, including one thrown from a callback, is logged,
                // and the task still returns true.
                try {
                    //由本地进行监听,在jvm内卡死
                    MemoryPubSubClient memoryPubSubClient = (MemoryPubSubClient) subscriber.getFinePubSubAdapter().getPubSubClient();
                    memoryPubSubClient.proceed(channels);
                } catch (Throwable t) {
                    //记录错误
                    FineLoggerFactory.getLogger().error(t, t.getMessage());
                }

                //返回一个状态
                return true;
            }
        });
        // shutdown lets the running task finish and only stops further submissions, so the thread
        // lives as long as proceed keeps it busy.
        executor.shutdown();
    }


    @Override
    public void publish(String channel, String message) {
        //直接交由本地发布信息
        //理论上唯一的的发布信息端
        MemoryPubSubServer.publish(channel, message);
    }


}
