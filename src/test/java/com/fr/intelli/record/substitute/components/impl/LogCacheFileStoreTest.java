package com.fr.intelli.record.substitute.components.impl;

import com.fr.intelli.record.substitute.bean.LogCacheData;
import com.fr.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogCacheFileStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storesReadsByTypeAndDestroys() throws Exception {
        String old = System.getProperty(LogCacheFileStore.TMP_KEY);
        System.setProperty(LogCacheFileStore.TMP_KEY, tmp.getRoot().getAbsolutePath());
        try {
            LogCacheFileStore store = new LogCacheFileStore();
            store.storeData(new LogCacheData("{\"n\":1}", "sql"));
            store.storeData(new LogCacheData("[{\"n\":2},{\"n\":3}]", "sql"));
            store.storeData(new LogCacheData("{\"n\":9}", "consume"));
            // Invalid data is dropped.
            store.storeData(new LogCacheData("", "other"));

            Set<List<LogCacheData>> read = store.readDatas();
            Map<String, Integer> counts = new HashMap<String, Integer>();
            for (List<LogCacheData> list : read) {
                for (LogCacheData data : list) {
                    Integer before = counts.get(data.getType());
                    counts.put(data.getType(), (before == null ? 0 : before) + new JSONArray(data.getData()).length());
                }
            }
            assertEquals(2, counts.size());
            assertEquals(Integer.valueOf(3), counts.get("sql"));
            assertEquals(Integer.valueOf(1), counts.get("consume"));

            File root = new File(tmp.getRoot(), "log_cache");
            assertTrue(root.isDirectory());
            store.destory();
            assertFalse(root.exists());
            assertTrue(store.readDatas().isEmpty());
        } finally {
            System.setProperty(LogCacheFileStore.TMP_KEY, old);
        }
    }
}
