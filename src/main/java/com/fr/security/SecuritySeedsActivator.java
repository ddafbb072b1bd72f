/*
 * Module hook that prepares seed files and loads seeds on start, and clears the cached seeds on
 * stop.
 */
package com.fr.security;

import com.fr.module.Activator;
import com.fr.security.encryption.storage.keys.LoadSeedSecurityKey;

public class SecuritySeedsActivator extends Activator {
    @Override
    public void start() {
        // The files are created before init reads seeds.
        LoadSeedSecurityKey.getInstance().createSeedFiles();
        //初始化要读取的常规种子
        LoadSeedSecurityKey.getInstance().init();
    }

    @Override
    public void stop() {
        //去除缓存的常规种子
        LoadSeedSecurityKey.getInstance().reset();
    }
}
