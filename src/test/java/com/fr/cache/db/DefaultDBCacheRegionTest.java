package com.fr.cache.db;

import com.fr.stable.db.DBContext;
import com.fr.stable.db.MemoryDB;
import com.fr.stable.db.session.DBSession;
import com.fr.workspace.TemporaryHome;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The second-level cache of a database: an entity loaded again in another session comes from the
 * cache region.
 */
public class DefaultDBCacheRegionTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Test
    public void entityLoadedInASecondSessionComesFromTheCache() throws Exception {
        DBContext context = DBContext.create();
        context.addEntityClass(CachedItem.class);
        context.setCacheRegionProvider(DefaultDBCacheRegion.create("region_test"));
        context.init(MemoryDB.option("region_test"));
        try {
            DBSession session = context.openSession();
            session.beginTransaction();
            session.persist(new CachedItem("a", "alpha"));
            session.commitTransaction();
            session.closeSession();

            assertEquals("alpha", load(context).getName());
            Ehcache cache = region(CachedItem.class.getName());
            long hits = cache.getStatistics().cacheHitCount();
            assertEquals("alpha", load(context).getName());
            assertTrue(cache.getStatistics().cacheHitCount() > hits);
        } finally {
            context.destroy();
        }
    }

    private static CachedItem load(DBContext context) throws Exception {
        DBSession session = context.openSession();
        try {
            return session.findOneById(CachedItem.class, "a");
        } finally {
            session.closeSession();
        }
    }

    private static Ehcache region(String entityName) {
        String name = "hibernate_cache_" + entityName.toLowerCase().replace('.', '_');
        for (CacheManager manager : CacheManager.ALL_CACHE_MANAGERS) {
            if (manager.getName().contains(":region_test:") && manager.getEhcache(name) != null) {
                return manager.getEhcache(name);
            }
        }
        assertNotNull("no region " + name, null);
        return null;
    }
}
