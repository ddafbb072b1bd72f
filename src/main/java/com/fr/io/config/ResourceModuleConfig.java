/*
 * Persistent configuration for the resource module. It holds the repository name (current and at
 * boot), per-node work roots, repository profiles keyed by repository name, two lists of node ids,
 * the shared and cacheable flags, and the backup strategy. Values live in config holders from
 * Holders, and the singleton is fetched from ConfigContext on first use. Work roots are keyed by
 * this cluster node's id, which is read once from the cluster view and then reused, so each node
 * reads and writes only its own entry.
 */
package com.fr.io.config;

import com.fr.cluster.ClusterBridge;
import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.MapConf;
import com.fr.config.holder.impl.ObjectMapConf;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.strategy.BackupStrategyType;
import com.fr.io.strategy.ResourceRepositoryBackupStrategy;
import com.fr.io.strategy.WarnOnlyBackupStrategy;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ResourceModuleConfig extends DefaultConfiguration implements ResourceModuleConfigProvider {

    /**
     * Fetches the instance from ConfigContext only while the field is null; later calls return the
     * cached field.
     */
    public static ResourceModuleConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ResourceModuleConfig.class);
        }

        return instance;
    }


    private static volatile ResourceModuleConfig instance;

    /**
     * Id of this cluster node, filled on the first work-root access and kept for the object's
     * lifetime.
     */
    private String currentId;

    private Conf<String> repositoryName = Holders.simple("");
    private Conf<String> repositoryNameOnboot = Holders.simple("");
    private MapConf<Map<String, String>> workRoots = Holders.map(new HashMap<>(), String.class, String.class);
    private ObjectMapConf<Map<String, RepositoryProfile>> profiles = Holders.objMap(new HashMap<>(), String.class, RepositoryProfile.class);
    private ColConf<Collection<String>> fellows = Holders.collection(new ArrayList<>(), String.class);
    private ColConf<Collection<String>> options = Holders.collection(new ArrayList<>(), String.class);
    private Conf<Boolean> sharedRepository = Holders.simple(false);
    private Conf<Boolean> cacheable = Holders.simple(false);
    private Conf<String> backupStratage = Holders.simple("");

    @Override
    public String getRepositoryName() {
        return repositoryName.get();
    }

    @Override
    public void setRepositoryName(String value) {
        repositoryName.set(value);
    }

    @Override
    public void setRepoNameOnBoot(String value) {
        repositoryNameOnboot.set(value);
    }

    @Override
    public String getRepositoryNameOnBoot() {
        return repositoryNameOnboot.get();
    }

    @Override
    public String getWorkRoot() {
        if (StringUtils.isEmpty(currentId)) {
            currentId = ClusterBridge.getView().getCurrent().getID();
        }

        // Returns null when this node has no work root stored yet.
        return workRoots.get().get(currentId);
    }

    @Override
    public void setWorkRoot(String value) {
        if (StringUtils.isEmpty(currentId)) {
            currentId = ClusterBridge.getView().getCurrent().getID();
        }

        // Overwrites only this node's entry; the work roots of other nodes are untouched.
        workRoots.put(currentId, value);
    }

    @Override
    public String[] getFellows() {
        return fellows.get().toArray(new String[0]);
    }

    /**
     * Adds the id only when it is absent, so repeated calls leave a single entry.
     */
    @Override
    public void addFellow(String id) {
        if (!fellows.get().contains(id)) {
            fellows.add(id);
        }
    }

    @Override
    public void removeFellow(String id) {
        // The id is passed straight to the holder with no presence check, unlike removeOption.
        fellows.remove(id);
    }

    @Override
    public void removeOption(String id) {
        if (options.get().contains(id)) {
            options.remove(id);
        }
    }

    @Override
    public String[] getOptions() {
        return options.get().toArray(new String[0]);
    }

    /**
     * Same duplicate rule as addFellow.
     */
    @Override
    public void addOption(String id) {
        if (!options.get().contains(id)) {
            options.add(id);
        }
    }

    @Override
    public boolean isRepoShared() {
        return sharedRepository.get();
    }

    @Override
    public void setRepoShared(boolean value) {
        this.sharedRepository.set(value);
    }

    /**
     * Builds a new array on each call; an empty map gives an empty array.
     */
    @Override
    public RepositoryProfile[] getProfiles() {
        return profiles.get().values().toArray(new RepositoryProfile[0]);
    }

    @Override
    public RepositoryProfile getProfile(String identity) {
        // The map is keyed by repository name (see addProfile), so the argument must be a
        // repository name for the lookup to hit.
        return profiles.get(identity);
    }

    /**
     * Profiles are keyed by repo name. If one already exists and its name is installed, the
     * existing one refreshes itself from the installed component for that name (keeping the roots
     * of other nodes); otherwise the new profile is stored.
     */
    @Override
    public void addProfile(RepositoryProfile profile) {
        String key = profile.getRepoName();
        RepositoryProfile existed = profiles.get(key);
        // When both a stored profile and an installed component exist, the stored object is
        // updated in place and the passed profile is discarded.
        if (existed == null || ResourceModuleContext.getInstalledComponent(key) == null) {
            profiles.put(key, profile);
        } else {
            existed.update(key);
        }
    }

    @Override
    public void removeProfile(String identity) {
        profiles.remove(identity);
    }

    @Override
    public boolean isCacheable() {
        return cacheable.get();
    }

    @Override
    public void setCacheable(boolean value) {
        this.cacheable.set(value);
    }

    @Override
    public ResourceRepositoryBackupStrategy getBackupStrategy() {
        // The stored type name is turned back into a strategy on every call; setBackupStrategy
        // keeps only the type's name, so the strategy is always rebuilt from its type alone.
        return BackupStrategyType.parse(backupStratage.get()).strategy();
    }

    @Override
    public void setBackupStrategy(ResourceRepositoryBackupStrategy value) {
        this.backupStratage.set(value.type().name());
    }

    @Override
    public void initBackupStrategy() {
        // Defaults to warn-only only when nothing is stored; an existing choice is kept and just
        // logged.
        if (StringUtils.isEmpty(backupStratage.get())) {
            backupStratage.set(WarnOnlyBackupStrategy.getInstance().type().name());
        }

        FineLoggerFactory.getLogger().info("[Resource] Init resource repository backup strategy {}.", backupStratage.get());
    }
}
