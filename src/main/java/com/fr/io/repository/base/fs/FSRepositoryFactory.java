package com.fr.io.repository.base.fs;

import com.fr.io.base.provider.impl.SimpleRepositoryFactory;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.repository.ResourceRepository;

/**
 * Makes repositories over folders of this machine's file system; identity "FileSystem".
 */
public class FSRepositoryFactory extends SimpleRepositoryFactory<RepositoryConfig> {

    private static final long serialVersionUID = 1L;

    private static final FSRepositoryFactory INSTANCE = new FSRepositoryFactory();

    private FSRepositoryFactory() {
        super("FileSystem");
    }

    public static FSRepositoryFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public ResourceRepository produce(String repoName, String workRoot) {
        return new FileSystemRepository(repoName, workRoot);
    }
}
