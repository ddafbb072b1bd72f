package com.fr.config;

import com.fr.config.dao.impl.BatchSubmitClassHelperDao;
import com.fr.config.dao.impl.BatchSubmitEntityDao;
import com.fr.config.dao.impl.HibernateClassHelperDao;
import com.fr.config.dao.impl.HibernateEntityDao;
import com.fr.config.entity.ClassHelper;
import com.fr.config.entity.Entity;
import com.fr.module.Module;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.workspace.TemporaryHome;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Saves made through the batch submit DAOs while a configuration transaction is open are pooled
 * and written when it is submitted.
 */
public class BatchSubmitTest {

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    private Module module;
    private BatchSubmitEntityDao entityDao;
    private BatchSubmitClassHelperDao classHelperDao;

    @Before
    public void setUp() {
        module = ConfigTestSupport.module();
        module.start();
        entityDao = new BatchSubmitEntityDao(new HibernateEntityDao());
        classHelperDao = new BatchSubmitClassHelperDao(new HibernateClassHelperDao());
    }

    @After
    public void tearDown() {
        entityDao.clean();
        classHelperDao.clean();
        module.stop();
    }

    @Test
    public void threeSavesArePooledAndWrittenOnSubmit() throws Exception {
        Configurations.update(new WorkerAdaptor() {
            @Override
            public void run() {
                for (int i = 1; i <= 3; i++) {
                    assertTrue(entityDao.saveOrUpdate(new Entity("Batch.e" + i, "it's " + i)));
                    assertTrue(classHelperDao.saveOrUpdate(new ClassHelper("Batch.c" + i, "com.example.C" + i)));
                }
                try {
                    assertEquals(0, ConfigTestSupport.rows("fine_conf_entity", "Batch.").size());
                    assertEquals(0, ConfigTestSupport.rows("fine_conf_classname", "Batch.").size());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // the pool answers reads before it is written
                assertEquals("it's 2", entityDao.select("Batch.e2").getValue());
                assertEquals(3, entityDao.find("Batch.").size());
            }
        });
        Map<String, String> entities = new LinkedHashMap<String, String>();
        entities.put("Batch.e1", "it's 1");
        entities.put("Batch.e2", "it's 2");
        entities.put("Batch.e3", "it's 3");
        assertEquals(entities, ConfigTestSupport.rows("fine_conf_entity", "Batch."));
        assertEquals(3, ConfigTestSupport.rows("fine_conf_classname", "Batch.").size());
        assertEquals("com.example.C3", classHelperDao.select("Batch.c3").getClassName());

        // outside a transaction a save is written at once, replacing the stored value
        assertTrue(entityDao.saveOrUpdate(new Entity("Batch.e1", "direct")));
        assertEquals("direct", ConfigTestSupport.rows("fine_conf_entity", "Batch.e1").get("Batch.e1"));
    }

    @Test
    public void savesOfAFailedTransactionAreNotWritten() throws Exception {
        try {
            Configurations.update(new WorkerAdaptor() {
                @Override
                public void run() {
                    for (int i = 1; i <= 3; i++) {
                        entityDao.saveOrUpdate(new Entity("Failed.e" + i, "v" + i));
                    }
                    throw new IllegalStateException("failed");
                }
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(0, ConfigTestSupport.rows("fine_conf_entity", "Failed.").size());
    }
}
