package com.fr.module;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Program-wide state of the module framework: the singletons activators look up, the running
 * program module, and the thread-pool maker.
 */
public final class ModuleContext {

    private static final ModuleExecutor EXECUTOR = new ModuleExecutor();
    private static final Map<Class<?>, Object> SINGLETONS = new ConcurrentHashMap<Class<?>, Object>();
    /**
     * The module most recently started as the program; kept after it stops so that its modules
     * answer isRunning() false.
     */
    private static volatile Module program;

    private ModuleContext() {
    }

    public static ModuleExecutor getExecutor() {
        return EXECUTOR;
    }

    /**
     * Registers the object that activators find by the type; a null value removes it.
     */
    public static <T> void registerSingleton(Class<T> type, T value) {
        if (value == null) {
            SINGLETONS.remove(type);
        } else {
            SINGLETONS.put(type, value);
        }
    }

    static <T> T findSingleton(Class<T> type) {
        return type.cast(SINGLETONS.get(type));
    }

    /**
     * Whether the class belongs to a module of the program (see {@link #getRelevantModule}).
     */
    public static boolean isModuleRelevant(Class<?> type) {
        return getRelevantModule(type) != null;
    }

    /**
     * The module of the program whose activator's package holds the class (an activator in a
     * package named "activator" covers its parent package); the deepest such package wins. Null
     * when no module covers the class.
     */
    public static Module getRelevantModule(Class<?> type) {
        Module current = program;
        return current == null ? null : current.findRelevant(type);
    }

    /**
     * This tree holds only the server start: a designer start is not part of it.
     */
    public static boolean isDesignerStartup() {
        return false;
    }

    static void setProgram(Module module) {
        program = module;
    }

    static boolean isRunning(ModuleRole role) {
        Module current = program;
        return current != null && current.isRunning(role);
    }
}
