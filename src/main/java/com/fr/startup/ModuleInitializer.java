package com.fr.startup;

import com.fr.module.Module;
import com.fr.module.ModuleContext;

import java.util.Set;

import javax.servlet.ServletContainerInitializer;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;

/**
 * Starts the program's module while the web context starts, since filters and servlets can be
 * added only then, and stops it when the context stops.
 */
public class ModuleInitializer implements ServletContainerInitializer {

    private volatile Throwable failure;

    @Override
    public void onStartup(Set<Class<?>> classes, ServletContext context) throws ServletException {
        ModuleContext.registerSingleton(ServletContext.class, context);
        final Module module = ServerModule.create();
        try {
            module.start();
        } catch (Throwable e) {
            failure = e;
            ModuleContext.registerSingleton(ServletContext.class, null);
            throw new ServletException("The program did not start: " + e.getMessage(), e);
        }
        context.addListener(new ServletContextListener() {
            @Override
            public void contextInitialized(ServletContextEvent event) {
            }

            @Override
            public void contextDestroyed(ServletContextEvent event) {
                module.stop();
                ModuleContext.registerSingleton(ServletContext.class, null);
            }
        });
    }

    /**
     * The error that ended the module's start, or null.
     */
    public Throwable getFailure() {
        return failure;
    }
}
