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

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The resource cache: with the cache mode on, a file read again comes from the cache until its
 * entry is invalidated, the file is written or it is edited by hand.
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

            // a write through the program and an edit by hand both drop the cached content
            ResourceIOUtils.write("reportlets/a.cpt", new byte[]{4});
            assertArrayEquals(new byte[]{4}, ResourceIOUtils.readBytes("reportlets/a.cpt"));
            Files.write(new File(home.getRoot(), "reportlets/a.cpt").toPath(), new byte[]{5});
            long end = System.currentTimeMillis() + 15000;
            while (ResourceIOUtils.readBytes("reportlets/a.cpt")[0] != 5 && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            assertArrayEquals(new byte[]{5}, ResourceIOUtils.readBytes("reportlets/a.cpt"));

            SyncModuleContext.setCacheMode(CacheMode.NONE);
            assertEquals("LOCAL_ENV", ResourceModuleContext.getCurrentRepo().getRepoName());
        } finally {
            SyncModuleContext.destroy();
            activator.stop();
        }
    }
}
