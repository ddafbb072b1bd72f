package com.fr.io.cache.ehcache.element;

import com.fr.cluster.ClusterBridge;
import com.fr.io.cache.utils.RepoCacheUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;

import java.io.Serializable;

/**
 * The cache key of a resource: its path relative to the work root. The node that made the key
 * travels with it, but keys of the same path are equal whatever their node.
 */
public class ResourceElementKey implements Serializable {

    private static final long serialVersionUID = 3087634528734095412L;

    private final String keyPath;
    private final String origin;

    private ResourceElementKey(String keyPath, String origin) {
        this.keyPath = keyPath;
        this.origin = origin;
    }

    /**
     * The key of a repository path, made on this node.
     */
    public static ResourceElementKey create(String path) {
        return new ResourceElementKey(RepoCacheUtils.pathToKey(path), currentNode());
    }

    private static String currentNode() {
        if (ClusterBridge.isClusterMode() && ClusterBridge.getView() != null && ClusterBridge.getView().getCurrent() != null) {
            return ClusterBridge.getView().getCurrent().getID();
        }
        return StringUtils.EMPTY;
    }

    public String getKeyPath() {
        return keyPath;
    }

    /**
     * Whether the key was made on this node.
     */
    public boolean fromSelf() {
        return StringUtils.equals(origin, currentNode());
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(keyPath);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ResourceElementKey && AssistUtils.equals(keyPath, ((ResourceElementKey) obj).keyPath);
    }

    @Override
    public String toString() {
        return keyPath;
    }
}
