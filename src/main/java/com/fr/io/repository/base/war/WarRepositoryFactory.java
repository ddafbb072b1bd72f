package com.fr.io.repository.base.war;

import com.fr.io.base.provider.impl.SimpleRepositoryFactory;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.repository.ResourceRepository;

import javax.servlet.ServletContext;

/**
 * Makes read-only repositories over the files of a deployed web application, read through its
 * servlet context; identity "WAR".
 */
public class WarRepositoryFactory extends SimpleRepositoryFactory<RepositoryConfig> {

    private static final long serialVersionUID = 1L;

    private final transient ServletContext context;

    public WarRepositoryFactory(ServletContext context) {
        super(WarResourceRepository.IDENTITY);
        this.context = context;
    }

    /**
     * @param workRoot a folder of the web application, such as "/WEB-INF"
     */
    @Override
    public ResourceRepository produce(String repoName, String workRoot) {
        return new WarResourceRepository(repoName, workRoot, context);
    }
}
