package com.fr.privilege;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.stable.StringUtils;

/**
 * The stored privilege settings: the root manager's account.
 */
public class PrivilegeConfig extends DefaultConfiguration {

    private static volatile PrivilegeConfig config = null;

    @Identifier("rootManagerName")
    private Conf<String> rootManagerName = Holders.simple(StringUtils.EMPTY);

    public static PrivilegeConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(PrivilegeConfig.class);
        }
        return config;
    }

    public String getRootManagerName() {
        return rootManagerName.get();
    }
}
