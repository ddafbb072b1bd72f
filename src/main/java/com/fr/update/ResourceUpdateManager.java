package com.fr.update;

import com.fr.stable.StringUtils;
import com.fr.update.bridge.BasicUpdateBridge;
import com.fr.update.controller.UpdateController;

/**
 * Starts the boot update and tells which updates may run. An update runs unless its key is
 * listed (comma separated) in the system property {@value #SKIP_PROPERTY}.
 */
public class ResourceUpdateManager {

    public static final String SKIP_PROPERTY = "fine.update.skip";

    private ResourceUpdateManager() {
    }

    /**
     * Runs the registered controller; without one, nothing is updated.
     */
    public static void basicUpdateStart() {
        UpdateController controller = BasicUpdateBridge.getInstance().getController();
        if (controller != null) {
            controller.start();
        }
    }

    public static boolean isDelayUpdate(String key) {
        return !isSkipped(key);
    }

    public static boolean isLaunchOpen(String key) {
        return !isSkipped(key);
    }

    private static boolean isSkipped(String key) {
        String skipped = System.getProperty(SKIP_PROPERTY);
        if (StringUtils.isEmpty(skipped)) {
            return false;
        }
        for (String one : skipped.split(",")) {
            if (StringUtils.equals(one.trim(), key)) {
                return true;
            }
        }
        return false;
    }
}
