package com.fr.cleaner;

import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the names of the state hub services whose entries are left-overs once the program stops,
 * and clears them on request (at a start, before the entries of the new run are written).
 */
public class CleanerManager {

    private static final CleanerManager INSTANCE = new CleanerManager();

    private final Set<String> servicesToClear = ConcurrentHashMap.newKeySet();

    public static CleanerManager getInstance() {
        return INSTANCE;
    }

    private CleanerManager() {
    }

    public void registryToClear(String serviceName) {
        servicesToClear.add(serviceName);
    }

    public void unregister(String serviceName) {
        servicesToClear.remove(serviceName);
    }

    /**
     * Clears every registered service; a failing one is logged and the others are still cleared.
     */
    public void cleanDirt() {
        List<String> names = new ArrayList<>(servicesToClear);
        for (String name : names) {
            try {
                StateHubManager.applyForCleanableService(name).clearAll();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e, "[StateService] Clean state service {} failed.", name);
            }
        }
    }
}
