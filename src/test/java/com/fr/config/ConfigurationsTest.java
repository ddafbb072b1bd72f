package com.fr.config;

import com.fr.analysis.cloud.FineFocusPointConfig;
import com.fr.config.holder.ConfigChangeListener;
import com.fr.module.Module;
import com.fr.transaction.Configurations;
import com.fr.transaction.ValidateProxy;
import com.fr.transaction.WorkerAdaptor;
import com.fr.workspace.TemporaryHome;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A setting changed through Configurations.update is stored in FineDB and read back after the
 * program restarts over the same home folder; a worker that throws stores nothing.
 */
public class ConfigurationsTest {

    private static final String ID = "FineFocusPointConfig.allowRecordFitInfo";

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    @Test
    public void aChangeIsStoredAndSurvivesARestartAndAFailedWorkerStoresNothing() throws Exception {
        final AtomicInteger changes = new AtomicInteger();
        ValidateProxy.getInstance().getValidateManager().registerListener(new ConfigChangeListener() {
            @Override
            public boolean accept(Class<? extends Configuration> configClass) {
                return configClass == FineFocusPointConfig.class;
            }

            @Override
            public void change() {
                changes.incrementAndGet();
            }
        });

        Module first = ConfigTestSupport.module();
        first.start();
        try {
            assertTrue(FineFocusPointConfig.getInstance().isAllowRecordFitInfo());
            assertEquals(Collections.emptyMap(), ConfigTestSupport.rows("fine_conf_entity", "FineFocusPointConfig."));
            Configurations.update(new WorkerAdaptor(FineFocusPointConfig.class) {
                @Override
                public void run() {
                    FineFocusPointConfig.getInstance().setAllowRecordFitInfo(false);
                    // the transaction's own reads see the change
                    assertFalse(FineFocusPointConfig.getInstance().isAllowRecordFitInfo());
                }
            });
            assertFalse(FineFocusPointConfig.getInstance().isAllowRecordFitInfo());
            assertEquals(Collections.singletonMap(ID, "false"), ConfigTestSupport.rows("fine_conf_entity", "FineFocusPointConfig."));
            assertEquals(1, changes.get());
        } finally {
            first.stop();
        }

        Module second = ConfigTestSupport.module();
        second.start();
        try {
            assertFalse(FineFocusPointConfig.getInstance().isAllowRecordFitInfo());
            try {
                Configurations.update(new WorkerAdaptor(FineFocusPointConfig.class) {
                    @Override
                    public void run() {
                        FineFocusPointConfig.getInstance().setAllowRecordFitInfo(true);
                        assertTrue(FineFocusPointConfig.getInstance().isAllowRecordFitInfo());
                        throw new IllegalStateException("worker failed");
                    }
                });
                fail();
            } catch (IllegalStateException expected) {
                assertEquals("worker failed", expected.getMessage());
            }
            // a worker that throws inside another, which goes on, leaves nothing in it either
            Configurations.update(new WorkerAdaptor() {
                @Override
                public void run() {
                    try {
                        Configurations.update(new WorkerAdaptor(FineFocusPointConfig.class) {
                            @Override
                            public void run() {
                                FineFocusPointConfig.getInstance().setAllowRecordFitInfo(true);
                                throw new IllegalStateException("inner worker failed");
                            }
                        });
                        fail();
                    } catch (IllegalStateException expected) {
                        assertFalse(FineFocusPointConfig.getInstance().isAllowRecordFitInfo());
                    }
                }
            });
            assertFalse(FineFocusPointConfig.getInstance().isAllowRecordFitInfo());
            assertEquals(Collections.singletonMap(ID, "false"), ConfigTestSupport.rows("fine_conf_entity", "FineFocusPointConfig."));
            assertEquals(1, changes.get());
        } finally {
            second.stop();
        }

        Module third = ConfigTestSupport.module();
        third.start();
        try {
            assertFalse(FineFocusPointConfig.getInstance().isAllowRecordFitInfo());
        } finally {
            third.stop();
        }
    }
}
