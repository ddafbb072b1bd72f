/*
 * Stores a single persisted boolean setting, allowRecordFitInfo, which defaults to true until it
 * is changed. getInstance fetches the shared instance from ConfigContext on its first call and
 * caches it in a static field.
 */
package com.fr.analysis.cloud;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

public class FineFocusPointConfig  extends DefaultConfiguration {
    private static FineFocusPointConfig focusPointConfig = null;

    public static FineFocusPointConfig getInstance() {
        if (focusPointConfig == null) {
            focusPointConfig = ConfigContext.getConfigInstance(FineFocusPointConfig.class);
        }
        return focusPointConfig;
    }

    /**
     * The identifier string is the key this setting is stored under, so renaming it detaches the
     * setting from values saved earlier.
     */
    @Identifier("allowRecordFitInfo")
    private Conf<Boolean> allowRecordFitInfo = Holders.simple(true);

    public boolean isAllowRecordFitInfo() {
        return allowRecordFitInfo.get();
    }

    public void setAllowRecordFitInfo(boolean allowRecordFitInfo) {
        this.allowRecordFitInfo.set(allowRecordFitInfo);
    }
}
