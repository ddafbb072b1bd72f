package com.fr.plugin;

import com.fr.locale.InterProviderFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.injectable.PluginSingleInjection;
import com.fr.stable.fun.FunctionDefineProvider;
import com.fr.stable.fun.LocaleFinder;
import com.fr.stable.fun.RequestInterceptor;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.web.RequestCMDReceiver;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ExtraClassManagerTest {

    private final ExtraClassManager manager = ExtraClassManager.getInstance();

    @Test
    public void mountedInjectionsAnswerUntilDemounted() {
        Service service = new Service() {
            @Override
            public String actionOP() {
                return "test";
            }

            @Override
            public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) {
            }
        };
        PluginSingleInjection serviceInjection = new PluginSingleInjection("WebService", service, null);
        PluginSingleInjection functionInjection = new PluginSingleInjection(FunctionDefineProvider.MARK_STRING, new Object(),
                attributes("name", "PLUGINFN", "description", "a test function", "class", "com.example.PluginFn"));
        PluginSingleInjection localeInjection = new PluginSingleInjection("LocaleFinder", (LocaleFinder) () -> "com/fr/locale/lel_test", null);
        Immutable low = layer(1);
        Immutable high = layer(5);
        PluginSingleInjection lowInjection = new PluginSingleInjection("TestProcessor", low, null);
        PluginSingleInjection highInjection = new PluginSingleInjection("TestProcessor", high, null);

        for (PluginSingleInjection injection : Arrays.asList(serviceInjection, functionInjection, localeInjection, lowInjection, highInjection)) {
            manager.mount(injection);
        }
        try {
            ExtraClassManagerProvider provider = PluginModule.getAgent(PluginModule.ExtraCore);
            assertArrayEquals(new Service[]{service}, provider.getServices());
            FunctionDef def = provider.getFunctionDef()[0];
            assertEquals("PLUGINFN", def.getName());
            assertEquals("com.example.PluginFn", def.getClassName());
            assertEquals("Hello", InterProviderFactory.getProvider().getLocText("Lel-Test_Greeting", Locale.US));
            assertEquals(Arrays.asList(low, high), Arrays.asList(provider.<Immutable>getArray("TestProcessor").toArray()));
            assertSame(high, provider.getSingle("TestProcessor"));
        } finally {
            for (PluginSingleInjection injection : Arrays.asList(serviceInjection, functionInjection, localeInjection, lowInjection, highInjection)) {
                manager.demount(injection);
            }
        }

        assertEquals(0, manager.getServices().length);
        assertEquals(0, manager.getFunctionDef().length);
        assertEquals("Lel-Test_Greeting", InterProviderFactory.getProvider().getLocText("Lel-Test_Greeting", Locale.US));
        assertTrue(manager.getArray("TestProcessor").isEmpty());
        assertNull(manager.getSingle("TestProcessor"));
    }

    @Test
    public void defaultsWhenNothingIsMounted() {
        assertEquals(Collections.singleton("default"), manager.getArray("NothingMounted", "default"));
        assertTrue(manager.getSingle("NothingMounted", StringBuilder.class) instanceof StringBuilder);
    }

    @Test
    public void actionOfHighestLayerAnswersWithOrWithoutPid() {
        RequestInterceptor low = interceptor(1);
        RequestInterceptor high = interceptor(2);
        // no pid attribute: the action is found without a pid
        PluginSingleInjection first = new PluginSingleInjection(RequestInterceptor.MARK_STRING, low, attributes("op", "fs", "cmd", "view"));
        PluginSingleInjection second = new PluginSingleInjection("ActionCMD", high, attributes("op", "fs", "cmd", "view"));
        manager.mount(first);
        manager.mount(second);
        try {
            assertSame(high, manager.getActionCMD("fs", "view"));
            assertNull(manager.getActionCMD("fs", "edit"));
            // the winner is no RequestInterceptorOnly, and lower layers are not tried
            assertNull(manager.getActionCMD("fs", "view", RequestInterceptorOnly.class));
        } finally {
            manager.demount(second);
            manager.demount(first);
        }
        assertNull(manager.getActionCMD("fs", "view"));
    }

    /**
     * The registry registers itself when its class loads, so the module finds it in a JVM where
     * nothing else has loaded it yet.
     */
    @Test
    public void moduleFindsTheRegistryInAFreshLoader() throws Exception {
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            urls[i] = new File(entries[i]).toURI().toURL();
        }
        try (URLClassLoader fresh = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent())) {
            Class<?> module = fresh.loadClass(PluginModule.class.getName());
            assertNotSame(PluginModule.class, module);
            Method getAgent = module.getMethod("getAgent", module);
            Object agent = getAgent.invoke(null, module.getField("ExtraCore").get(null));
            assertEquals(ExtraClassManager.class.getName(), agent.getClass().getName());
            assertSame(fresh, agent.getClass().getClassLoader());
        }
    }

    private interface RequestInterceptorOnly extends RequestCMDReceiver {
    }

    private static Map<String, String> attributes(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Immutable layer(int index) {
        return new Immutable() {
            @Override
            public int currentAPILevel() {
                return 1;
            }

            @Override
            public int layerIndex() {
                return index;
            }
        };
    }

    private static RequestInterceptor interceptor(int index) {
        return new RequestInterceptor() {
            @Override
            public int currentAPILevel() {
                return 1;
            }

            @Override
            public int layerIndex() {
                return index;
            }
        };
    }
}
