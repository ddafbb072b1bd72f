/*
 * Declares the tasks run on plugins: download, install, update, uninstall, forbid, enable, custom
 * loading from a folder, backup sizing, backup and restore, and license upload. Long-running tasks
 * report through a ProgressCallback or PluginTaskCallback, while the backup methods return a
 * PluginTaskResult directly. The @BroadCast marker comes from the cluster RPC proxy filter
 * package. The File-based install and update carry it, but the marker-based install and update do
 * not.
 */
package com.fr.plugin.manage.control;

import com.fr.cluster.rpc.proxy.filter.BroadCast;
import com.fr.plugin.basic.PluginFolder;
import com.fr.plugin.context.PluginMarker;

import java.io.File;

public interface PluginController {

    void download(PluginMarker marker, ProgressCallback callback, PluginExtraInfo extraInfo);

    void install(PluginMarker marker, ProgressCallback callback);

    @BroadCast
    void install(File pluginPack, ProgressCallback callback);

    void update(PluginMarker oldMarker, PluginMarker newMarker, ProgressCallback callback);

    @BroadCast
    void update(File newPack, ProgressCallback callback);

    @BroadCast
    void uninstall(PluginMarker marker, boolean forceStop, PluginTaskCallback callback);

    @BroadCast
    void forbid(PluginMarker marker, PluginTaskCallback callback);

    @BroadCast
    void enable(PluginMarker marker, PluginTaskCallback callback);

    void customLoad(PluginFolder pluginFolder, PluginTaskCallback callback);

    /**
     * The empty controller returns 0 here and null from backup, so callers must handle both
     * values.
     */
    long calculateBackupSize();

    PluginTaskResult backup(File target);

    @BroadCast
    PluginTaskResult restoreBackup(File target);

    @BroadCast
    void uploadLicense(PluginMarker marker, byte[] content, PluginTaskCallback callback);
}
