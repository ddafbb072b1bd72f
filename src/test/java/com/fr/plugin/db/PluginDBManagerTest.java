package com.fr.plugin.db;

import com.fr.db.fun.DBAccessProvider;
import com.fr.event.EventDispatcher;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.TestPluginContext;
import com.fr.plugin.injectable.PluginSingleInjection;
import com.fr.plugin.observer.PluginEventType;
import com.fr.properties.finedb.FineDBProperties;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.transaction.TransactionProvider;
import com.fr.workspace.TemporaryHome;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PluginDBManagerTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    private final PluginDBManager manager = PluginDBManager.getInstance();
    private final NoteAccess access = new NoteAccess();

    @Before
    public void setUp() {
        FineDBProperties.getInstance().clear();
    }

    @After
    public void tearDown() {
        manager.destroy();
        FineDBProperties.getInstance().clear();
    }

    @Test
    public void pluginTableIsCreatedAndReadThroughItsDAO() throws Exception {
        PluginSingleInjection injection = new PluginSingleInjection("DBAccessProvider", access, null);
        ExtraClassManager.getInstance().mount(injection);
        try {
            manager.init();
        } finally {
            ExtraClassManager.getInstance().demount(injection);
        }

        assertTrue(manager.isDBActive());
        assertEquals("first note", access.writeAndRead(new PluginNote("n1", "first note")).getText());
    }

    @Test
    public void pluginInstalledWhileRunningGetsItsTableAndLosesItOnUninstall() throws Exception {
        manager.init();
        assertFalse(manager.isDBActive());

        TestPluginContext plugin = new TestPluginContext("plugin-notes", false).add("DBAccessProvider", access);
        EventDispatcher.fire(PluginEventType.AfterInstall, plugin);
        assertTrue(manager.isDBActive());
        assertEquals("hot note", access.writeAndRead(new PluginNote("n2", "hot note")).getText());

        EventDispatcher.fire(PluginEventType.BeforeUnInstall, plugin);
        assertFalse(manager.isDBActive());
    }

    private static class NoteAccess implements DBAccessProvider {

        private NoteDAO dao;
        private TransactionProvider transactions;

        @Override
        public Class<?>[] entityClasses() {
            return new Class<?>[]{PluginNote.class};
        }

        @Override
        public void onDBAvailable(DAOSession session, TransactionProvider transactionProvider) {
            this.dao = new NoteDAO(session);
            this.transactions = transactionProvider;
        }

        PluginNote writeAndRead(PluginNote note) throws Exception {
            transactions.openSession();
            try {
                transactions.beginTransaction();
                dao.add(note);
                transactions.commitTransaction();
            } finally {
                transactions.closeSession();
            }
            transactions.openSession();
            try {
                return dao.getById(note.getId());
            } finally {
                transactions.closeSession();
            }
        }
    }

    private static class NoteDAO extends BaseDAO<PluginNote> {

        NoteDAO(DAOSession session) {
            super(session);
        }

        @Override
        protected Class<PluginNote> getEntityClass() {
            return PluginNote.class;
        }
    }
}
