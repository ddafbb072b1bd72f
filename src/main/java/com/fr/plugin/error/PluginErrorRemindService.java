/*
 * Holds one process-wide remind flag in a singleton, true at start; it is volatile, so a change
 * made by one thread is seen by others.
 */
package com.fr.plugin.error;

public class PluginErrorRemindService {
    private static final PluginErrorRemindService INSTANCE = new PluginErrorRemindService();

    public static PluginErrorRemindService getInstance() {
        return INSTANCE;
    }

    private PluginErrorRemindService() {
    }

    private volatile boolean needRemind = true;

    public boolean isNeedRemind() {
        return this.needRemind;
    }

    public void setNeedRemind(boolean needRemind) {
        this.needRemind = needRemind;
    }
}
