package com.fr.cluster.engine.core.lock;

import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.lock.ClusterLockFactory;
import org.jgroups.JChannel;
import org.jgroups.blocks.locking.LockService;

import java.util.concurrent.locks.Lock;

/**
 * Makes the lock factory of the cluster: locks held by the lock protocol of the core channel, so
 * a lock taken on one node keeps the others out until it is released.
 */
public class LockFactoryProviderService {

    private static final LockFactoryProviderService INSTANCE = new LockFactoryProviderService();

    private LockFactoryProviderService() {
    }

    public static LockFactoryProviderService getInstance() {
        return INSTANCE;
    }

    /**
     * A factory over the connected core channel.
     */
    public ClusterLockFactory createFactory() {
        JChannel channel = JChannelFactory.getChannel(ProtocolStackType.CORE);
        if (channel == null) {
            throw new IllegalStateException("[Cluster] Core channel not connected.");
        }
        return new ChannelLockFactory(new LockService(channel));
    }

    private static final class ChannelLockFactory implements ClusterLockFactory {

        private final LockService service;

        ChannelLockFactory(LockService service) {
            this.service = service;
        }

        @Override
        public ClusterLock get(Class<?> type) {
            return byName(type.getName());
        }

        @Override
        public ClusterLock get(Object owner) {
            return get(owner.getClass());
        }

        @Override
        public ClusterLock get(String group, String name) {
            return byName(group + ":" + name);
        }

        private ClusterLock byName(String name) {
            final Lock lock = service.getLock(name);
            return new ClusterLock() {
                @Override
                public void lock() {
                    lock.lock();
                }

                @Override
                public boolean tryLock() {
                    return lock.tryLock();
                }

                @Override
                public void unlock() {
                    lock.unlock();
                }
            };
        }
    }
}
