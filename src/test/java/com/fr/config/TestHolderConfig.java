package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.MapConf;
import com.fr.config.holder.impl.ObjectColConf;
import com.fr.config.holder.impl.ObjectMapConf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A configuration with map, collection and object holders, for the tests.
 */
public class TestHolderConfig extends DefaultConfiguration {

    @Identifier("names")
    private MapConf<Map<String, String>> names = Holders.map(new LinkedHashMap<String, String>(), String.class, String.class);

    @Identifier("ports")
    private ColConf<Collection<Integer>> ports = Holders.collection(new ArrayList<Integer>(Arrays.asList(1, 2)), Integer.class);

    @Identifier("limits")
    private MapConf<Map<String, Integer>> limits = Holders.map(defaultLimits(), String.class, Integer.class);

    @Identifier("profiles")
    private ObjectMapConf<Map<String, TestProfile>> profiles = Holders.objMap(new HashMap<String, TestProfile>(), String.class, TestProfile.class);

    @Identifier("nodes")
    private ObjectColConf<Collection<TestProfile>> nodes = Holders.objCollection(new ArrayList<TestProfile>(), TestProfile.class);

    @Identifier("main")
    private Conf<TestProfile> main = Holders.obj(null, TestProfile.class);

    @Identifier("level")
    private Conf<Level> level = Holders.simple(null);

    /**
     * An enum whose constant has a body, so that its class is not the enum's.
     */
    public enum Level {
        LOW,
        HIGH {
            @Override
            public String toString() {
                return "high";
            }
        }
    }

    public static TestHolderConfig getInstance() {
        return ConfigContext.getConfigInstance(TestHolderConfig.class);
    }

    private static Map<String, Integer> defaultLimits() {
        Map<String, Integer> limits = new HashMap<String, Integer>();
        limits.put("rows", 100);
        return limits;
    }

    public Map<String, String> getNames() {
        return names.get();
    }

    public String getName(String key) {
        return names.get(key);
    }

    public void putName(String key, String value) {
        names.put(key, value);
    }

    public void removeName(String key) {
        names.remove(key);
    }

    public List<Integer> getPorts() {
        return new ArrayList<Integer>(ports.get());
    }

    public void addPort(int port) {
        ports.add(port);
    }

    public void removePort(Integer port) {
        ports.remove(port);
    }

    public Map<String, Integer> getLimits() {
        return limits.get();
    }

    public void putLimit(String key, int value) {
        limits.put(key, value);
    }

    public TestProfile getProfile(String key) {
        return profiles.get(key);
    }

    public Map<String, TestProfile> getProfiles() {
        return profiles.get();
    }

    public void putProfile(String key, TestProfile profile) {
        profiles.put(key, profile);
    }

    public List<TestProfile> getNodes() {
        return new ArrayList<TestProfile>(nodes.get());
    }

    public void setNodes(List<TestProfile> list) {
        nodes.set(list);
    }

    public TestProfile getMain() {
        return main.get();
    }

    public void setMain(TestProfile profile) {
        main.set(profile);
    }

    public Level getLevel() {
        return level.get();
    }

    public void setLevel(Level value) {
        level.set(value);
    }
}
