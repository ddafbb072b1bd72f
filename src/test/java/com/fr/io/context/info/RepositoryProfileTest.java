package com.fr.io.context.info;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.io.ResourceRepositoryActivator;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.config.ResourceModuleConfig;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.manager.ResourceModuleManager;
import com.fr.workspace.TemporaryHome;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * A profile made with settings keeps them: they are installed with it and stored with it.
 */
public class RepositoryProfileTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Test
    public void settingsGivenToTheProfileAreInstalledAndStored() throws Exception {
        ResourceRepositoryActivator activator = new ResourceRepositoryActivator();
        activator.start();
        try {
            Settings settings = new Settings();
            settings.host.set("files");
            new CommonRepositoryProfile<Settings>("FileSystem", "WITH_SETTINGS", home.newFolder("r").getAbsolutePath(), false, settings).install();

            assertSame(settings, ResourceModuleContext.getRepoConfig("FileSystem", "WITH_SETTINGS"));
            assertEquals("files", ((Settings) ResourceModuleConfig.getInstance().getProfile("WITH_SETTINGS").getConfig()).host.get());
        } finally {
            ResourceModuleManager.getInstance().uninstall("WITH_SETTINGS");
            activator.stop();
        }
    }

    private static class Settings extends RepositoryConfig {
        private Conf<String> host = Holders.simple("");

        @Override
        public void update(String repoName) {
        }
    }
}
