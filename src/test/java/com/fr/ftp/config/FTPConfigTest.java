package com.fr.ftp.config;

import com.fr.io.ResourceRepositoryActivator;
import com.fr.io.context.info.CommonRepositoryProfile;
import com.fr.io.context.manager.ResourceModuleManager;
import com.fr.workspace.TemporaryHome;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * FTP settings taken from the installed repository.
 */
public class FTPConfigTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Test
    public void updateTakesTheInstalledTimeouts() {
        ResourceRepositoryActivator activator = new ResourceRepositoryActivator();
        activator.start();
        try {
            FTPConfig installed = new FTPConfig();
            installed.setSoTimeout(1234);
            installed.setDataTimeout(5678);
            installed.setConnectTimeout(910);
            new CommonRepositoryProfile<FTPConfig>("FTP", "TIMED", "/", false, installed).install();

            FTPConfig config = new FTPConfig();
            config.update("TIMED");
            assertEquals(1234, config.getSoTimeout());
            assertEquals(5678, config.getDataTimeout());
            assertEquals(910, config.getConnectTimeout());
        } finally {
            ResourceModuleManager.getInstance().uninstall("TIMED");
            activator.stop();
        }
    }
}
