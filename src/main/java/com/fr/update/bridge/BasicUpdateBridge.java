package com.fr.update.bridge;

import com.fr.update.base.UpdateTaskType;
import com.fr.update.controller.UpdateController;
import com.fr.update.factory.UpdateTaskFactory;
import com.fr.update.factory.UpdateTaskLoader;

/**
 * Joins the boot update's parts: the controller that runs it and the task factories by type.
 */
public class BasicUpdateBridge {

    private static final BasicUpdateBridge INSTANCE = new BasicUpdateBridge();

    private volatile UpdateController controller;

    private BasicUpdateBridge() {
    }

    public static BasicUpdateBridge getInstance() {
        return INSTANCE;
    }

    /**
     * A controller registered later replaces the earlier one.
     */
    public void registerController(UpdateController controller) {
        this.controller = controller;
    }

    public UpdateController getController() {
        return controller;
    }

    public void registerTaskFactory(UpdateTaskType type, UpdateTaskFactory factory) {
        getLoader().register(type, factory);
    }

    public UpdateTaskLoader getLoader() {
        return UpdateTaskLoader.getInstance();
    }
}
