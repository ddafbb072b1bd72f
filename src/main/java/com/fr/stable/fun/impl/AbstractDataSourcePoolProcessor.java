/*
 * Gives processors a base that reports API level 2 and layer index -1. The named-dataset load
 * ignores the name, so subclasses supply only the two-argument load, getLoadedDataModel and clear.
 */
package com.fr.stable.fun.impl;

import com.fr.script.Calculator;
import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.stable.fun.mark.API;

@API(
        level = 2
)
public abstract class AbstractDataSourcePoolProcessor implements DataSourcePoolProcessor {
    public static final int CURRENT_LEVEL = 2;

    public AbstractDataSourcePoolProcessor() {
    }

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    /**
     * dataSetName is dropped, so a call with ("a", true, "ds") loads exactly as (calc, true) does.
     */
    @Override
    public void parallelLoad(Calculator calculator, boolean asyn, String dataSetName) {
        this.parallelLoad(calculator, asyn);
    }
}
