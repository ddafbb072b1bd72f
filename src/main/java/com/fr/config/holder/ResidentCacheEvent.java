package com.fr.config.holder;

/**
 * A change of a stored setting whose configuration is held in memory (resident): the key is the
 * configuration's name space, the id the setting's full id.
 */
public class ResidentCacheEvent {

    private final String key;
    private final String id;
    private ResidentCacheEventType type;

    public ResidentCacheEvent(String key, String id) {
        this.key = key;
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getId() {
        return id;
    }

    public ResidentCacheEventType getType() {
        return type;
    }

    public void setType(ResidentCacheEventType type) {
        this.type = type;
    }
}
