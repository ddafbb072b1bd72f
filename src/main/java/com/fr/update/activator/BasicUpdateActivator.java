/*
 * Module activator for the basic resource update. prepare registers a default source path, the
 * default controller and the Default task factory on the bridge. start then adds every registered
 * source path to UpdateSourceManager and calls basicUpdateStart. The default path reaches start
 * only if prepare ran first.
 */
package com.fr.update.activator;

import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.update.ResourceUpdateManager;
import com.fr.update.base.DefaultSourcePath;
import com.fr.update.base.UpdateSourceKey;
import com.fr.update.base.UpdateSourceManager;
import com.fr.update.base.UpdateSourcePath;
import com.fr.update.base.UpdateTaskTypes;
import com.fr.update.bridge.BasicUpdateBridge;
import com.fr.update.controller.BasicUpdateController;
import com.fr.update.factory.DefaultTaskFactory;

public class BasicUpdateActivator extends Activator implements Prepare {

    @Override
    public void start() {
        // 在模块中的配置路径
        for (UpdateSourcePath sourcePath : findMutable(UpdateSourceKey.PATH)) {
            UpdateSourceManager.getInstance().add(sourcePath);
        }

        // 更新
        ResourceUpdateManager.basicUpdateStart();
    }

    @Override
    public void stop() {
    }

    @Override
    public void prepare() {
        // Stored as an array under PATH so that start's findMutable loop picks it up together with
        // paths registered elsewhere.
        addMutable(UpdateSourceKey.PATH, new UpdateSourcePath[]{new DefaultSourcePath()});

        // Default任务处理器
        BasicUpdateBridge.getInstance().registerController(new BasicUpdateController());
        // Default任务生产工厂
        BasicUpdateBridge.getInstance().registerTaskFactory(UpdateTaskTypes.Default, new DefaultTaskFactory());
    }
}
