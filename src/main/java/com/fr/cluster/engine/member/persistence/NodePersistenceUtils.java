/*
 * Keeps the current node's identity in config/cluster.properties and gathers the traits a node
 * advertises. createNodeFromProperties rebuilds a node only when the stored uuid matches this
 * machine's GeneralUtils.getUUID(), so a file carried over from another machine yields null.
 * persistNodeToProperties writes the five identity fields back. findCurrentNodeName tries, in
 * turn, the properties file, the database's current node, a database node on a local address and
 * the detector port, and finally MachineMarker. collectTraits bundles jar digests from lib, the
 * machine UUID, the local addresses and the start time.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.PortDetectorService;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.traits.AddressTrait;
import com.fr.cluster.engine.member.traits.LibJarTrait;
import com.fr.cluster.engine.member.traits.MachineUUIDTrait;
import com.fr.cluster.engine.member.traits.StartTimeTrait;
import com.fr.general.GeneralUtils;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;
import com.fr.workspace.resource.WorkResourceOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NodePersistenceUtils {

    /**
     * Used when the file has no port key and when a node's port is 0.
     */
    static final int DEFAULT_PORT = 58312;

    private static final String PROP_ID_KEY = "id";
    private static final String PROP_PORT_KEY = "port";
    private static final String PROP_UUID_KEY = "uuid";
    private static final String PROP_NAME_KEY = "name";
    private static final String PROP_IP_KEY = "ip";
    private static final String JAR_SUFFIX = ".jar";
    private static final String PROPERTIES_TIPS = "Properties of current node, please make sure these properties are correct!";
    private static final String DEFAULT_PORT_STR = String.valueOf(DEFAULT_PORT);
    private static final String PROPERTIES_PATH = StableUtils.pathJoin("config", "cluster.properties");

    /**
     * Opens and parses the file again on every call. A missing file (null stream), a missing key
     * or an IOException all return defaultValue.
     */
    private static String readClusterProperties(String key, String defaultValue) {
        InputStream inputStream = null;
        try {
            inputStream = ResourceIOUtils.read(PROPERTIES_PATH);
            if (inputStream == null) {
                return defaultValue;
            }
            Properties properties = new Properties();
            properties.load(inputStream);
            if (!properties.containsKey(key)) {
                return defaultValue;
            }
            return properties.getProperty(key);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return defaultValue;
    }

    /**
     * Each call reads the whole file, sets one key and rewrites the whole file with the tips
     * header, so persistNodeToProperties rewrites it five times.
     */
    private static void writeClusterProperties(String key, String value) {
        OutputStream outputStream = null;
        try {
            // The assert only runs with assertions enabled. Without it, a null value makes
            // Properties.setProperty throw a NullPointerException, which the IOException catch
            // does not handle.
            assert null != value;
            InputStream inputStream = ResourceIOUtils.read(PROPERTIES_PATH);
            Properties properties = new Properties();
            properties.load(inputStream);
            properties.setProperty(key, value);
            outputStream = new WorkResourceOutputStream(PROPERTIES_PATH);
            properties.store(outputStream, PROPERTIES_TIPS);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 校验配置文件中的uuid是否与本机一致
     *
     * @return true代表不需要重走创建节点流程，直接用
     */
    private static boolean validateClusterProperties() {
        if (!ResourceIOUtils.exist(PROPERTIES_PATH)) {
            // A missing file is created empty and treated as a mismatch, so
            // createNodeFromProperties returns null.
            ResourceIOUtils.createFile(PROPERTIES_PATH);
            return false;
        }
        return readClusterProperties(PROP_UUID_KEY, StringUtils.EMPTY).equals(GeneralUtils.getUUID());
    }

    static FineClusterNode createNodeFromProperties() {
        // Callers must handle null when the uuid check fails. A non-numeric port value makes
        // Integer.parseInt throw NumberFormatException, which is not caught here. For example,
        // port=8080 gives 8080, and no port key gives 58312.
        if (validateClusterProperties()) {
            String id = readClusterProperties(PROP_ID_KEY, StringUtils.EMPTY);
            String uuid = readClusterProperties(PROP_UUID_KEY, StringUtils.EMPTY);
            String name = readClusterProperties(PROP_NAME_KEY, StringUtils.EMPTY);
            String ip = readClusterProperties(PROP_IP_KEY, StringUtils.EMPTY);
            FineClusterNode node = FineClusterNode.build(id, name, Integer.parseInt(readClusterProperties(PROP_PORT_KEY, DEFAULT_PORT_STR)), ClusterNodeState.NotStarted);
            node.setIP(ip);
            // Replaces the machine UUID that build stamped with the stored one, which validation
            // has already shown to be equal.
            node.setUuid(uuid);

            return node;
        }
        return null;
    }

    public static String findCurrentNodeName() {
        String localName = readClusterProperties(PROP_NAME_KEY, StringUtils.EMPTY);
        if (StringUtils.isNotEmpty(localName)) {
            return localName;
        }
        FineClusterNode current = (FineClusterNode) ClusterDBPersistence.getInstance().getCurrent();
        // The null check covers a database that has no current node.
        if (current != null && StringUtils.isNotEmpty(current.getName())) {
            return current.getName();
        }
        ClusterNode[] nodes = ClusterDBPersistence.getInstance().getAll();
        for (ClusterNode clusterNode : nodes) {
            FineClusterNode node = (FineClusterNode) clusterNode;
            // Only a node that sits on one of this machine's addresses and uses the detector port
            // is accepted.
            if (isIPPortIdentical(node) && StringUtils.isNotEmpty(node.getName())) {
                return node.getName();
            }
        }
        return MachineMarker.currentName();
    }

    private static boolean isIPPortIdentical(FineClusterNode node) {
        int localPort = PortDetectorService.getDetectorPort();
        // This is always false when the detector port equals DEFAULT_PORT. For example, with
        // detector port 58312 no node matches. With 8080, a node whose IP is local and whose port
        // is 8080 matches.
        return ClusterEngineUtils.getAllAddresses().contains(node.getIP()) && localPort != DEFAULT_PORT && node.getHttpPort() == localPort;
    }

    static void persistNodeToProperties(FineClusterNode fineClusterNode) {
        writeClusterProperties(PROP_ID_KEY, fineClusterNode.getID());
        writeClusterProperties(PROP_UUID_KEY, fineClusterNode.getUuid());
        writeClusterProperties(PROP_NAME_KEY, fineClusterNode.getName());
        writeClusterProperties(PROP_IP_KEY, fineClusterNode.getIP());
        // A port of 0 is stored as 58312.
        writeClusterProperties(PROP_PORT_KEY, fineClusterNode.getHttpPort() == 0 ? DEFAULT_PORT_STR : String.valueOf(fineClusterNode.getHttpPort()));
    }

    static NodeTrait[] collectTraits() {
        // The start time is read at call time, so each call produces a new value.
        return new NodeTrait[]{new LibJarTrait(getAllJarMD5()), new MachineUUIDTrait(GeneralUtils.getUUID())
                , new AddressTrait(ClusterEngineUtils.getAllAddresses()), new StartTimeTrait(System.currentTimeMillis())};
    }

    private static Map<String, String> getAllJarMD5() {
        return collectJarMd5("lib");
    }

    /**
     * Not recursive: only entries directly under the path whose names end in .jar are hashed. Keys
     * are bare file names, and entries with an empty digest are left out.
     */
    private static Map<String, String> collectJarMd5(String path) {
        Map<String, String> result = new HashMap<String, String>();
        FineFileEntry[] fineFileEntries = ResourceIOUtils.listEntry(path);
        for (FineFileEntry fineFileEntry : fineFileEntries) {
            if (!fineFileEntry.isDirectory()
                    && fineFileEntry.getName().endsWith(JAR_SUFFIX)) {
                String filePath = StableUtils.pathJoin(path, fineFileEntry.getName());
                String md5 = calculateMD5(filePath);
                if (StringUtils.isNotEmpty(md5)) {
                    result.put(fineFileEntry.getName(), md5);
                }
            }
        }
        return result;
    }

    private static String calculateMD5(String filePath) {
        InputStream inputStream = ResourceIOUtils.read(filePath);
        try {
            // The digest is written as Arrays.toString of the MD5 bytes, a bracketed list of
            // signed decimal values rather than hex. An unreadable file gives an empty string,
            // which collectJarMd5 skips.
            return null == inputStream ? "" : Arrays.toString(DigestUtils.md5(inputStream));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            ResourceIOUtils.close(inputStream);
        }
        return "";
    }
}
