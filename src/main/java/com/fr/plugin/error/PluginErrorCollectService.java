/*
 * Records plugins that ended in error, grouped by the current workspace path, while collection is
 * switched on. collectError stores a context under the current path of WorkContext, keyed by its
 * marker. The two getters build fresh lists from the map for whichever path is current when they
 * are called, so switching workspace changes what they see.
 */
package com.fr.plugin.error;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.workspace.WorkContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description:按工作目录收集出错的插件
 */
public class PluginErrorCollectService {
    /** Map<工作目录地址,Map<插件标志,插件上下文>>*/
    private Map<String, Map<PluginMarker,PluginContext>> cacheMap = new ConcurrentHashMap();
    /**
     * Off until start is called. stop only halts new entries and keeps those already gathered.
     */
    private volatile boolean open = false;
    private static PluginErrorCollectService INSTANCE = new PluginErrorCollectService();

    public static PluginErrorCollectService getInstance() {
        return INSTANCE;
    }

    private PluginErrorCollectService() {
    }

    public void start() {
        this.open = true;
    }

    public void stop() {
        this.open = false;
    }

    public void collectError(PluginContext pluginContext) {
        String path = WorkContext.getCurrent().getPath();
        // A null context, one not in error, or a closed service adds nothing. A second error for
        // the same marker replaces the first.
        if (this.open && pluginContext != null && pluginContext.isError()) {
            if (this.cacheMap.containsKey(path)){
                this.cacheMap.get(path).put(pluginContext.getMarker(),pluginContext) ;
            }else {
                Map<PluginMarker, PluginContext> map = new HashMap<>();
                map.put(pluginContext.getMarker(),pluginContext);
                this.cacheMap.put(path,map);
            }
        }
    }

    public List<PluginContext> getErrorPlugins() {
        Map<PluginMarker, PluginContext> currentEnvPlugins = this.getCurrentEnvPlugins();
        return new ArrayList<>(currentEnvPlugins.values());
    }


    public  List<PluginMarker> getErrorPluginMarkers(){
        Map<PluginMarker, PluginContext> currentEnvPlugins = this.getCurrentEnvPlugins();
        return new ArrayList<>(currentEnvPlugins.keySet());
    }

    private Map<PluginMarker, PluginContext> getCurrentEnvPlugins() {
        String path = WorkContext.getCurrent().getPath();
        if (this.cacheMap.containsKey(path)){
            return this.cacheMap.get(path);
        }else {
            // A path with nothing recorded yields an empty map, so the getters return empty lists,
            // not null.
            return new HashMap();
        }
    }

    /**
     * Drops entries for every workspace, not just the current one.
     */
    public void clear() {
        this.cacheMap.clear();
    }
}
