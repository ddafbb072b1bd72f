/*
 * Represents one cluster member. Id, uuid, name, ip and HTTP port live in Conf holders tagged with
 * @Identifier, the state is kept as an enum name string, and traits sit in a map keyed by trait
 * type. Nodes come from the static build factory, which stamps the machine UUID from GeneralUtils,
 * or from the no-arg constructor. Trait reads ask NodeBeatHelper first and fall back to the local
 * map. addTrait stores the trait locally and then pushes the whole node through
 * NodeBeatHelper.keepNodeToStatusService. equals and hashCode use only the five Conf values.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.member.beat.NodeBeatHelper;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.general.GeneralUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FineClusterNode extends UniqueKey implements ClusterNode, Serializable {

    private static final long serialVersionUID = 4605624191292513172L;
    @Identifier("id")
    private Conf<String> id = Holders.simple(StringUtils.EMPTY);
    @Identifier("uuid")
    private Conf<String> uuid = Holders.simple(StringUtils.EMPTY);
    @Identifier("name")
    private Conf<String> name = Holders.simple(StringUtils.EMPTY);
    @Identifier("ip")
    private Conf<String> ip = Holders.simple(StringUtils.EMPTY);
    /**
     * This is only the holder's starting value; build always replaces it through setHttpPort.
     */
    @Identifier("httpPort")
    private Conf<Integer> httpPort = Holders.simple(58321);
    /**
     * Held as the enum's name and turned back with ClusterNodeState.valueOf in getState, so it
     * must always be a valid constant name. It is not a Conf and takes no part in equals or
     * hashCode.
     */
    private String state;
    /**
     * Keyed by traitType, so adding a second trait of the same type replaces the first.
     */
    private final Map<NodeTrait.Type, NodeTrait> traits = new HashMap<NodeTrait.Type, NodeTrait>();
    private String webContextName = StringUtils.EMPTY;
    private String osName = StringUtils.EMPTY;
    private String webServerName = StringUtils.EMPTY;

    public static FineClusterNode build(String id, String name, int port, ClusterNodeState state, NodeTrait... traits) {
        return new FineClusterNode(id, name, port, state, traits);
    }

    private FineClusterNode(String id, String name, int port, ClusterNodeState state, NodeTrait... traits) {
        // The state is set to NotStarted first and then overwritten by setState(state) below; a
        // null state argument would throw a NullPointerException there, because setState calls
        // name() on it.
        this.state = ClusterNodeState.NotStarted.name();
        this.setID(id);
        this.setName(name);
        this.setState(state);
        this.setHttpPort(port);
        // The uuid always comes from GeneralUtils.getUUID() here. createNodeFromProperties
        // overwrites it afterwards with the stored value.
        this.setUuid(GeneralUtils.getUUID());
        // With no varargs the array is empty and the trait map stays empty.
        if (ArrayUtils.isNotEmpty(traits)) {
            for (NodeTrait trait : traits) {
                this.traits.put(trait.traitType(), trait);
            }
        }
    }

    /**
     * Leaves every Conf at its default (empty strings, port 58321) with state NotStarted. clone
     * builds on this and then swaps in copied holders.
     */
    public FineClusterNode() {
        this.state = ClusterNodeState.NotStarted.name();
    }

    public void setID(String id) {
        this.id.set(id);
    }

    public void setState(ClusterNodeState state) {
        this.state = state.name();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public void setIP(String ip) {
        this.ip.set(ip);
    }

    public void setHttpPort(int httpPort) {
        this.httpPort.set(httpPort);
    }

    public void setWebContextName(String webContextName) {
        // Empty input is ignored, so the earlier value (initially empty) is kept. setOsName and
        // setWebServerName follow the same rule.
        if (StringUtils.isNotEmpty(webContextName)) {
            this.webContextName = webContextName;
        }
    }

    public String getUuid() {
        return this.uuid.get();
    }

    public void setUuid(String uuid) {
        this.uuid.set(uuid);
    }

    @Override
    public String getID() {
        return this.id.get();
    }

    @Override
    public String getName() {
        return this.name.get();
    }

    @Override
    public String getIP() {
        return this.ip.get();
    }

    @Override
    public int getHttpPort() {
        return this.httpPort.get();
    }

    @Override
    public ClusterNodeState getState() {
        return ClusterNodeState.valueOf(this.state);
    }

    public void addTrait(NodeTrait trait) {
        this.traits.put(trait.traitType(), trait);
        // Republishes the whole node after the local put, so the status service also holds the new
        // trait.
        NodeBeatHelper.keepNodeToStatusService(this);
    }

    @Override
    public NodeTrait[] getTraits() {
        // Traits known to NodeBeatHelper win. The local map is used only when that result is
        // empty. For example, if the helper returns two traits, a third trait added only locally
        // is not returned.
        NodeTrait[] nodeTraits = NodeBeatHelper.getNodeTraits(this);
        if (ArrayUtils.isEmpty(nodeTraits)) {
            nodeTraits = traits.values().toArray(new NodeTrait[0]);
        }
        return nodeTraits;
    }

    public NodeTrait[] getLocalTraits() {
        return traits.values().toArray(new NodeTrait[0]);
    }

    @Override
    public <T, R> NodeTrait<T, R> getTrait(NodeTrait.Type type) {
        // Unlike getTraits, this searches both sources: the helper's traits first, then the local
        // map. It returns the first trait of the requested type, or null when neither source has
        // one.
        for (NodeTrait nodeTrait : NodeBeatHelper.getNodeTraits(this)) {
            if (nodeTrait.traitType() == type) {
                return nodeTrait;
            }
        }
        for (NodeTrait trait : traits.values()) {
            if (trait.traitType() == type) {
                return trait;
            }
        }
        return null;
    }


    @Override
    public String getWebContextName() {
        return webContextName;
    }

    @Override
    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        if (StringUtils.isNotEmpty(osName)) {
            this.osName = osName;
        }
    }

    @Override
    public String getWebServerName() {
        return webServerName;
    }

    public void setWebServerName(String webServerName) {
        if (StringUtils.isNotEmpty(webServerName)) {
            this.webServerName = webServerName;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // State, traits, webContextName, osName and webServerName are ignored, so two nodes that
        // differ only in state are equal. This matches the fields hashed in hashCode.
        return obj instanceof FineClusterNode
                && AssistUtils.equals(id.get(), ((FineClusterNode) obj).id.get())
                && AssistUtils.equals(name.get(), ((FineClusterNode) obj).name.get())
                && AssistUtils.equals(ip.get(), ((FineClusterNode) obj).ip.get())
                && AssistUtils.equals(uuid.get(), ((FineClusterNode) obj).uuid.get())
                && AssistUtils.equals(httpPort.get(), ((FineClusterNode) obj).httpPort.get());
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(id.get(), name.get(), ip.get(), uuid.get(), httpPort.get());
    }

    @Override
    public FineClusterNode clone() throws CloneNotSupportedException {
        FineClusterNode fineClusterNode = new FineClusterNode();
        // Each Conf holder is copied with its own clone so the copy does not share holders with
        // this node. The plain strings below are immutable and are simply shared.
        fineClusterNode.id = (Conf<String>) id.clone();
        fineClusterNode.uuid = (Conf<String>) uuid.clone();
        fineClusterNode.name = (Conf<String>) name.clone();
        fineClusterNode.ip = (Conf<String>) ip.clone();
        fineClusterNode.httpPort = (Conf<Integer>) httpPort.clone();
        fineClusterNode.state = state;
        fineClusterNode.osName = this.osName;
        fineClusterNode.webContextName = this.webContextName;
        fineClusterNode.webServerName = this.webServerName;
        // Traits are re-added one at a time through addTrait, so the clone is pushed to the status
        // service once per trait. A node with three traits causes three pushes, and a node with
        // none causes none. The trait objects themselves are shared by reference.
        NodeTrait[] nodeTraits = getLocalTraits();
        for (NodeTrait item : nodeTraits) {
            fineClusterNode.addTrait(item);
        }
        return fineClusterNode;
    }

    @Override
    public String toString() {
        // Traits, osName, webContextName and webServerName are left out of this text.
        return "FineClusterNode {" +
                "id=" + id.get() +
                ", uuid=" + uuid.get() +
                ", name=" + name.get() +
                ", ip=" + ip.get() +
                ", port=" + httpPort.get() +
                ", state='" + state + '\'' +
                '}';
    }
}
