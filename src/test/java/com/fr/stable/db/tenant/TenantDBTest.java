package com.fr.stable.db.tenant;

import com.fr.stable.db.DBContext;
import com.fr.stable.db.MemoryDB;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.session.DAOSessionStore;
import com.fr.stable.db.tenant.dao.BaseCombinedIdDao;
import com.fr.stable.db.tenant.interceptor.TenantInterceptor;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.data.column.PlainColumn;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.query.restriction.RestrictionType;
import com.fr.stable.query.restriction.impl.CommonRestriction;
import com.fr.tenant.config.TenantConfig;
import com.fr.tenant.context.TenantContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Rows of two tenants in one database: queries see the current tenant's rows unless they name a
 * tenant themselves.
 */
public class TenantDBTest {

    private DBContext context;
    private DAOSessionStore store;
    private BaseDAO<TenantNote> notes;
    private BaseCombinedIdDao<CombinedNote> combined;

    @Before
    public void setUp() throws Exception {
        System.setProperty("fine_multi_tenant_open", "true");
        TenantConfig.getInstance().reload();
        context = DBContext.create();
        context.registerCreationHook((option, configuration) -> option.addInterceptor(TenantInterceptor.INSTANCE));
        context.addEntityClass(TenantNote.class);
        context.addEntityClass(CombinedNote.class);
        context.init(MemoryDB.option("tenant_test"));
        store = new DAOSessionStore(context);
        DAOSession session = store.getDAOSession();
        notes = new BaseDAO<TenantNote>(session) {
            @Override
            protected Class<TenantNote> getEntityClass() {
                return TenantNote.class;
            }
        };
        combined = new BaseCombinedIdDao<CombinedNote>(session) {
            @Override
            protected Class<CombinedNote> getEntityClass() {
                return CombinedNote.class;
            }
        };
        as("t1", () -> {
            // Saved with the tenant "default", so the current tenant is written instead.
            notes.add(new TenantNote("n1", "one"));
            notes.add(new TenantNote("n2", "two"));
            combined.add(new CombinedNote("x", "t1", "x of t1"));
            return null;
        });
        as("t2", () -> {
            notes.add(new TenantNote("n3", "three"));
            combined.add(new CombinedNote("x", "t2", "x of t2"));
            return null;
        });
    }

    @After
    public void tearDown() {
        context.destroy();
        System.clearProperty("fine_multi_tenant_open");
        TenantConfig.getInstance().reload();
    }

    @Test
    public void queriesSeeTheCurrentTenant() throws Exception {
        assertEquals(Arrays.asList("n1", "n2"), as("t1", () -> noteIds(notes.find(QueryFactory.create().addSort("id", false)))));
        assertEquals(Arrays.asList("n3"), as("t2", () -> noteIds(notes.find(null))));
        assertEquals(2L, (long) as("t1", () -> notes.count(null)));
        assertEquals("t1", as("t1", () -> notes.getById("n1")).getTenantId());

        assertEquals("x of t1", as("t1", () -> combined.getById("x")).getText());
        assertEquals("x of t2", as("t2", () -> combined.getById("x")).getText());
        assertEquals(1, (int) as("t1", () -> combined.find(QueryFactory.create().addSort("id", false)).size()));
    }

    @Test
    public void explicitTenantRestrictionIsHonoured() throws Exception {
        assertEquals(Arrays.asList("n3"), as("t1", () -> noteIds(notes.find(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("tenantId", "t2"))))));
        List<CombinedNote> found = as("t1", () -> combined.find(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("tenantId", "t2"))));
        assertEquals(1, found.size());
        assertEquals("x of t2", found.get(0).getText());
        assertEquals(2L, (long) as("t1", () -> combined.count(QueryFactory.create().addRestriction(
                RestrictionFactory.in("tenantId", new java.util.HashSet<>(Arrays.asList("t1", "t2")))))));
    }

    @Test
    public void aSubqueryWithoutRestrictionStaysInTheTenant() throws Exception {
        as("t2", () -> {
            combined.add(new CombinedNote("n1", "t2", "n1 of t2"));
            return null;
        });
        CommonRestriction inq = new CommonRestriction(RestrictionType.INQ, "id",
                new SubQuery(new DataColumn(new PlainColumn("id")), CombinedNote.class, null));
        assertEquals(0L, (long) as("t1", () -> notes.count(QueryFactory.create().addRestriction(inq))));
    }

    @Test
    public void removeStaysInTheTenant() throws Exception {
        as("t1", () -> {
            combined.remove("x");
            return null;
        });
        assertEquals(0L, (long) as("t1", () -> combined.count(null)));
        assertEquals("x of t2", as("t2", () -> combined.getById("x")).getText());
    }

    private static List<String> noteIds(List<TenantNote> list) {
        List<String> ids = new ArrayList<>();
        for (TenantNote note : list) {
            ids.add(note.getId());
        }
        return ids;
    }

    private <T> T as(String tenantId, MemoryDB.Work<T> work) throws Exception {
        return TenantContext.doIsolatedResultWork(() -> MemoryDB.inTransaction(store, work), tenantId);
    }
}
