package com.fr.plugin.manage.control;

/**
 * Told of the progress of a plugin task that downloads or installs.
 */
public interface ProgressCallback {
}
