package com.fr.store.impl.redis;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.MapConf;

import java.util.HashMap;
import java.util.Map;

/**
 * The Redis commands that the server renamed (rename-command): the original name to the new one.
 */
public class RedisCommandConfig extends DefaultConfiguration {

    private static volatile RedisCommandConfig instance = null;

    public static RedisCommandConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(RedisCommandConfig.class);
        }
        return instance;
    }

    @Identifier("mapping")
    private MapConf<Map<String, String>> mapping = Holders.map(new HashMap<String, String>(), String.class, String.class);

    /**
     * @return a copy of the renamed commands
     */
    public Map<String, String> getMapping() {
        return new HashMap<String, String>(mapping.get());
    }

    /**
     * @param mapping the renamed commands: the original name to the new one
     */
    public void setMapping(Map<String, String> mapping) {
        this.mapping.set(new HashMap<String, String>(mapping));
    }
}
