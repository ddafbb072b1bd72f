package com.fr.cluster.engine.member.traits;

import com.fr.cluster.core.NodeTrait;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses of the node's machine; compared with another node's, it tells whether the two
 * share an address.
 */
public class AddressTrait implements NodeTrait<List<String>, Boolean> {

    private static final long serialVersionUID = -8447905069564366123L;

    private final ArrayList<String> addresses;

    public AddressTrait(List<String> addresses) {
        this.addresses = new ArrayList<String>(addresses);
    }

    @Override
    public Type traitType() {
        return Type.ADDRESS;
    }

    @Override
    public List<String> get() {
        return addresses;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V compareTo(NodeTrait<List<String>, Boolean> other) {
        for (String address : other.get()) {
            if (addresses.contains(address)) {
                return (V) Boolean.TRUE;
            }
        }
        return (V) Boolean.FALSE;
    }
}
