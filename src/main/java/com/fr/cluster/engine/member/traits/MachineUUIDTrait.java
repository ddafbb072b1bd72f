package com.fr.cluster.engine.member.traits;

import com.fr.cluster.core.NodeTrait;

/**
 * The id of the machine the node runs on; compared with another node's, it tells whether both run
 * on the same machine.
 */
public class MachineUUIDTrait implements NodeTrait<String, Boolean> {

    private static final long serialVersionUID = 1810284659146211764L;

    private final String uuid;

    public MachineUUIDTrait(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public Type traitType() {
        return Type.MACHINE_UUID;
    }

    @Override
    public String get() {
        return uuid;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V compareTo(NodeTrait<String, Boolean> other) {
        return (V) Boolean.valueOf(uuid != null && uuid.equals(other.get()));
    }
}
