package com.fr.invoke;

import net.bytebuddy.ByteBuddy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A class only a plugin loader knows is found through a registered finder, and the object graph
 * walk finds that loader and the instances of the class.
 */
public class ClassFactoryTest {

    private static final String PLUGGED = "com.fr.invoke.plugged.Plugged";

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void findsAPluggedClassItsLoaderAndItsInstances() throws Exception {
        new ByteBuddy().subclass(Object.class).name(PLUGGED).make().saveIn(root.getRoot());
        final URLClassLoader loader = new URLClassLoader(new URL[]{root.getRoot().toURI().toURL()}, getClass().getClassLoader());
        ClassFactory.getInstance().addFinder(loader::loadClass);

        Class<?> plugged = ClassFactory.getInstance().classForName(PLUGGED);
        assertSame(loader, plugged.getClassLoader());

        Object instance = plugged.getDeclaredConstructor().newInstance();
        Holder root = new Holder();
        root.items.add(instance);
        Set<ClassLoader> loaders = ClassHelper.getClassLoaders(root);
        assertTrue(loaders.contains(loader));
        Map<String, Collection<Object>> found = ClassHelper.searchObject(root, Collections.singleton(PLUGGED));
        assertSame(instance, found.get(PLUGGED).iterator().next());

        // a filtered element of an array (a String) does not end the walk
        Object[] labelled = {"label", instance};
        assertTrue(ClassHelper.getClassLoaders(labelled).contains(loader));
        found = ClassHelper.searchObject(labelled, Collections.singleton(PLUGGED));
        assertSame(instance, found.get(PLUGGED).iterator().next());

        // a class given as the root is walked through its static fields
        Registry.held = instance;
        found = ClassHelper.searchObject(Registry.class, Collections.singleton(PLUGGED));
        assertEquals(1, found.get(PLUGGED).size());
        assertSame(instance, found.get(PLUGGED).iterator().next());
        Registry.held = null;
    }

    private static class Holder {
        private final List<Object> items = new ArrayList<Object>();
    }

    private static class Registry {
        private static Object held;
    }
}
