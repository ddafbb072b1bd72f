/*
 * Stands in as a PluginBridge that does nothing while no real plugin engine is registered.
 * Lifecycle and task calls return at once, and lookups return null, false, zero or an empty list.
 * Each getter for the resource pool, controller, task result factory and validator manager builds
 * a new anonymous object on every call, and those objects follow the same rules. Two members fail
 * instead of doing nothing: classForName throws ClassNotFoundException and packingTimeProcessing
 * throws RuntimeException. PluginManager keeps one instance and forwards to it while its own
 * bridge field is null.
 */
package com.fr.plugin.manage;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.plugin.basic.PluginFolder;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.error.PluginBaseErrorCode;
import com.fr.plugin.injectable.PluginInjectionFilter;
import com.fr.plugin.manage.control.PluginController;
import com.fr.plugin.manage.control.PluginExtraInfo;
import com.fr.plugin.manage.control.PluginTaskCallback;
import com.fr.plugin.manage.control.PluginTaskResult;
import com.fr.plugin.manage.control.ProgressCallback;
import com.fr.plugin.pack.PluginPretreatmentConfig;
import com.fr.plugin.pack.compile.PluginCompileConfig;
import com.fr.plugin.validate.PluginValidator;
import com.fr.plugin.validate.PluginValidatorManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Package-private, so only code in this package, such as PluginManager, can create it.
 */
class EmptyPluginBridge implements PluginBridge {

    @Override
    public void startEngine() {

    }

    @Override
    public void stopEngine() {

    }

    @Override
    public List<PluginContext> getContexts() {
        // Returns a new mutable list on each call, while the filtered overload below returns the
        // shared immutable Collections.EMPTY_LIST, so adding to that list throws
        // UnsupportedOperationException.
        return new ArrayList<PluginContext>();
    }

    @Override
    public List<PluginContext> getContexts(PluginFilter filter) {
        return Collections.EMPTY_LIST;
    }

    @Override
    public PluginContext getContext(String pluginID) {
        // Null means no plugin matches; the other two lookups also return null for every argument,
        // so callers must check for null.
        return null;
    }

    @Override
    public PluginContext getContext(ClassLoader loader) {
        return null;
    }

    @Override
    public PluginContext getContext(PluginMarker marker) {
        return null;
    }

    @Override
    public PluginResourcePool getResourcePool() {
        // Every resource lookup misses, so code that falls back to this pool gets null, an empty
        // enumeration or an exception, never a resource.
        return new PluginResourcePool() {
            @Override
            public URL getResource(String name) {
                return null;
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                return null;
            }

            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                // hasMoreElements is always false, so a normal loop over the result never reaches
                // nextElement.
                return new Enumeration<URL>() {
                    @Override
                    public boolean hasMoreElements() {
                        return false;
                    }

                    @Override
                    public URL nextElement() {
                        return null;
                    }
                };
            }

            @Override
            public ResourceBundle getBundle(String name, Locale locale) {
                return null;
            }

            @Override
            public Class classForName(String className) throws ClassNotFoundException {
                // Throws with the requested name, so callers see the same outcome as a class
                // loader that cannot find the class.
                throw new ClassNotFoundException(className);
            }
        };
    }

    @Override
    public PluginController getController() {
        // None of these task methods calls the ProgressCallback or PluginTaskCallback it receives,
        // so code that waits on a callback gets no notice.
        return new PluginController() {
            @Override
            public void download(PluginMarker marker, ProgressCallback callback, PluginExtraInfo extraInfo) {
            }

            @Override
            public void install(PluginMarker marker, ProgressCallback callback) {
            }

            @Override
            public void install(File pluginPack, ProgressCallback callback) {
            }

            @Override
            public void update(PluginMarker oldMarker, PluginMarker newMarker, ProgressCallback callback) {
            }

            @Override
            public void update(File newPack, ProgressCallback callback) {
            }

            @Override
            public void uninstall(PluginMarker marker, boolean forceStop, PluginTaskCallback callback) {
            }

            @Override
            public void forbid(PluginMarker marker, PluginTaskCallback callback) {

            }

            @Override
            public void enable(PluginMarker marker, PluginTaskCallback callback) {

            }

            @Override
            public void customLoad(PluginFolder pluginFolder, PluginTaskCallback callback) {

            }

            @Override
            public long calculateBackupSize() {
                // Zero bytes, so a size check before backup sees nothing to back up.
                return 0l;
            }

            @Override
            public PluginTaskResult backup(File target) {
                // Both backup and restoreBackup return null instead of a PluginTaskResult, so
                // callers must check for null.
                return null;
            }

            @Override
            public PluginTaskResult restoreBackup(File target) {
                return null;
            }

            @Override
            public void uploadLicense(PluginMarker marker, byte[] license, PluginTaskCallback callback) {
            }
        };
    }


    @Override
    public PluginTaskResultFactory getTaskResultFactory() {
        // Both success and failed return null, whatever error code is given.
        return new PluginTaskResultFactory() {
            @Override
            public PluginTaskResult success() {
                return null;
            }

            @Override
            public PluginTaskResult failed(PluginBaseErrorCode code) {
                return null;
            }
        };
    }


    @Override
    public boolean isLoadByPlugin(Class<?> clazz) {
        // No class is counted as loaded by a plugin.
        return false;
    }


    @Override
    public void pretreatment(PluginPretreatmentConfig config) {

    }

    @Override
    public void compile(PluginCompileConfig config) throws Exception {

    }

    @Override
    public void reload() {

    }

    @Override
    public void packingTimeProcessing(String parralllelCount, String enablePluginCompression, String needReleaseVerification) throws Exception {
        // This member fails instead of doing nothing, so packing without a registered engine ends
        // in this exception through PluginManager.
        throw new RuntimeException("Invalid bridge.");
    }

    @Override
    public ClusterTicket getClusterTicket() {
        return null;
    }

    @Override
    public void addInjectionFilter(PluginInjectionFilter filter) {

    }

    @Override
    public String detectLeakingPlugin(ClassLoader classLoader) {
        // Returns null for any class loader.
        return null;
    }

    @Override
    public PluginValidatorManager getValidatorManager() {
        // A manager with no validators: PluginActivator registers and unregisters through it
        // whether or not a bridge is registered, so it must not be null.
        return new PluginValidatorManager() {
            @Override
            public PluginValidator[] initValidators() {
                // An empty array rather than null, so callers can loop over the result without a
                // check.
                return new PluginValidator[0];
            }

            @Override
            public void register(List<PluginValidator> validators) {
            }

            @Override
            public void unregister() {
            }
        };
    }
}
