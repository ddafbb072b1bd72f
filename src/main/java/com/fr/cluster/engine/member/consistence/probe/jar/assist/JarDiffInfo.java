package com.fr.cluster.engine.member.consistence.probe.jar.assist;

/**
 * The nodes of the last jar difference found, for the reminder.
 */
public class JarDiffInfo {

    private static final JarDiffInfo INSTANCE = new JarDiffInfo();

    private volatile String refNode;

    private volatile String matterNode;

    private JarDiffInfo() {
    }

    public static JarDiffInfo getInstance() {
        return INSTANCE;
    }

    public String getRefNode() {
        return refNode;
    }

    public void setRefNode(String refNode) {
        this.refNode = refNode;
    }

    public String getMatterNode() {
        return matterNode;
    }

    public void setMatterNode(String matterNode) {
        this.matterNode = matterNode;
    }
}
