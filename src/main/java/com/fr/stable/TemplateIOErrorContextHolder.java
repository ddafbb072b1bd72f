/*
 * Records, separately for each thread, plugin markers flagged as needing installation or enabling,
 * then hands them back as a grouped report. Callers add or remove markers with the add and remove
 * methods during their work. getPendingPlugin then reads both thread-local sets, sorts the
 * install-needed markers by whether a display name is registered for their ID, and clears both
 * sets. The ID-to-name map and the whitelist are static and shared by all threads, and
 * registerPluginNameMap replaces them together. getDetailSingleLine turns the same report into one
 * localized line, so calling it also uses up the recorded state.
 */
package com.fr.stable;

import com.fr.locale.InterProviderFactory;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.context.PluginMarkerAdapter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TemplateIOErrorContextHolder {

    public final static String NOT_INSTALLED_PLUGIN = "NOT_INSTALLED";

    public final static String DISABLE_PLUGIN = "DISABLE";

    public final static String UNKNOWN_PLUGIN = "UNKNOWN";

    /**
     * Each thread's set is created on its first add and lives until reset or getPendingPlugin
     * removes it, so one thread never sees another's markers.
     */
    private final static ThreadLocal<Set<PluginMarker>> PLUGIN_NEED_INSTALL_LIST = new ThreadLocal<Set<PluginMarker>>();

    private final static ThreadLocal<Set<PluginMarkerAdapter>> PLUGIN_NEED_ENABLE_LIST = new ThreadLocal<Set<PluginMarkerAdapter>>();

    // 插件ID到插件名的映射
    private static Map<String, String> PLUGIN_NAME = new HashMap<String, String>();

    // 白名单中的插件不做记录
    private static Set<String> PLUGIN_NAME_WHITELIST = new HashSet<String>();

    /**
     * Both fields take the passed references as they are, so later changes the caller makes to
     * that map or set are seen here.
     */
    public static void registerPluginNameMap(final Map<String, String> map, final Set<String> whiteSet) {
        PLUGIN_NAME = map;
        PLUGIN_NAME_WHITELIST = whiteSet;
    }

    public static Multimap<String, PluginMarkerAdapter> getPendingPlugin() {
        Multimap<String, PluginMarkerAdapter> multimap = HashMultimap.create();

        Collection<PluginMarker> needInstallPlugins = getNeedInstallPlugin();
        if (!needInstallPlugins.isEmpty()) {
            for (PluginMarker marker : needInstallPlugins) {
                // A null or blank lookup result puts the marker under UNKNOWN_PLUGIN, still with
                // that blank name. For example, an ID registered as "Chart" goes under
                // NOT_INSTALLED_PLUGIN with name "Chart".
                String pluginName = PLUGIN_NAME.get(marker.getPluginID());
                if (StringUtils.isBlank(pluginName)) {
                    multimap.put(UNKNOWN_PLUGIN, PluginMarkerAdapter.create(marker, pluginName));
                } else {
                    multimap.put(NOT_INSTALLED_PLUGIN, PluginMarkerAdapter.create(marker, pluginName));
                }
            }
        }
        Collection<PluginMarkerAdapter> needEnablePlugins = getNeedEnablePlugin();
        if (!needEnablePlugins.isEmpty()) {
            // Markers needing enabling are already adapters, so they are stored as given with no
            // name lookup.
            multimap.putAll(DISABLE_PLUGIN, needEnablePlugins);
        }
        // Clearing both sets makes each call a one-time read. A second call on the same thread,
        // with no adds in between, returns an empty multimap.
        reset();
        return multimap;
    }

    public static void addNeedInstallPlugin(PluginMarker marker) {
        // Whitelisted IDs are dropped without a trace. Because the storage is a set, adding an
        // equal marker twice keeps only one.
        if (marker == null || PLUGIN_NAME_WHITELIST.contains(marker.getPluginID())) {
            return;
        }
        Set<PluginMarker> set = PLUGIN_NEED_INSTALL_LIST.get();
        if (set == null) {
            set = new HashSet<PluginMarker>();
            PLUGIN_NEED_INSTALL_LIST.set(set);
        }
        set.add(marker);
    }

    public static void removeNeedInstallPlugin(PluginMarker marker) {
        if (marker == null) {
            return;
        }
        Set<PluginMarker> set = PLUGIN_NEED_INSTALL_LIST.get();
        if (set == null) {
            return;
        }
        set.remove(marker);
    }

    private static Collection<PluginMarker> getNeedInstallPlugin() {
        Set<PluginMarker> set = PLUGIN_NEED_INSTALL_LIST.get();
        if (set == null) {
            // The shared empty set is only iterated by callers here, never added to.
            set = Collections.emptySet();
        }
        return set;
    }

    public static void addNeedEnablePlugin(PluginMarkerAdapter marker) {
        if (marker == null || PLUGIN_NAME_WHITELIST.contains(marker.getPluginID())) {
            return;
        }
        Set<PluginMarkerAdapter> set = PLUGIN_NEED_ENABLE_LIST.get();
        if (set == null) {
            set = new HashSet<PluginMarkerAdapter>();
            PLUGIN_NEED_ENABLE_LIST.set(set);
        }
        set.add(marker);
    }

    public static void removeNeedEnablePlugin(PluginMarkerAdapter marker) {
        if (marker == null) {
            return;
        }
        Set<PluginMarkerAdapter> set = PLUGIN_NEED_ENABLE_LIST.get();
        if (set == null) {
            return;
        }
        set.remove(marker);
    }

    private static Collection<PluginMarkerAdapter> getNeedEnablePlugin() {
        Set<PluginMarkerAdapter> set = PLUGIN_NEED_ENABLE_LIST.get();
        if (set == null) {
            set = Collections.emptySet();
        }
        return set;
    }

    public static void resetNeedInstallPlugin() {
        PLUGIN_NEED_INSTALL_LIST.remove();
    }

    public static void resetNeedEnablePlugin() {
        PLUGIN_NEED_ENABLE_LIST.remove();
    }

    /**
     * Groups are always written in the order unknown, uninstalled, inactive, each as
     * "label:items;". With only one unknown marker with ID p1, the result is that label followed
     * by ":p1;". Nothing recorded gives an empty string.
     */
    public static String getDetailSingleLine() {
        Multimap<String, PluginMarkerAdapter> map = getPendingPlugin();
        if (map.isEmpty()) {
            return StringUtils.EMPTY;
        }

        StringBuilder sb = new StringBuilder();

        Collection<PluginMarkerAdapter> unknownPlugin = map.get(UNKNOWN_PLUGIN);
        if (!unknownPlugin.isEmpty()) {
            sb.append(InterProviderFactory.getProvider().getLocText("Fine-Core_Plugin_Error_UnknownPlugin")).append(':').append(list2String(unknownPlugin)).append(';');
        }

        Collection<PluginMarkerAdapter> notInstalledPlugin = map.get(NOT_INSTALLED_PLUGIN);
        if (!notInstalledPlugin.isEmpty()) {
            sb.append(InterProviderFactory.getProvider().getLocText("Fine-Core_Plugin_Error_UninstalledPlugins")).append(':').append(list2String(notInstalledPlugin)).append(';');
        }

        Collection<PluginMarkerAdapter> disablePlugin = map.get(DISABLE_PLUGIN);
        if (!disablePlugin.isEmpty()) {
            sb.append(InterProviderFactory.getProvider().getLocText("Fine-Core_Plugin_Error_InactivePlugins")).append(':').append(list2String(disablePlugin)).append(';');
        }
        return sb.toString();
    }

    private static String list2String(Collection<PluginMarkerAdapter> markers) {
        List<String> list = new ArrayList<String>();
        for (PluginMarkerAdapter marker : markers) {
            // A blank name falls back to the raw plugin ID. Otherwise the output is the name
            // followed by a localized suffix, and all entries are joined with commas.
            if (StringUtils.isBlank(marker.getPluginName())) {
                list.add(marker.getPluginID());
            } else {
                list.add(marker.getPluginName() + InterProviderFactory.getProvider().getLocText("Fine-Dec_Platform_Plugin"));
            }
        }
        return String.join(",", list);
    }

    /**
     * Drops both thread-local sets entirely, so the next add on this thread starts a fresh set.
     */
    public static void reset() {
        resetNeedInstallPlugin();
        resetNeedEnablePlugin();
    }
}
