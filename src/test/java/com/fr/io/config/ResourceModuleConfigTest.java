package com.fr.io.config;

import com.fr.io.ResourceRepositoryActivator;
import com.fr.io.context.info.ProfileFactory;
import com.fr.io.context.manager.ResourceModuleManager;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.workspace.TemporaryHome;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A profile added again under its name replaces the stored one's root, whether or not that name
 * is installed.
 */
public class ResourceModuleConfigTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Test
    public void profileAddedAgainTakesTheNewRoot() throws Exception {
        final ResourceModuleConfig config = ResourceModuleConfig.getInstance();
        final String first = home.newFolder("first").getAbsolutePath();
        final String second = home.newFolder("second").getAbsolutePath();
        ResourceRepositoryActivator activator = new ResourceRepositoryActivator();
        activator.start();
        try {
            addProfile(config, "LOOSE", first);
            addProfile(config, "LOOSE", second);
            assertEquals(second, config.getProfile("LOOSE").getWorkRoot());

            ProfileFactory.create("FileSystem", "TWICE", first).install();
            ProfileFactory.create("FileSystem", "TWICE", second).install();
            assertEquals(second, config.getProfile("TWICE").getWorkRoot());
        } finally {
            ResourceModuleManager.getInstance().uninstall("TWICE");
            ResourceModuleManager.getInstance().uninstall("LOOSE");
            activator.stop();
        }
    }

    private static void addProfile(final ResourceModuleConfig config, final String name, final String root) {
        Configurations.update(new WorkerAdaptor(ResourceModuleConfig.class) {
            @Override
            public void run() {
                config.addProfile(ProfileFactory.create("FileSystem", name, root));
            }
        });
    }
}
