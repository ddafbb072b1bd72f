/*
 * Maps between JGroups member addresses and cluster nodes, and derives cluster-wide values from
 * the configured database. Nodes are matched to addresses by comparing a node ID with the
 * "MACHINE_CODE" entry carried in each ExtendedUUID. The cluster identifier and the random
 * multicast address parts are all seeded from the database URL (plus schema), so nodes sharing one
 * database compute the same values. Local host addresses are listed with loopback removed and
 * filtered to a single IP family.
 */
package com.fr.cluster.engine.base;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterMergeSubView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.member.view.FineClusterMergeSubView;
import com.fr.log.FineLoggerFactory;
import com.fr.properties.finedb.FineDBProperties;
import com.fr.stable.AssistUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import org.jgroups.Address;
import org.jgroups.View;
import org.jgroups.util.ExtendedUUID;
import org.jgroups.util.Util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class ClusterEngineUtils {

    private static final String LOCAL_HOST_IPV4 = "127.0.0.1";
    private static final String LOCAL_HOST_IPV6 = "0:0:0:0:0:0:0:1";
    private static final String URL_SEPARATOR = "/";
    private static final char NETWORK_INTERFACE_SIGN = '%';

    /**
     * Returns null without searching when the node is null; otherwise delegates to the ID-based
     * lookup.
     */
    public static Address transformAddress(ClusterNode node, List<Address> addresses) {
        if (node == null) {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Cluster] Convert null node to null addr.");
            }
            return null;
        }
        String nodeID = node.getID();
        return transformAddress(nodeID, addresses);
    }

    /**
     * Linear search over the list; the first address whose machine code equals the ID wins, and a
     * miss is logged as an error and yields null.
     */
    public static Address transformAddress(String nodeID, List<Address> addresses) {
        for (Address a : addresses) {
            if (AssistUtils.equals(nodeID, getIdFromAddress(a))) {
                return a;
            }
        }
        FineLoggerFactory.getLogger().error("[Cluster] Cluster member {} not found.", nodeID);
        return null;
    }

    public static ClusterNode transformAddress(Address address) {
        return ClusterBridge.getView().getNodeById(getIdFromAddress(address));
    }

    /**
     * A null member list gives an empty list rather than null.
     */
    public static List<ClusterNode> translateMembers(List<Address> members) {
        List<ClusterNode> translated = new ArrayList<ClusterNode>();
        if (members != null) {
            for (Address a : members) {
                translated.add(transformAddress(a));
            }
        }
        return translated;
    }

    public static List<ClusterMergeSubView> translateMergeSubView(List<View> mergeSubViews) {
        List<ClusterMergeSubView> translated = new ArrayList<ClusterMergeSubView>();
        if (mergeSubViews != null) {
            for (View v : mergeSubViews) {
                translated.add(new FineClusterMergeSubView(
                        transformAddress(v.getCreator()), translateMembers(v.getMembers())));
            }
        }
        return translated;
    }

    /**
     * Random with a fixed seed is deterministic, so every node with the same database identifier
     * gets the same non-negative number in [0, Integer.MAX_VALUE).
     */
    public static String getClusterIdentifier() {
        String id = getDBIdentifier();
        Random r = new Random(id.hashCode());
        return String.valueOf(r.nextInt(Integer.MAX_VALUE));
    }

    /**
     * With schema "s" and URL "jdbc:x", the result is "jdbc:x/s"; a blank schema leaves just the
     * URL.
     */
    private static String getDBIdentifier() {
        String dbURL = FineDBProperties.getInstance().get().getUrl();
        String dbSchema = FineDBProperties.getInstance().get().getProperties().getProperty("hibernate.default_schema");
        return StringUtils.isBlank(dbSchema) ? dbURL : (dbURL + URL_SEPARATOR + dbSchema);
    }

    public static String getIdFromAddress(Address address) {
        // The assert only runs with assertions enabled; otherwise a non-ExtendedUUID fails at the
        // cast with ClassCastException.
        assert address instanceof ExtendedUUID;
        return new String(((ExtendedUUID) address).get("MACHINE_CODE"), StandardCharsets.UTF_8);
    }

    public static List<String> getAllAddresses() {
        boolean preferIPv6Addresses = Boolean.parseBoolean(System.getProperty("java.net.preferIPv6Addresses"));
        Collection<InetAddress> addresses = Util.getAllAvailableAddresses();
        List<String> result = new ArrayList<String>();
        for (InetAddress addr : addresses) {
            // Skips the IPv4 loopback by exact match and the IPv6 loopback by substring, since
            // IPv6 strings may carry a "%scope" suffix.
            if (AssistUtils.equals(LOCAL_HOST_IPV4, addr.getHostAddress())
                    || (addr.getHostAddress() != null && addr.getHostAddress().contains(LOCAL_HOST_IPV6))) {
                continue;
            }
            // Only one family is returned: IPv6 when java.net.preferIPv6Addresses is "true", IPv4
            // otherwise.
            if (preferIPv6Addresses && addr instanceof Inet6Address) {
                result.add(processScopeId(addr.getHostAddress()));
            }

            if (!preferIPv6Addresses && addr instanceof Inet4Address) {
                result.add(addr.getHostAddress());
            }
        }
        return result;
    }

    /**
     * Draws four octets from the shared seeded generator; the first lies in 224..237, inside the
     * IPv4 multicast range. Because the generator is shared, the values depend on how many draws
     * were made before this call.
     */
    static String uniqueLocalMultiCastAddress() {
        return StableUtils.join(new String[] {
            String.valueOf(RandomAddrPart.getInstance().randomPartInt(224, 238)),
            String.valueOf(RandomAddrPart.getInstance().randomPartInt(1, 254)),
            String.valueOf(RandomAddrPart.getInstance().randomPartInt(2, 254)),
            String.valueOf(RandomAddrPart.getInstance().randomPartInt(1, 254))
        }, ".");
    }

    /**
     * Fixed 224.0.1 prefix with one seeded draw (1..253) for the last octet.
     */
    static String uniqueGlobalMultiCastAddress() {
        return StableUtils.join(new String[] {
                "224", "0", "1",
                String.valueOf(RandomAddrPart.getInstance().randomPartInt(1, 254))
        }, ".");
    }

    /**
     * Drops the interface scope, e.g. "fe80::1%eth0" becomes "fe80::1"; empty input gives the
     * empty string.
     */
    public static String processScopeId(String originalAddress) {
        if (StringUtils.isEmpty(originalAddress)) {
            return StringUtils.EMPTY;
        } else {
            int ind = originalAddress.indexOf(NETWORK_INTERFACE_SIGN);
            if (ind != -1) {
                return originalAddress.substring(0, ind);
            } else {
                return originalAddress;
            }
        }
    }

    /**
     * To make address with prefix to be same in the cluster.
     */
    static class RandomAddrPart {

        /**
         * Built once at class load; construction fails with a RuntimeException when no database
         * identifier is available.
         */
        static final RandomAddrPart instance;

        static {
            String dbIdentifier = getDBIdentifier();
            if (StringUtils.isEmpty(dbIdentifier)) {
                throw new RuntimeException("[Cluster] No database url configured.");
            }
            instance = new RandomAddrPart(dbIdentifier);
        }

        static RandomAddrPart getInstance() {
            return instance;
        }

        Random random;

        private RandomAddrPart(String dbIdentifier) {
            random = new Random();
            // Seeding from the identifier's hash makes every node with the same database draw the
            // same sequence, provided the calls happen in the same order.
            random.setSeed(AssistUtils.hashCode(dbIdentifier));
        }

        /**
         * Result lies in [lowerBound, upperBound): for (1, 254) it is 1..253. Equal bounds return
         * the bound without consuming a random value.
         */
        int randomPartInt(int lowerBound, int upperBound) {
            if (lowerBound == upperBound) {
                return lowerBound;
            }

            if (lowerBound > upperBound) {
                throw new UnsupportedOperationException("[Cluster] Bad bound.");
            }

            return lowerBound + random.nextInt(upperBound - lowerBound);
        }
    }
}
