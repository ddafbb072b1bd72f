package com.fr.io;

import com.fr.event.EventDispatcher;
import com.fr.io.config.ResourceModuleConfig;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.ProfileFactory;
import com.fr.io.context.info.RepositoryApplyPolicy;
import com.fr.io.context.manager.ResourceModuleManager;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginRuntime;
import com.fr.plugin.observer.PluginEventType;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.workspace.TemporaryHome;
import org.junit.Rule;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The repository service on a temporary workspace: the local repository serves first, another
 * one can replace it or be attached behind it, and discarding that one leaves the local one. A
 * stopping plugin that backs the repository in service makes the next start use the local one.
 */
public class ResourceRepositoryActivatorTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Test
    public void installsSwitchesAttachesAndDiscardsRepositories() throws Exception {
        byte[] report = {1, 2, 3};
        ResourceRepositoryActivator activator = new ResourceRepositoryActivator();
        activator.start();
        try {
            assertEquals("LOCAL_ENV", ResourceModuleContext.getRealCurrentRepo().getRepoName());
            assertEquals(home.getRoot().getAbsolutePath(), ResourceModuleContext.getConfig().getWorkRoot());

            File second = home.newFolder("second");
            ProfileFactory.create("FileSystem", "SECOND", second.getAbsolutePath()).install().apply();
            ResourceIOUtils.write("reportlets/a.cpt", report);
            ResourceIOUtils.write("logs/b.log", report);
            assertTrue(new File(second, "reportlets/a.cpt").isFile());
            assertFalse(new File(home.getRoot(), "reportlets/a.cpt").exists());
            // paths that are no resources stay in the workspace
            assertTrue(new File(home.getRoot(), "logs/b.log").isFile());

            ResourceModuleContext.apply("LOCAL_ENV", RepositoryApplyPolicy.EXCLUSIVE);
            ResourceModuleContext.apply("SECOND", RepositoryApplyPolicy.ADDITIONAL);
            assertArrayEquals(report, ResourceIOUtils.readBytes("reportlets/a.cpt"));

            ResourceModuleManager.getInstance().discard("SECOND");
            assertEquals("LOCAL_ENV", ResourceModuleContext.getCurrentRepo().getRepoName());
            assertEquals(0, ResourceIOUtils.readBytes("reportlets/a.cpt").length);
        } finally {
            ResourceModuleManager.getInstance().uninstall("SECOND");
            activator.stop();
        }
    }

    @Test
    public void stoppingThePluginOfTheRepositoryInServiceBootsTheLocalOneNextTime() {
        ResourceRepositoryActivator activator = new ResourceRepositoryActivator();
        activator.start();
        try {
            Configurations.update(new WorkerAdaptor(ResourceModuleConfig.class) {
                @Override
                public void run() {
                    ResourceModuleConfig.getInstance().setRepoNameOnBoot("PLUGGED");
                }
            });
            // the plugin's ID names the identity of the repository in service in other case
            PluginContext plugin = plugin("com.fr.plugin.FileSystem.store");
            EventDispatcher.fire(PluginEventType.AfterRun, plugin);
            EventDispatcher.fire(PluginEventType.BeforeStop, plugin);
            assertEquals("LOCAL_ENV", ResourceModuleConfig.getInstance().getRepositoryNameOnBoot());
        } finally {
            activator.stop();
        }
    }

    private static PluginContext plugin(final String id) {
        final PluginRuntime runtime = (PluginRuntime) Proxy.newProxyInstance(PluginRuntime.class.getClassLoader(),
                new Class<?>[]{PluginRuntime.class}, (proxy, method, args) -> "contain".equals(method.getName()));
        return (PluginContext) Proxy.newProxyInstance(PluginContext.class.getClassLoader(), new Class<?>[]{PluginContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getID":
                        case "getName":
                            return id;
                        case "getRuntime":
                            return runtime;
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
