package com.fr.cluster.engine.member.traits;

import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.member.consistence.probe.jar.JarExceptionType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The jars in the node's lib folder with the digest of each; compared with another node's, it
 * gives the jars that are missing, redundant or different there, by kind.
 */
public class LibJarTrait implements NodeTrait<Map<String, String>, Map<JarExceptionType, List<String>>> {

    private static final long serialVersionUID = 6937713094596357391L;

    private final HashMap<String, String> jars;

    public LibJarTrait(Map<String, String> jars) {
        this.jars = new HashMap<String, String>(jars);
    }

    @Override
    public Type traitType() {
        return Type.JAR;
    }

    @Override
    public Map<String, String> get() {
        return jars;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V compareTo(NodeTrait<Map<String, String>, Map<JarExceptionType, List<String>>> other) {
        Map<String, String> others = other.get();
        Map<JarExceptionType, List<String>> result = new EnumMap<JarExceptionType, List<String>>(JarExceptionType.class);
        for (JarExceptionType type : JarExceptionType.values()) {
            result.put(type, new ArrayList<String>());
        }
        for (Map.Entry<String, String> jar : jars.entrySet()) {
            String digest = others.get(jar.getKey());
            if (digest == null) {
                result.get(JarExceptionType.MISSING).add(jar.getKey());
            } else if (!digest.equals(jar.getValue())) {
                result.get(JarExceptionType.DIFFERENT).add(jar.getKey());
            }
        }
        for (String name : others.keySet()) {
            if (!jars.containsKey(name)) {
                result.get(JarExceptionType.REDUNDANT).add(name);
            }
        }
        return (V) result;
    }
}
