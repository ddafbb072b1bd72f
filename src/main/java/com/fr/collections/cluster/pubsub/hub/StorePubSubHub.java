/*
 * Implements the hub over a pool of store connections. Each subscribe builds a FinePubSub bridge,
 * attaches it to the subscriber and registers it. It then lends one pooled store to a dedicated
 * single-thread task that subscribes the bridge on it. Publish borrows a store only for the single
 * send.
 */
package com.fr.collections.cluster.pubsub.hub;

import com.fr.collections.cluster.pubsub.FinePubSub;
import com.fr.collections.cluster.pubsub.adapter.FinePubSubProxy;
import com.fr.collections.cluster.pubsub.recoder.FineSubscriberRecorder;
import com.fr.collections.cluster.pubsub.subscriber.FineSubscriber;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleContext;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.FineStore;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * 通过Store的订阅
 */
public class StorePubSubHub implements FinePubSubHub {

    /**
     * Source of store connections; every borrowed store is closed in a finally block to give it
     * back.
     */
    private final FineStorePool pool;

    public StorePubSubHub(FineStorePool pool) {
        this.pool = pool;
    }

    @Override
    public void subscribe(final FineSubscriber subscriber, final String... channels) {
        ExecutorService executor = ModuleContext.getExecutor().newSingleThreadExecutor(new NamedThreadFactory("StorePubSubHub", true));
        //这个可以随便新建
        FinePubSubProxy pubSubAdapter = new FinePubSub();

        //进行注册: set here, not in the task, so that an unsubscribe right after this call finds it
        subscriber.setFinePubSubAdapter(pubSubAdapter);
        pubSubAdapter.setSubscriber(subscriber);
        FineSubscriberRecorder.register(subscriber, channels);
        executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                //从池中获得store,获得redis直连
                FineStore store = pool.getResource();

                // On failure the connection is disconnected first and still closed in finally, and
                // the error is logged.
                try {
                    //直接透传
                    //在redis直连中进行监听
                    store.subscribe((FinePubSub) subscriber.getFinePubSubAdapter(), channels);
                } catch (Throwable t) {
                    //销毁
                    store.disconnect();
                    //记录错误
                    FineLoggerFactory.getLogger().error(t, t.getMessage());
                } finally {
                    //归还RedisPool
                    store.close();
                }

                //返回一个状态
                return true;
            }
        });
        executor.shutdown();
    }

    @Override
    public void publish(String channel, String message) {
        FineStore store = pool.getResource();
        try {
            //向store发送
            store.publish(channel, message);
        } finally {
            //归还RedisPool
            store.close();
        }
    }


}
