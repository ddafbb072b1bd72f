package com.fr.store;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.stable.Filter;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.observer.PluginEventType;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.StateServiceComponent;
import com.fr.store.assist.SwitchSource;
import com.fr.store.fun.StateServiceComponentService;

import java.util.Set;

/**
 * Registers the state service components that plugins provide. When a plugin that provides the
 * configured type runs, the state service switches to it; when it stops, the switch is tried
 * again and falls back to the emergency standalone service.
 */
public class StateServiceResourcePluginService {

    private static final StateServiceResourcePluginService INSTANCE = new StateServiceResourcePluginService();

    private final Filter<PluginContext> filter = context -> context.getRuntime().contain(StateServiceComponent.XML_TAG);

    private final Listener<PluginContext> runListener = new Listener<PluginContext>() {
        @Override
        public void on(Event event, PluginContext context) {
            registerComponents();
            switchIfProvided();
        }
    };

    private final Listener<PluginContext> stopListener = new Listener<PluginContext>() {
        @Override
        public void on(Event event, PluginContext context) {
            Set<StateServiceComponent> components = context.getRuntime().get(StateServiceComponent.XML_TAG);
            for (StateServiceComponent component : components) {
                StateServiceComponentService.getInstance().unRegisterStateServiceComponent(component);
            }
            switchIfProvided();
        }
    };

    public static StateServiceResourcePluginService getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the components of the plugins that run already and listens for plugins that start
     * or stop.
     */
    public void registerResourceFromPlugin() {
        registerComponents();
        EventDispatcher.listen(PluginEventType.AfterRun, runListener, filter);
        EventDispatcher.listen(PluginEventType.BeforeStop, stopListener, filter);
    }

    public void stopPluginListeners() {
        EventDispatcher.stopListen(runListener);
        EventDispatcher.stopListen(stopListener);
    }

    private void registerComponents() {
        for (StateServiceComponent component : getPluginComponents()) {
            StateServiceComponentService.getInstance().registerStateServiceComponent(component);
        }
    }

    /**
     * Only a type that no built-in component serves is switched to here.
     */
    private void switchIfProvided() {
        String type = StateServerConfig.getInstance().getType();
        for (StateServiceComponent component : getPluginComponents()) {
            if (StringUtils.equals(component.getType(), type)) {
                FineLoggerFactory.getLogger().info("[StateService] Switch to the state service {} of a plugin.", type);
                StateServiceComponentService.getInstance().switchTo(type, SwitchSource.PLUGIN);
                return;
            }
        }
    }

    private Set<StateServiceComponent> getPluginComponents() {
        return ExtraClassManager.getInstance().getArray(StateServiceComponent.XML_TAG);
    }
}
