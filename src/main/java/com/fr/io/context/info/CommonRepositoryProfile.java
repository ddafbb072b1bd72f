package com.fr.io.context.info;

import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.io.config.RepositoryConfig;

/**
 * The profile of any kind of repository, keeping its settings (if any) in a holder.
 * <p>
 * The holder is made on first use rather than by a field initializer, because the constructors
 * of {@link RepositoryProfile} already set the config, before initializers of this class run.
 */
public class CommonRepositoryProfile<T extends RepositoryConfig> extends RepositoryProfile<T> {

    private static final long serialVersionUID = 1L;

    @Identifier("config")
    private Conf<T> config;

    public CommonRepositoryProfile() {
        holder();
    }

    public CommonRepositoryProfile(String identity, String repoName, String workRoot, boolean shared, T config) {
        super(identity, repoName, workRoot, shared, config);
        holder();
    }

    @Override
    public T getConfig() {
        return holder().get();
    }

    @Override
    public void setConfig(T config) {
        holder().set(config);
    }

    @SuppressWarnings("unchecked")
    private Conf<T> holder() {
        if (config == null) {
            config = Holders.obj(null, (Class<T>) (Class<?>) RepositoryConfig.class);
        }
        return config;
    }
}
