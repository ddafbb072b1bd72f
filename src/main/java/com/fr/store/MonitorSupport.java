package com.fr.store;

/**
 * Can give a monitor of its service.
 */
public interface MonitorSupport {

    /**
     * @return the monitor, or null when the service has none
     */
    ServiceMonitor getMonitor();
}
