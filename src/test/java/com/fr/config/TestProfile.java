package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.MapConf;
import com.fr.config.utils.UniqueKey;

import java.util.HashMap;
import java.util.Map;

/**
 * An object kept in a configuration through its own holders, for the tests.
 */
public class TestProfile extends UniqueKey {

    @Identifier("name")
    private Conf<String> name = Holders.simple("");

    @Identifier("weight")
    private Conf<Integer> weight = Holders.simple(1);

    @Identifier("roots")
    private MapConf<Map<String, String>> roots = Holders.map(new HashMap<String, String>(), String.class, String.class);

    public TestProfile() {
    }

    public TestProfile(String name, int weight) {
        this.name.set(name);
        this.weight.set(weight);
    }

    public String getName() {
        return name.get();
    }

    public int getWeight() {
        return weight.get();
    }

    public void setWeight(int weight) {
        this.weight.set(weight);
    }

    public String getRoot(String node) {
        return roots.get(node);
    }

    public void putRoot(String node, String root) {
        roots.put(node, root);
    }
}
