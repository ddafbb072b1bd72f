package com.fr.config.activator;

import com.fr.config.BaseDBEnv;
import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.extension.Prepare;
import com.fr.stable.db.constant.BaseDBConstant;
import com.fr.stable.db.dao.TestItem;
import com.fr.stable.db.dao.TestItemDAO;
import com.fr.stable.db.session.DAOSessionStore;
import com.fr.stable.db.session.DBSession;
import com.fr.stable.db.tenant.TenantDBAdapter;
import com.fr.stable.db.tenant.storage.DBTenantStorage;
import com.fr.stable.lifecycle.FineLifecycleFatalError;
import com.fr.tenant.Tenant;
import com.fr.tenant.context.TenantActivator;
import com.fr.tenant.context.TenantContext;
import com.fr.workspace.TemporaryHome;
import org.junit.ClassRule;
import org.junit.Test;

import java.io.File;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The program's start over a home folder: the embedded database opens in embed/finedb, the
 * registered entity tables are made, and the tenant "default" exists; a second start finds them.
 */
public class BaseDBActivatorTest {

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    @Test
    public void startOpensTheDatabaseAndASecondStartFindsIt() throws Exception {
        Module first = module(new ItemActivator());
        first.start();
        try {
            assertTrue(BaseDBEnv.getDBContext().isRunning());
            assertTrue(new File(home.getRoot(), "embed/finedb/db.mv.db").isFile());
            assertEquals(new HashSet<>(Arrays.asList("FINE_TENANT", "TEST_ITEM")), tables());
            assertSame(DBTenantStorage.getInstance(), TenantContext.getStorage());
            assertNotNull(TenantContext.getStorage().getById("default"));
            TenantContext.getStorage().add(new Tenant("t9", "Nine"));
            DAOSessionStore store = new DAOSessionStore(BaseDBEnv.getDBContext());
            store.openSession();
            store.beginTransaction();
            new TestItemDAO(store.getDAOSession()).add(new TestItem("i1", "kept", 7));
            store.commitTransaction();
            store.closeSession();
        } finally {
            first.stop();
        }
        assertNull(BaseDBEnv.getDBContext());

        Module second = module(new ItemActivator());
        second.start();
        try {
            assertEquals(new HashSet<>(Arrays.asList(new Tenant("default"), new Tenant("t9"))), TenantContext.getStorage().getAllTenants());
            assertEquals("Nine", TenantContext.getStorage().getById("t9").getName());
            DAOSessionStore store = new DAOSessionStore(BaseDBEnv.getDBContext());
            store.openSession();
            try {
                assertEquals("kept", new TestItemDAO(store.getDAOSession()).getById("i1").getName());
            } finally {
                store.closeSession();
            }
        } finally {
            second.stop();
        }
        assertFalse(TenantContext.getStorage() instanceof DBTenantStorage);
    }

    @Test
    public void aClassThatIsNotAnEntityEndsTheStart() {
        Module module = module(new Activator() {
            @Override
            public void start() {
                addMutable(BaseDBConstant.BASE_ENTITY_KEY, String.class);
            }

            @Override
            public void stop() {
            }
        });
        try {
            module.start();
            fail();
        } catch (FineLifecycleFatalError expected) {
        }
        assertNull(BaseDBEnv.getDBContext());
    }

    private static Module module(Activator extra) {
        return new Module("db", Arrays.asList(new Module(new BaseDBActivator()), new Module(extra),
                new Module(new TenantDBAdapter()), new Module(new TenantActivator())));
    }

    private static Set<String> tables() throws Exception {
        Set<String> tables = new HashSet<>();
        DBSession session = BaseDBEnv.getDBContext().openSession();
        try {
            session.doWork(connection -> {
                try (ResultSet rs = connection.getMetaData().getTables(null, "PUBLIC", "%", new String[]{"TABLE"})) {
                    while (rs.next()) {
                        tables.add(rs.getString("TABLE_NAME"));
                    }
                }
            });
        } finally {
            session.closeSession();
        }
        return tables;
    }

    /**
     * Registers the test entity with the database, before the database starts.
     */
    public static class ItemActivator extends Activator implements Prepare {
        @Override
        public void prepare() {
            addMutable(BaseDBConstant.BASE_ENTITY_KEY, TestItem.class);
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    }
}
