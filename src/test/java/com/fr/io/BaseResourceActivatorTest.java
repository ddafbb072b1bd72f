package com.fr.io;

import com.fr.io.repository.HybridResourceRepository;
import com.fr.io.repository.base.fs.FileSystemRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.module.ModuleContext;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;
import com.fr.workspace.local.LocalWorkspaceFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.ServletContext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The WAR bootstrap copies the web application's WEB-INF into the workspace and serves the
 * workspace with the WAR behind it.
 */
public class BaseResourceActivatorTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @After
    public void restore() {
        ModuleContext.registerSingleton(ServletContext.class, null);
        WorkContext.switchTo(LocalWorkspaceFactory.getInstance().build(root.getRoot()));
    }

    @Test
    public void copiesWebInfButLibPluginsAndClassesKeepsExistingFilesAndSetsTheHybrid() throws Exception {
        File webroot = root.newFolder("webroot");
        write(webroot, "WEB-INF/reportlets/a/b.cpt", "war report");
        write(webroot, "WEB-INF/resources/keep.txt", "war version");
        write(webroot, "WEB-INF/lib/x.jar", "jar");
        write(webroot, "WEB-INF/plugins/p.zip", "plugin");
        write(webroot, "WEB-INF/classes/c.class", "class");
        final File workspace = root.newFolder("workspace");
        write(workspace, "resources/keep.txt", "local version");
        WorkContext.switchTo(warWorkspace(workspace));
        ModuleContext.registerSingleton(ServletContext.class, servletContext(webroot));
        ResourceIOUtils.setIsolationMode(true);

        BaseResourceActivator activator = new BaseResourceActivator();
        activator.start();
        try {
            assertArrayEquals("war report".getBytes(), Files.readAllBytes(new File(workspace, "reportlets/a/b.cpt").toPath()));
            assertArrayEquals("local version".getBytes(), Files.readAllBytes(new File(workspace, "resources/keep.txt").toPath()));
            assertFalse(new File(workspace, "lib").exists());
            assertFalse(new File(workspace, "plugins").exists());
            assertFalse(new File(workspace, "classes").exists());

            assertTrue(ResourceIOUtils.getUnderlying() instanceof HybridResourceRepository);
            // what was not copied is still read from the WAR behind the workspace
            assertArrayEquals("jar".getBytes(), ResourceIOUtils.readBytes("lib/x.jar"));
        } finally {
            activator.stop();
        }
        assertSame(FileSystemRepository.getSingleton(), ResourceIOUtils.getUnderlying());
    }

    private static void write(File base, String path, String content) throws Exception {
        File file = new File(base, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
    }

    /**
     * A local workspace over the folder, deployed as a WAR.
     */
    private static Workspace warWorkspace(final File folder) {
        return (Workspace) Proxy.newProxyInstance(Workspace.class.getClassLoader(), new Class<?>[]{Workspace.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getPath":
                    return folder.getAbsolutePath();
                case "isLocal":
                case "isWarDeploy":
                    return true;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    return null;
            }
        });
    }

    /**
     * The servlet context of a web application unpacked in the folder, as far as resources go.
     */
    private static ServletContext servletContext(final File webroot) {
        return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(), new Class<?>[]{ServletContext.class}, (proxy, method, args) -> {
            File file = args != null && args.length == 1 && args[0] instanceof String ? new File(webroot, (String) args[0]) : null;
            switch (method.getName()) {
                case "getResourcePaths":
                    if (!file.isDirectory()) {
                        return null;
                    }
                    Set<String> paths = new LinkedHashSet<String>();
                    String dir = ((String) args[0]).endsWith("/") ? (String) args[0] : args[0] + "/";
                    for (File child : file.listFiles()) {
                        paths.add(dir + child.getName() + (child.isDirectory() ? "/" : ""));
                    }
                    return paths;
                case "getResource":
                    return file.exists() ? file.toURI().toURL() : null;
                case "getResourceAsStream":
                    return file.isFile() ? new FileInputStream(file) : null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    return null;
            }
        });
    }
}
