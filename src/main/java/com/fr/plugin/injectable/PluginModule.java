package com.fr.plugin.injectable;

/**
 * The plugin modules, each with an agent that holds what the installed plugins add to it. An agent
 * registers itself when its class is loaded; a module whose agent class is absent has no agent.
 */
public enum PluginModule {

    /**
     * The extra classes (services, functions, processors...) of the core.
     */
    ExtraCore("com.fr.plugin.ExtraClassManager");

    private final String agentImplementationClassName;
    private volatile Object agent;
    private volatile boolean loadTried;

    PluginModule(String agentImplementationClassName) {
        this.agentImplementationClassName = agentImplementationClassName;
    }

    public String getAgentImplementationClassName() {
        return agentImplementationClassName;
    }

    /**
     * The agent of the module: the registered one, else the one the agent class registers when it
     * is first loaded here; null when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAgent() {
        if (agent == null && !loadTried) {
            try {
                // A thread that comes here while another loads the class waits for its registration.
                Class.forName(agentImplementationClassName);
            } catch (ClassNotFoundException | LinkageError e) {
                // no agent for this module
            }
            loadTried = true;
        }
        return (T) agent;
    }

    public static <T> T getAgent(PluginModule module) {
        return module.getAgent();
    }

    public static void registerAgent(PluginModule module, Object agent) {
        module.agent = agent;
    }
}
