/*
 * Runs the basic update. prepare rebuilds the update folder with FineUpdateUnit.makeNew, reads its
 * task attributes and loads them through the bridge's loader. Then the launch runner and the delay
 * runner run, in that order. Any Throwable is caught, and it is logged only when debug is enabled.
 */
package com.fr.update.controller;

import com.fr.log.FineLoggerFactory;
import com.fr.update.base.FineUpdateUnit;
import com.fr.update.base.UpdateTaskAttr;
import com.fr.update.bridge.BasicUpdateBridge;
import com.fr.update.runner.DelayTaskRunner;
import com.fr.update.runner.LaunchTaskRunner;

import java.io.IOException;
import java.util.List;

public class BasicUpdateController implements UpdateController {

    private LaunchTaskRunner launchTaskRunner = new LaunchTaskRunner();

    private DelayTaskRunner delayTaskRunner = new DelayTaskRunner();

    @Override
    public void start() {
        try {
            prepare();

            launchTaskRunner.run();

            delayTaskRunner.run();
        } catch (Throwable e) {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug(e.getMessage(), e);
                FineLoggerFactory.getLogger().debug("[Resource] Basic Update controller start failed");
            }
        }
    }

    private void prepare() throws IOException {
        // makeNew discards any previous update folder, so tasks always come from a fresh
        // extraction.
        List<UpdateTaskAttr> attrs = FineUpdateUnit.makeNew().read();

        BasicUpdateBridge.getInstance().getLoader().load(attrs);
    }

    @Override
    public void stop() {
        launchTaskRunner = null;
        delayTaskRunner = null;
    }

}
