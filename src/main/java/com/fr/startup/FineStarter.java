package com.fr.startup;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.project.ProjectConstants;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.web.core.ServiceServlet;
import com.fr.workspace.WorkContext;
import com.fr.workspace.local.LocalWorkspaceFactory;
import com.fr.workspace.server.WorkspaceServlet;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;

import java.io.File;

/**
 * Starts the program: switches the work context to the home folder, then serves the web context
 * over the home's parent folder with an embedded Tomcat, which starts the module. The context's
 * files are served as they are, its web services by the {@link ServiceServlet}, and remote
 * designers at {@link WorkspaceServlet#PATH}.
 * <p>
 * The home is the first argument, else the system property {@value #HOME_PROPERTY}, else
 * {@code webroot/WEB-INF} under the working directory. The port is the system property
 * {@value #PORT_PROPERTY} (default {@value #DEFAULT_PORT}). Ctrl-C or SIGTERM stops the module
 * and the host.
 */
public class FineStarter {

    public static final String HOME_PROPERTY = "fine.home";
    public static final String PORT_PROPERTY = "fine.port";
    public static final int DEFAULT_PORT = 8075;
    /**
     * The home is the WEB-INF of the web application folder, which is served under its name.
     */
    public static final String CONTEXT_PATH = "/" + ProjectConstants.WEBAPP_NAME;

    private final File home;
    private final int port;
    private Tomcat tomcat;

    /**
     * @param port the port to serve; 0 takes a free one
     */
    public FineStarter(File home, int port) {
        this.home = home.getAbsoluteFile();
        this.port = port;
    }

    public static void main(String[] args) {
        final FineStarter starter = new FineStarter(homeOf(args), Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
        Runtime.getRuntime().addShutdownHook(new Thread(starter::stop, "FineStarter-stop"));
        try {
            starter.start();
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error("The program did not start: " + e.getMessage(), e);
            System.exit(1);
        }
        starter.await();
    }

    private static File homeOf(String[] args) {
        if (args.length > 0 && StringUtils.isNotEmpty(args[0])) {
            return new File(args[0]);
        }
        String home = System.getProperty(HOME_PROPERTY);
        if (StringUtils.isNotEmpty(home)) {
            return new File(home);
        }
        return new File(new File(System.getProperty("user.dir"), ProjectConstants.WEBAPP_NAME), ProjectConstants.WEBINF_NAME);
    }

    /**
     * Starts the host and, inside it, the module. Throws when the host or the module did not start.
     */
    public synchronized void start() throws LifecycleException {
        WorkContext.switchTo(LocalWorkspaceFactory.getInstance().build(home));
        // Template XML finds its classes through the plugin-aware helpers that this registers.
        StableXMLUtils.load();
        tomcat = new Tomcat();
        tomcat.setBaseDir(new File(System.getProperty("java.io.tmpdir"), "tomcat." + port).getAbsolutePath());
        tomcat.setPort(port);
        tomcat.getConnector();
        Context context = tomcat.addContext(CONTEXT_PATH, home.getParentFile().getPath());
        Tomcat.addDefaultMimeTypeMappings(context);
        Tomcat.addServlet(context, "default", new DefaultServlet());
        context.addServletMappingDecoded("/", "default");
        Tomcat.addServlet(context, "service", new ServiceServlet());
        context.addServletMappingDecoded(ServiceServlet.PATH + "/*", "service");
        // Started after the module, whose services it serves to remote designers.
        Tomcat.addServlet(context, "remote-design", new WorkspaceServlet()).setLoadOnStartup(1);
        context.addServletMappingDecoded(WorkspaceServlet.PATH + "/*", "remote-design");
        ModuleInitializer initializer = new ModuleInitializer();
        context.addServletContainerInitializer(initializer, null);
        // Binding the port comes first, so that a busy port ends the start before the module runs.
        tomcat.init();
        if (tomcat.getConnector().getState() == LifecycleState.FAILED) {
            throw new IllegalStateException("Cannot listen on port " + port);
        }
        tomcat.start();
        if (initializer.getFailure() != null || context.getState() != LifecycleState.STARTED
                || tomcat.getConnector().getState() != LifecycleState.STARTED) {
            throw new IllegalStateException("The web context " + CONTEXT_PATH + " did not start", initializer.getFailure());
        }
        FineLoggerFactory.getLogger().info("Serving http://localhost:{}{} with home {}", getPort(), CONTEXT_PATH, home);
    }

    /**
     * The port the host listens on.
     */
    public int getPort() {
        return tomcat.getConnector().getLocalPort();
    }

    /**
     * Waits until the host stops.
     */
    public void await() {
        Tomcat current;
        synchronized (this) {
            current = tomcat;
        }
        if (current != null) {
            current.getServer().await();
        }
    }

    /**
     * Stops the host, which stops the module in reverse order. Does nothing once stopped.
     */
    public synchronized void stop() {
        if (tomcat == null) {
            return;
        }
        try {
            tomcat.stop();
            tomcat.destroy();
        } catch (LifecycleException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        tomcat = null;
    }
}
