package com.fr.module;

import com.fr.log.FineLoggerFactory;
import com.fr.module.extension.Prepare;
import com.fr.stable.lifecycle.LifecycleFatalError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A part of the program that starts and stops as a whole: one activator, or an ordered group of
 * modules.
 * <p>
 * Starting a group calls prepare() on every activator that implements {@link Prepare}, then
 * start() on every activator, both in order; stopping calls stop() in reverse order. A
 * {@link LifecycleFatalError} (FineLifecycleFatalError is one) thrown by prepare() or start()
 * ends the start: the activators already started are stopped and the error is rethrown. Any other
 * failure is logged; an activator whose start() failed does not run and is not stopped.
 */
public class Module {

    private final String name;
    private final Activator activator;
    private final ModuleRole role;
    private final List<Module> children;
    /**
     * Between a start() and a stop() of this module as a whole.
     */
    private volatile boolean started;
    /**
     * The activator's start() succeeded and its stop() has not run.
     */
    private volatile boolean active;

    /**
     * A group that runs the modules in the given order.
     */
    public Module(String name, List<Module> children) {
        this.name = name;
        this.activator = null;
        this.role = null;
        this.children = new ArrayList<Module>(children);
    }

    public Module(Activator activator) {
        this(activator, null);
    }

    /**
     * A module of one activator that plays the role (may be null).
     */
    public Module(Activator activator, ModuleRole role) {
        this.name = activator.getClass().getSimpleName();
        this.activator = activator;
        this.role = role;
        this.children = Collections.emptyList();
    }

    /**
     * For one activator: its start() succeeded and it has not stopped. For a group: it started as a
     * whole and has not stopped.
     */
    public boolean isRunning() {
        return activator != null ? active : started;
    }

    /**
     * Starts this module as the program's module. Does nothing while it runs.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        ModuleContext.setProgram(this);
        List<Module> leaves = leaves();
        try {
            for (Module leaf : leaves) {
                leaf.prepareActivator();
            }
            for (Module leaf : leaves) {
                leaf.startActivator();
            }
        } catch (Throwable fatal) {
            FineLoggerFactory.getLogger().error("Start of " + name + " ended: " + fatal.getMessage(), fatal);
            stopLeaves(leaves);
            throw fatal;
        }
        started = true;
    }

    /**
     * Stops the running activators in reverse order, then withdraws the values and validators they
     * added so that a later start begins clean.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        stopLeaves(leaves());
    }

    private static void stopLeaves(List<Module> leaves) {
        for (int i = leaves.size() - 1; i >= 0; i--) {
            leaves.get(i).stopActivator();
        }
        for (Module leaf : leaves) {
            leaf.activator.withdraw();
        }
    }

    private void prepareActivator() {
        if (!(activator instanceof Prepare)) {
            return;
        }
        try {
            ((Prepare) activator).prepare();
        } catch (Throwable e) {
            if (isFatal(e)) {
                throw e;
            }
            FineLoggerFactory.getLogger().error("Prepare of " + name + " failed: " + e.getMessage(), e);
        }
    }

    private void startActivator() {
        try {
            activator.start();
            active = true;
            FineLoggerFactory.getLogger().info("{} started", name);
        } catch (Throwable e) {
            activator.release();
            if (isFatal(e)) {
                throw e;
            }
            FineLoggerFactory.getLogger().error("Start of " + name + " failed: " + e.getMessage(), e);
        }
    }

    private void stopActivator() {
        if (!active) {
            return;
        }
        active = false;
        try {
            activator.stop();
            FineLoggerFactory.getLogger().info("{} stopped", name);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error("Stop of " + name + " failed: " + e.getMessage(), e);
        } finally {
            activator.release();
        }
    }

    private static boolean isFatal(Throwable e) {
        return e instanceof LifecycleFatalError;
    }

    private List<Module> leaves() {
        List<Module> leaves = new ArrayList<Module>();
        if (activator != null) {
            leaves.add(this);
        }
        for (Module child : children) {
            leaves.addAll(child.leaves());
        }
        return leaves;
    }

    boolean isRunning(ModuleRole role) {
        for (Module leaf : leaves()) {
            if (leaf.role == role && leaf.active) {
                return true;
            }
        }
        return false;
    }

    Module findRelevant(Class<?> type) {
        String pkg = packageOf(type.getName());
        Module found = null;
        String foundScope = null;
        for (Module leaf : leaves()) {
            String scope = leaf.scope();
            boolean covers = pkg.equals(scope) || pkg.startsWith(scope + ".");
            if (covers && (foundScope == null || scope.length() > foundScope.length())) {
                found = leaf;
                foundScope = scope;
            }
        }
        return found;
    }

    /**
     * The package an activator covers: its own, or the parent of a package named "activator".
     */
    private String scope() {
        String pkg = packageOf(activator.getClass().getName());
        String suffix = ".activator";
        return pkg.endsWith(suffix) ? pkg.substring(0, pkg.length() - suffix.length()) : pkg;
    }

    private static String packageOf(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }

    @Override
    public String toString() {
        return name;
    }
}
