package com.fr.cluster.engine.base;

import com.fr.cluster.core.ClusterNode;
import org.jgroups.Address;

import java.util.List;

/**
 * Turns channel addresses into cluster nodes and back.
 */
public interface AddressConverter {

    /**
     * The node of the address, or null.
     */
    ClusterNode transform(Address address);

    /**
     * The address among the members that belongs to the node; null for a null node (every member).
     */
    Address transformAddress(ClusterNode node, List<Address> members);
}
