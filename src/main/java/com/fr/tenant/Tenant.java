package com.fr.tenant;

import com.fr.stable.AssistUtils;

/**
 * A tenant: a separate set of data in one program. Tenants are equal when their ids are.
 */
public class Tenant {

    private final String id;
    private final String name;

    /**
     * A tenant named after its id.
     */
    public Tenant(String id) {
        this(id, id);
    }

    public Tenant(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tenant && AssistUtils.equals(id, ((Tenant) o).id);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(id);
    }
}
