/*
 * Module lifecycle for the state service. start applies Redis command renames, makes sure
 * RedisConfig has a key prefix, registers config-change listeners and plugin resources, and then
 * initializes the component and switches it to the configured type. Outside a cluster, when the
 * health helper reports no crash and the type is not standalone, start also cleans leftover data.
 * Any failure is logged and rethrown as a fatal lifecycle error, but the health detector is
 * registered in every case. stop stops the component and then removes the listeners and plugin
 * listeners.
 */
package com.fr.store;

import com.fr.cleaner.CleanerManager;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.collections.config.redis.RedisScriptBeanReader;
import com.fr.config.Configuration;
import com.fr.config.holder.ConfigChangeListener;
import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.stable.StringUtils;
import java.util.UUID;
import com.fr.stable.lifecycle.ErrorType;
import com.fr.stable.lifecycle.FineLifecycleFatalError;
import com.fr.store.assist.StateServiceHealthHelper;
import com.fr.store.fun.StateServiceComponentService;
import com.fr.store.health.StateServiceHealthDetector;
import com.fr.store.impl.redis.RedisCommandConfig;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.store.impl.accessor.api.impl.Protocol;
import com.fr.transaction.Configurations;
import com.fr.transaction.ValidateProxy;
import com.fr.transaction.Worker;

import java.util.Map;

public class StateServiceActivator extends Activator {

    /**
     * Reacts only to StateServerConfig changes, switching the component to the newly configured
     * type.
     */
    private final ConfigChangeListener configChangeListener = new ConfigChangeListener() {
        @Override
        public boolean accept(Class<? extends Configuration> configClazz) {
            return configClazz.equals(StateServerConfig.class);
        }

        @Override
        public void change() {
            StateServiceComponentService.getInstance().switchTo(StateServerConfig.getInstance().getType());
        }
    };
    
    /**
     * Registered with the validate manager; it filters events by config class and then delegates
     * to configChangeListener.
     */
    private final Listener listener = new Listener<Class<? extends Configuration>>() {

        @Override
        public void on(Event event, Class<? extends Configuration> configClazz) {
            if (configChangeListener.accept(configClazz)) {
                configChangeListener.change();
            }
        }
    };
    
    /**
     * Watches RedisCommandConfig so command renames are pushed again whenever that mapping
     * changes, without a restart.
     */
    private final ConfigChangeListener mappingChangeListener = new ConfigChangeListener() {
        @Override
        public boolean accept(Class<? extends Configuration> configClazz) {
            return configClazz.equals(RedisCommandConfig.class);
        }

        @Override
        public void change() {
            initCommandMapping();
        }
    };

    private final Listener mappingListener = new Listener<Class<? extends Configuration>>() {
        @Override
        public void on(Event event, Class<? extends Configuration> configClazz) {
            if (mappingChangeListener.accept(configClazz)) {
                mappingChangeListener.change();
            }
        }
    };

    @Override
    public void start() {
        // The command mapping and the key prefix are set up before initComponent and switchTo, so
        // both are already in place when the component starts.
        try {
            initCommandMapping();
            generateParameters();
            registerAndPrepare();
            StateServiceComponentService.getInstance().initComponent();
            StateServiceComponentService.getInstance().switchTo(StateServerConfig.getInstance().getType());

            // Cleanup runs only when all three hold: not clustered, no crash reported, and a type
            // other than standalone.
            if (!FineClusterConfig.getInstance().isCluster()
                    && !StateServiceHealthHelper.getInstance().isCrash()
                    && !StringUtils.equals("standalone", StateServerConfig.getInstance().getType())) {
                CleanerManager.getInstance().cleanDirt();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // The original exception is only logged; the thrown error carries a fixed message and
            // the STATE_SERVICE type.
            throw new FineLifecycleFatalError("[StateService] State Service Activator start failed!", ErrorType.STATE_SERVICE);
        } finally {
            // Registered in finally, so health checks cover the service even when start failed.
            registerStateServiceHealthDetector();
        }
    }

    /**
     * Passes one mapping to both Protocol and RedisScriptBeanReader, so plain commands and scripts
     * use the same renamed commands. Each replacement is logged, and this runs at start and again
     * on every RedisCommandConfig change.
     */
    private void initCommandMapping() {
        Map<String, String> mapping = RedisCommandConfig.getInstance().getMapping();
        Protocol.initCommandMapping(mapping);
        RedisScriptBeanReader.initCommandMapping(mapping);
        for (Map.Entry<String, String> entry : mapping.entrySet()) {
            FineLoggerFactory.getLogger().info("[StateService] Replaced command {} to {}", entry.getKey(), entry.getValue());
        }
    }

    private void generateParameters() {
        if (StringUtils.isNotEmpty(RedisConfig.getInstance().getTableNamePrefix())) {
            return;
        }
        FineLoggerFactory.getLogger().info("[StateService] Key prefix is empty. Start to generate it.");
        // The UUID with dashes removed has 32 hex characters and the first 10 are kept, so the
        // prefix is 17 + 10 + 2 = 29 characters long.
        final String identifier = "__fine_state_key_" + UUID.randomUUID().toString().replace("-", "").substring(0, 10) + "__";
        Configurations.update(new Worker() {
            @Override
            public void run() {
                // Checked again inside the update, so a prefix set between the first check and
                // this transaction is not overwritten.
                if (StringUtils.isEmpty(RedisConfig.getInstance().getTableNamePrefix())) {
                    RedisConfig.getInstance().setTableNamePrefix(identifier);
                }
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{RedisConfig.class};
            }
        });
    }

    private void registerAndPrepare() {
        ValidateProxy.getInstance().getValidateManager().registerListener(listener);
        ValidateProxy.getInstance().getValidateManager().registerListener(mappingListener);
        StateServiceResourcePluginService.getInstance().registerResourceFromPlugin();
    }

    private void registerStateServiceHealthDetector() {
        FineModuleHealthFactory.getClinic().registerActiveDetector(new StateServiceHealthDetector());
    }

    /**
     * Listeners are removed after the component stops, so later config changes no longer try to
     * switch a stopped component.
     */
    @Override
    public void stop() {
        StateServiceComponentService.getInstance().stopComponent();
        ValidateProxy.getInstance().getValidateManager().unRegisterListener(listener);
        ValidateProxy.getInstance().getValidateManager().unRegisterListener(mappingListener);
        StateServiceResourcePluginService.getInstance().stopPluginListeners();
    }
}
