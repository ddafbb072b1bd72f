/*
 * Persisted description of one repository: the factory identity, the repository name, a shared
 * flag, a map of work roots keyed by cluster node id, and a config supplied by subclasses. Reading
 * and writing the work root depend on the current node id from the cluster view and on the shared
 * flag. A profile is checked with suitable, turned into an InstalledComponent with
 * generateComponent or install, and refreshed from an installed component through update.
 */
package com.fr.io.context.info;

import com.fr.cluster.ClusterBridge;
import com.fr.common.annotations.Open;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.MapConf;
import com.fr.config.utils.UniqueKey;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.base.provider.Updatable;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.context.ResourceModuleContext;
import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@Open
public abstract class RepositoryProfile<T extends RepositoryConfig> extends UniqueKey implements Serializable, Updatable {
    @Identifier("identity")
    private Conf<String> identity = Holders.simple("");
    @Identifier("repoName")
    private Conf<String> repoName = Holders.simple("");
    @Identifier("shared")
    private Conf<Boolean> shared = Holders.simple(false);

    // key -- 集群id，value -- 工作文件夹
    @Identifier("workroots")
    private MapConf<Map<String, String>> workroots = Holders.map(new HashMap<>(), String.class, String.class);

    public RepositoryProfile() {
    }

    /**
     * Each constructor goes through init, which stores shared before setting the work root,
     * because setWorkRoot's behaviour depends on that flag.
     */
    public RepositoryProfile(String identity, String repoName, String workRoot) {
        init(identity, repoName, workRoot, false);
    }

    public RepositoryProfile(String identity, String repoName, String workRoot, T config) {
        init(identity, repoName, workRoot, false);
        setConfig(config);
    }

    public RepositoryProfile(String identity, String repoName, String workRoot, boolean shared) {
        init(identity, repoName, workRoot, shared);
    }

    public RepositoryProfile(String identity, String repoName, String workRoot, boolean shared, T config) {
        init(identity, repoName, workRoot, shared);
        setConfig(config);
    }

    private void init(String identity, String repoName, String workRoot, boolean shared) {
        this.identity.set(identity);
        this.repoName.set(repoName);
        this.shared.set(shared);

        setWorkRoot(workRoot);
    }

    public String getIdentity() {
        return identity.get();
    }

    public void setIdentity(String identity) {
        this.identity.set(identity);
    }

    public String getRepoName() {
        return repoName.get();
    }

    public void setRepoName(String name) {
        this.repoName.set(name);
    }

    /**
     * Prefers this node's entry. A shared profile falls back to whichever stored root the map
     * yields first, and a non-shared profile with no entry gives null.
     */
    public String getWorkRoot() {
        String clusterID = ClusterBridge.getView().getCurrent().getID();
        if (workroots.containsKey(clusterID)) {
            return workroots.get(clusterID);
        }
        if (isShared()) {
            Iterator<String> iterator = workroots.get().values().iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }
        return null;
    }

    /**
     * For a shared profile, every node already in the map is pointed at the new root, and then
     * this node's entry is set too. For example, with {A:/x, B:/y}, shared, a call on node C with
     * /z gives {A:/z, B:/z, C:/z}; the same call when not shared changes only C.
     */
    public void setWorkRoot(String workRoot) {
        String clusterID = ClusterBridge.getView().getCurrent().getID();
        if (isShared()) {
            for (Iterator<String> iterator = workroots.get().keySet().iterator(); iterator.hasNext(); ) {
                String cID = iterator.next();
                workroots.put(cID, workRoot);
            }
        }
        workroots.put(clusterID, workRoot);
    }

    public boolean isShared() {
        return shared.get();
    }

    public void setShared(boolean shared) {
        this.shared.set(shared);
    }

    public abstract T getConfig();

    public abstract void setConfig(T config);

    /**
     * Replaces each holder field with that holder's clone rather than keeping the original's
     * references; the config held by a subclass is not touched here.
     */
    @Override
    public RepositoryProfile<T> clone() throws CloneNotSupportedException {
        RepositoryProfile<T> profile = (RepositoryProfile<T>) super.clone();

        profile.identity = (Conf<String>) this.identity.clone();
        profile.repoName = (Conf<String>) this.repoName.clone();
        profile.shared = (Conf<Boolean>) this.shared.clone();

        profile.workroots = (MapConf<Map<String, String>>) this.workroots.clone();
        return profile;
    }

    public InstalledComponent<T> install() {
        return ResourceModuleContext.install(this);
    }

    /**
     * A non-shared profile needs a root for this node, while a shared profile needs at least one
     * root from any node.
     */
    private boolean validate() {
        if (StringUtils.isEmpty(getIdentity())) {
            return false;
        }

        if (StringUtils.isEmpty(getRepoName())) {
            return false;
        }

        if (!isShared() && StringUtils.isEmpty(getWorkRoot())) {
            return false;
        }

        // 共享不用管每一台机器的文件路径
        if (isShared() && workroots.get().isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * The identity must name a registered factory before the field checks are run.
     */
    public boolean suitable() {
        if (ResourceModuleContext.getFactory(getIdentity()) == null) {
            return false;
        }

        return validate();
    }

    /**
     * Expects an installed component for repoName, and addProfile calls this only in that case.
     * setWorkRoot runs before setShared, so whether the new root spreads to other nodes follows
     * the profile's previous shared flag.
     */
    @Override
    public final void update(String repoName) {
        InstalledComponent<? extends RepositoryConfig> component = ResourceModuleContext.getInstalledComponent(repoName);
        setWorkRoot(component.getWorkRoot());
        setShared(component.isShared());

        // The config, when present, refreshes itself for the same repository name.
        if (getConfig() != null) {
            getConfig().update(repoName);
        }
    }

    /**
     * The factory is looked up by identity and cast without a check; if none is registered, the
     * component is built with a null factory, so suitable is the check to make first.
     */
    public final InstalledComponent<T> generateComponent() {
        RepositoryFactoryProvider<T> factory =
                (RepositoryFactoryProvider<T>) ResourceModuleContext.getFactory(getIdentity());
        return new InstalledComponent<>(factory, getRepoName(), getWorkRoot(), isShared());
    }
}
