package com.fr.cluster.engine.base;

import com.fr.cluster.core.ClusterNode;
import org.jgroups.Address;

import java.util.List;

/**
 * Converts by the node id carried in each address, with the nodes of the cluster's view.
 */
public class SystemAddressConverter implements AddressConverter {

    @Override
    public ClusterNode transform(Address address) {
        return ClusterEngineUtils.transformAddress(address);
    }

    @Override
    public Address transformAddress(ClusterNode node, List<Address> members) {
        return ClusterEngineUtils.transformAddress(node, members);
    }
}
