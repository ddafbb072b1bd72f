package com.fr.io.strategy;

import com.fr.io.ResourceRepositoryActivator;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.ProfileFactory;
import com.fr.io.context.info.RepositoryApplyPolicy;
import com.fr.io.context.manager.ResourceModuleManager;
import com.fr.workspace.TemporaryHome;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The third failure of the repository in service switches to its backup.
 */
public class SwitchRepositoryBackupStrategyTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Test
    public void thirdFailureSwitchesToTheBackup() throws Exception {
        ResourceRepositoryActivator activator = new ResourceRepositoryActivator();
        activator.start();
        try {
            ProfileFactory.create("FileSystem", "MAIN", home.newFolder("main").getAbsolutePath()).install();
            ProfileFactory.create("FileSystem", "MAIN_BACKUP", home.newFolder("backup").getAbsolutePath()).install();
            ResourceModuleContext.apply("MAIN", RepositoryApplyPolicy.EXCLUSIVE);
            ResourceRepositoryBackupStrategy strategy = SwitchRepositoryBackupStrategy.getInstance();
            strategy.reset();

            strategy.handleBackup();
            strategy.handleBackup();
            assertEquals("MAIN", ResourceModuleContext.getRealCurrentRepo().getRepoName());
            strategy.handleBackup();
            assertEquals("MAIN_BACKUP", ResourceModuleContext.getRealCurrentRepo().getRepoName());
        } finally {
            ResourceModuleContext.apply("LOCAL_ENV", RepositoryApplyPolicy.EXCLUSIVE);
            ResourceModuleManager.getInstance().discard("MAIN");
            ResourceModuleManager.getInstance().discard("MAIN_BACKUP");
            ResourceModuleManager.getInstance().uninstall("MAIN");
            ResourceModuleManager.getInstance().uninstall("MAIN_BACKUP");
            activator.stop();
        }
    }
}
