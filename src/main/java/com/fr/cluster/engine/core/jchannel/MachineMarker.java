/*
 * Gives this JVM a node identity and uses it as the JGroups address type. Each instance is an
 * ExtendedUUID with random bytes plus the node ID stored under MACHINE_CODE, and it prints as that
 * ID. The primary ID comes from the id property of config/cluster.properties in the work resource,
 * or from a random UUID when that is missing. A distinct random backup ID is also made at class
 * load, and enableBackupID switches currentID to it for all later calls and markers.
 */
package com.fr.cluster.engine.core.jchannel;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import org.jgroups.util.ExtendedUUID;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class MachineMarker extends ExtendedUUID {

    private static final long serialVersionUID = -6149980432288378036L;

    public static final String MACHINE_CODE = "MACHINE_CODE";

    /**
     * ID must be initialised before BACKUP_ID, which is compared against it. The two property-name
     * constants used by getConfigID are compile-time constants, so declaring them later does not
     * matter.
     */
    private static final String ID = getNodeID();

    private static final String BACKUP_ID = createBackupID();

    private static boolean backupIdEnabled = false; // 默认使用主ID

    private static final String MACHINE_NAME = getMachineName();

    private static final String CLUSTER_PROPERTIES = "cluster.properties";

    private static final String PROPERTIES_ATTRIBUTE_ID = "id";

    private static String getMachineName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return "";
    }

    public MachineMarker() {
        this(MachineMarker.currentID());
    }

    /**
     * A blank code falls back to the primary ID, not the backup one.
     */
    private MachineMarker(String machineCode) {
        super(generateRandomBytes());
        if (StringUtils.isBlank(machineCode)) {
            machineCode = MachineMarker.ID;
        }
        super.put(MACHINE_CODE, machineCode.getBytes());
    }

    public static String currentID() {
        if (backupIdEnabled) {
            return BACKUP_ID;
        } else {
            return ID;
        }
    }

    public static String currentName() {
        return MACHINE_NAME;
    }

    public static void enableBackupID() {
        backupIdEnabled = true;
    }

    /**
     * Without a configured id, the random fallback changes on every start of the JVM.
     */
    private static String getNodeID() {
        String id = null;
        try {
            id = getConfigID();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        if (StringUtils.isBlank(id)) {
            FineLoggerFactory.getLogger().info("[Cluster] MachineMarker config node id is null. Start to random UUID!");
            id = randomUUID().toString();
        }
        FineLoggerFactory.getLogger().info("[Cluster] MachineMarker get node id {}", id);
        return id;
    }

    private static String createBackupID() {
        String id = randomUUID().toString();
        if (!id.equals(ID)) {
            FineLoggerFactory.getLogger().info("[Cluster] MachineMarker create backup node id {}", id);
            return id;
        }
        // Retries until the random ID differs from the primary ID.
        return createBackupID();
    }

    private static String getConfigID() throws Exception {
        String id = "";
        String propertyFile = StableUtils.pathJoin("config", CLUSTER_PROPERTIES);
        byte[] fileBytes = WorkContext.getWorkResource().readFully(propertyFile);
        if (!ArrayUtils.isEmpty(fileBytes)) {
            ByteArrayInputStream stream = new ByteArrayInputStream(fileBytes);
            Properties config = new Properties();
            config.load(stream);

            id = config.getProperty(PROPERTIES_ATTRIBUTE_ID);
        }

        return id;
    }

    @Override
    public String toString() {
        // Prints the stored machine code rather than the UUID, so logs and views show node IDs.
        return new String(super.get(MACHINE_CODE));
    }
}
