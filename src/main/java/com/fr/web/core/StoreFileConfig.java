package com.fr.web.core;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.MapConf;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the message recorders keep their files: the name of the file of each message type, and
 * the folder of the files (empty for the workspace's home).
 */
public class StoreFileConfig extends DefaultConfiguration {

    private static volatile StoreFileConfig instance;

    @Identifier("paths")
    private MapConf<Map<String, String>> paths = Holders.map(new HashMap<String, String>(), String.class, String.class);

    @Identifier("folder")
    private Conf<String> folder = Holders.simple("");

    public static StoreFileConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(StoreFileConfig.class);
        }
        return instance;
    }

    /**
     * The file name kept for the message type, or null when it has none yet.
     */
    public String getPath(String type) {
        return paths.get(type);
    }

    public void setPath(String type, String name) {
        paths.put(type, name);
    }

    public String getFolder() {
        return folder.get();
    }
}
