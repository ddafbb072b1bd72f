package com.fr.io.repository.base.multi;

import com.fr.io.repository.FellowRepository;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.BaseResourceRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A repository made of a main repository and fellows attached to it. It is served under the
 * main repository's name, identity and root.
 */
public abstract class MultiResourceRepository extends BaseResourceRepository {

    private final ResourceRepository main;
    private final List<FellowRepository> fellows = new CopyOnWriteArrayList<FellowRepository>();

    protected MultiResourceRepository(ResourceRepository main) {
        super(main.getRepoName());
        this.main = main;
    }

    /**
     * Attaches the fellow after those already attached, in place of one of the same name.
     */
    public void attach(FellowRepository fellow) {
        detach(fellow.getRepoName());
        fellows.add(fellow);
    }

    public void detach(String repoName) {
        for (FellowRepository fellow : fellows) {
            if (fellow.getRepoName().equals(repoName)) {
                fellows.remove(fellow);
            }
        }
    }

    /**
     * The names of the fellows, in the order they were attached.
     */
    public Collection<String> getFellows() {
        List<String> names = new ArrayList<String>();
        for (FellowRepository fellow : fellows) {
            names.add(fellow.getRepoName());
        }
        return names;
    }

    protected ResourceRepository getMain() {
        return main;
    }

    protected List<FellowRepository> getFellowRepositories() {
        return fellows;
    }

    @Override
    public String getRepoName() {
        return main.getRepoName();
    }

    @Override
    public String getIdentity() {
        return main.getIdentity();
    }

    @Override
    public String getWorkRoot() {
        return main.getWorkRoot();
    }

    @Override
    public boolean isAccurateDiskSize() {
        return main.isAccurateDiskSize();
    }
}
