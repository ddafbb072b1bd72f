package com.fr.io.cache;

import com.fr.io.ResourceRepositoryActivator;
import com.fr.io.SyncModuleContext;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.cache.ehcache.element.ResourceElementKey;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.workspace.TemporaryHome;
import net.sf.ehcache.Ehcache;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The resource cache: with the cache mode on, a file read again comes from the cache until its
 * entry is invalidated.
 */
public class ResourceCacheTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Test
    public void secondReadIsACacheHitUntilInvalidated() throws Exception {
        byte[] report = {1, 2, 3};
        ResourceRepositoryActivator activator = new ResourceRepositoryActivator();
        activator.start();
        try {
            ResourceIOUtils.write("reportlets/a.cpt", report);
            SyncModuleContext.setCacheMode(CacheMode.PASSIVE);
            assertEquals("EhCache", ResourceModuleContext.getCurrentRepo().getIdentity());

            assertArrayEquals(report, ResourceIOUtils.readBytes("reportlets/a.cpt"));
            Ehcache cache = SyncModuleContext.getCacheContext().getCache();
            long hits = cache.getStatistics().cacheHitCount();
            long misses = cache.getStatistics().cacheMissCount();
            assertArrayEquals(report, ResourceIOUtils.readBytes("reportlets/a.cpt"));
            assertEquals(hits + 1, cache.getStatistics().cacheHitCount());

            SyncModuleContext.getCacheContext().invalidateCache(ResourceElementKey.create("reportlets/a.cpt"), false);
            assertArrayEquals(report, ResourceIOUtils.readBytes("reportlets/a.cpt"));
            assertEquals(misses + 1, cache.getStatistics().cacheMissCount());

            SyncModuleContext.setCacheMode(CacheMode.NONE);
            assertEquals("LOCAL_ENV", ResourceModuleContext.getCurrentRepo().getRepoName());
        } finally {
            SyncModuleContext.destroy();
            activator.stop();
        }
    }
}
