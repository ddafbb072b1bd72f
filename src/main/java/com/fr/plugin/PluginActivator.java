package com.fr.plugin;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.general.BaseRecordType;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.module.listener.AbstractStableKeyExecutor;
import com.fr.plugin.injectable.PluginInjectionFilter;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.plugin.validate.PluginValidator;
import com.fr.record.analyzer.configuration.AnalyzerAssemblyFactory;
import com.fr.record.analyzer.configuration.locate.LocationAssemblyFactory;

import java.util.List;

public class PluginActivator extends Activator implements Prepare {
    public void start() {
        // Filters are handed to PluginManager as they are registered. singleEnd is empty, so a
        // filter stays once added.
        this.registerMutable(PluginInjectionFilter.KEY, new AbstractStableKeyExecutor<PluginInjectionFilter>() {
            protected void singleStart(PluginInjectionFilter filter) {
                PluginManager.addInjectionFilter(filter);
            }

            protected void singleEnd(PluginInjectionFilter filter) {
            }
        });

        // Validators are registered before the engine starts. stop undoes this in reverse order:
        // the engine first, then the validators.
        assembleValidator();
        PluginManager.startEngine();

    }

    private void assembleValidator() {
        List<PluginValidator> validators = this.findMutable(PluginValidator.KEY);
        PluginManager.getValidatorManager().register(validators);
    }

    private void disperseValidator() {
        PluginManager.getValidatorManager().unregister();
    }

    public void stop() {
        PluginManager.stopEngine();
        disperseValidator();
    }

    @Override
    public void prepare() {
        this.addMutable(ClusterTicketKey.KEY, new ClusterTicket[]{PluginManager.getClusterTicket()});
        hotDeployLogType();
        assemblyLocationStrategy();
        this.registerValidators();
    }

    private void hotDeployLogType() {
        BaseRecordType.init(PluginSandboxCollections.newSandboxMap());
    }

    private void assemblyLocationStrategy() {
        this.findSingleton(AnalyzerAssemblyFactory.class).prepare(createLocationStrategy());
    }

    private AnalyzerAssemblyFactory createLocationStrategy() {
        return new LocationAssemblyFactory();
    }

    private void registerValidators() {
        // These are the validators that assembleValidator later reads back under the same key.
        this.addMutable(PluginValidator.KEY, PluginManager.getValidatorManager().initValidators());
    }
}
