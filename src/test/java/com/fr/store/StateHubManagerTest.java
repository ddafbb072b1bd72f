package com.fr.store;

import com.fr.store.fun.impl.StandaloneStateServiceComponent;
import org.junit.Test;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StateHubManagerTest {

    @Test
    public void standaloneServiceKeepsEntriesWithAliasesAndExpiry() throws Exception {
        StandaloneStateServiceComponent component = new StandaloneStateServiceComponent();
        StateHubManager.setLock(component.getLock());
        StateHubManager.setStorage(component.getStore());
        StateHubManager.reset();
        StateHubService service = StateHubManager.applyForService("t");

        service.put("k1", "v1", new String[]{"user-a"});
        service.put("k2", "v2", new String[]{"user-a", "user-b"});
        assertEquals("v1", service.get("k1"));
        List<Object> aliased = service.getAlias("user-a");
        assertEquals(new HashSet<Object>(java.util.Arrays.asList("v1", "v2")), new HashSet<>(aliased));
        assertEquals(new HashSet<>(java.util.Arrays.asList("k1", "k2")), service.keysOfSameAlias("user-a"));
        assertEquals(Collections.singleton("k2"), service.keysOfSameAlias("user-b"));

        service.delete("k2");
        assertNull(service.get("k2"));
        assertEquals(Collections.singleton("k1"), service.keysOfSameAlias("user-a"));
        assertTrue(service.keysOfSameAlias("user-b").isEmpty());

        assertTrue(service.setIfNotExist("lock", "me"));
        assertFalse(service.setIfNotExist("lock", "other"));
        service.deleteLock("lock");
        assertTrue(service.setIfNotExist("lock", "other"));

        // an entry not read for longer than its expiry is gone; a read starts its time again
        service.put("short", "s", 300);
        Thread.sleep(150);
        assertEquals("s", service.get("short"));
        Thread.sleep(200);
        assertEquals("s", service.get("short"));
        Thread.sleep(400);
        assertNull(service.get("short"));
    }
}
