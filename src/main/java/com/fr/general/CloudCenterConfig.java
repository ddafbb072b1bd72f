/*
 * Holds a single boolean "online" setting in the configuration framework, defaulting to true, and
 * reaches it through a lazily fetched shared instance. Setting the value updates the held value
 * and then mirrors it into a properties file under the JVM temporary directory. Failures to write
 * that file are only logged at debug level or dropped. Listeners added through register receive
 * change callbacks and accept only changes to this class before calling changeOnline.
 */
package com.fr.general;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.ConfigChangeListener;
import com.fr.config.holder.factory.Holders;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CommonUtils;
import com.fr.stable.StableUtils;
import com.fr.transaction.ValidateProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.AccessController;
import java.util.Properties;

import sun.security.action.GetPropertyAction;

public class CloudCenterConfig extends DefaultConfiguration {

    public static final String CLOUD_CENTER_TMP_DIR = "cloudcenter";
    public static final String CLOUD_CENTER_TMP_FILE = "cloudcenter.properties";

    @Identifier("online")
    private final Conf<Boolean> online = Holders.simple(true);

    private static volatile CloudCenterConfig config = null;

    /**
     * Fetches the instance from ConfigContext on first use and caches it in the volatile field, so
     * later calls skip the lookup.
     */
    public static CloudCenterConfig getInstance() {
        if (null == config) {
            config = ConfigContext.getConfigInstance(CloudCenterConfig.class);
        }

        return config;
    }

    public static void register(Listener listener) {
        ValidateProxy.getInstance().getValidateManager().registerListener(listener);
    }

    public boolean isOnline() {
        return online.get();
    }

    public void setOnline(boolean online) {
        this.online.set(online);
        // The file is written after the held value is set, so it reflects the latest call.
        storeConfig(online);
    }

    /**
     * Subclasses supply changeOnline; change() forwards to it, and accept limits interest to
     * CloudCenterConfig.
     */
    abstract static class Listener implements ConfigChangeListener {
        @Override
        public boolean accept(Class<? extends Configuration> valueClass) {
            return CloudCenterConfig.class.equals(valueClass);
        }

        @Override
        public void change() {
            changeOnline();
        }

        public abstract void changeOnline();

    }

    private File findTempFile() {
        // The tmpdir property is read inside doPrivileged, giving a path such as
        // <tmpdir>/cloudcenter/cloudcenter.properties.
        File loc = new File(AccessController.doPrivileged(new GetPropertyAction("java.io.tmpdir")));
        return new File(StableUtils.pathJoin(loc.getAbsolutePath(), CLOUD_CENTER_TMP_DIR, CLOUD_CENTER_TMP_FILE));
    }

    private void storeConfig(boolean status) {
        FineLoggerFactory.getLogger().debug(status ? "Fanruan service is online now" : "Fanruan service is offline now");
        final File tmpFile = findTempFile();
        try {
            CommonUtils.makeSureFileExist(tmpFile);
            // FileOutputStream truncates any existing file, so only the newest status is kept.
            try (OutputStream os = new FileOutputStream(tmpFile)) {
                Properties p = new Properties();
                p.setProperty("online", String.valueOf(status));
                // With a null comment, store writes its timestamp line followed by online=true or
                // online=false.
                p.store(os, null);
            } catch (IOException e) {
                FineLoggerFactory.getLogger().debug("Error to create cloudcenter.properties file.");
            }
        } catch (IOException e) {
        }
    }


}
