/*
 * Singleton factory registered under the name "EhCache" that builds cache-backed repositories over
 * the repository currently active in the resource module. The cache mode is read from
 * configuration on every produce call, so a mode change affects only repositories produced
 * afterwards.
 */
package com.fr.io.cache.repository;

import com.fr.io.SyncModuleContext;
import com.fr.io.base.provider.impl.SimpleRepositoryFactory;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.cache.config.ResourceCacheConfig;
import com.fr.io.cache.repository.rto.RTORepository;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.repository.ResourceRepository;

public class EhCacheRepositoryFactory extends SimpleRepositoryFactory {

    private static final long serialVersionUID = 4599058873426394444L;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        static final EhCacheRepositoryFactory INSTANCE = new EhCacheRepositoryFactory();
    }

    public static EhCacheRepositoryFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EhCacheRepositoryFactory() {
        super("EhCache");
    }

    @Override
    public ResourceRepository produce(String repoUserName, String workRoot) {
        EhCacheRepository subRepo = new EhCacheRepository(repoUserName,
                ResourceModuleContext.getCurrentRepo(), SyncModuleContext.getCacheContext().getCache());

        // In ACTIVE mode the cache repository is wrapped in an RTORepository; otherwise it is
        // returned directly.
        return active() ? new RTORepository(repoUserName, subRepo) : subRepo;
    }

    private boolean active() {
        return ResourceCacheConfig.getInstance().getMode() == CacheMode.ACTIVE;
    }
}
