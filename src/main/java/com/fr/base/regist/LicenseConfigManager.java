package com.fr.base.regist;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Where the licence is kept: as a file under the workspace's resources folder (the default), or
 * elsewhere.
 */
public class LicenseConfigManager extends DefaultConfiguration {

    private static volatile LicenseConfigManager instance;

    @Identifier("useFile")
    private Conf<Boolean> useFile = Holders.simple(true);

    public static LicenseConfigManager getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(LicenseConfigManager.class);
        }
        return instance;
    }

    public boolean isUseFile() {
        return useFile.get();
    }
}
