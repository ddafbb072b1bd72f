package com.fr.plugin;

import com.fr.compatible.Version;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.plugin.basic.PluginBaseUtils;
import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

/**
 * The parent is the loader of Activator. Names under the engine, A and bridge prefixes are first
 * defined here from .classx resources. Everything else, and any such name without a resource, goes
 * through normal parent delegation.
 */
public class Start extends ClassLoader {
    private static final String JDK_VENDOR = System.getProperty("java.vm.vendor");
    /**
     * Chosen at construction from the running JDK version. Only JDK8 and JDK11 have a helper.
     */
    private Helper helper = defineHelper(this);

    public Start() {
        super(Activator.class.getClassLoader());
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        if (StringUtils.isBlank(name)) {
            throw new ClassNotFoundException();
        }

        // 引擎相关的类优先由本加载器从.classx资源中加载
        if (name.startsWith("com.fr.plugin.engine") || name.startsWith("com.fr.plugin.A") || name.startsWith("com.fr.plugin.bridge")) {
            try {
                return this.findClass(name);
            } catch (ClassNotFoundException ex) {
                // ignore
            }
        }

        return super.loadClass(name, false);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // A class already defined by this loader is returned as is, since defining the same name
        // twice in one loader throws LinkageError.
        Class<?> findedClass = findLoadedClass(name);
        if (findedClass != null) {
            return findedClass;
        }

        // For example, com.fr.plugin.engine.Foo$Bar becomes com/fr/plugin/engine/Foo__Bar.classx.
        String classResource = name.replace('.', '/') + ".classx";

        // 资源名中的$替换为__
        if (classResource.contains("$")) {
            classResource = classResource.replaceAll("\\$", "__");
        }

        InputStream stream = super.getResourceAsStream(classResource);

        if (stream == null) {
            throw new ClassNotFoundException(name);
        }
        byte[] code = PluginBaseUtils.inputStream2Bytes(stream);

        // VMs whose vendor string contains IBM skip the helper and use the four-argument
        // defineClass, looked up on each call. Any failure surfaces as ClassNotFoundException with
        // the cause attached.
        if (StringUtils.isNotBlank(JDK_VENDOR) && JDK_VENDOR.contains("IBM")) {
            try {
                Method defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class,
                        int.class, int.class);
                defineClass.setAccessible(true);
                return (Class<?>) defineClass.invoke(this, name, code, 0, code.length);
            } catch (Throwable e) {
                throw new ClassNotFoundException(name, e);
            }
        }

        try {
            return helper.defineClass(name, code);
        } catch (Throwable e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    private Helper defineHelper(ClassLoader classLoader) {
        Version jdkCurrentVersion = Version.currVersion();
        switch (jdkCurrentVersion) {
            case JDK8:
                return new Jdk8Helper(classLoader);
            case JDK11:
                return new Jdk11Helper(classLoader);
            default:
                return null;
        }
    }

    /**
     * findMethod runs from this constructor, before subclass fields are set, so it must not depend
     * on them. The stored Method is null if the lookup failed.
     */
    private static abstract class Helper {

        protected Method method;
        protected ClassLoader classLoader;

        public Helper(ClassLoader classLoader) {
            this.classLoader = classLoader;
            this.method = findMethod();
        }


        public abstract Class<?> defineClass(String className, byte[] bytes) throws Exception;

        //构造时反射获取一次方法并保存,后面调用时直接使用该变量,不必每次都反射获取
        protected abstract Method findMethod();
    }

    private static class Jdk11Helper extends Helper {

        public Jdk11Helper(ClassLoader classLoader) {
            super(classLoader);
        }

        @Override
        public Class<?> defineClass(String className, byte[] bytes) throws Exception {
            // Here defineClass1 is static and takes the loader as its first argument, hence the
            // null receiver.
            return (Class<?>) method.invoke(null, classLoader, className, bytes, 0, bytes.length, null, "");
        }

        @Override
        protected Method findMethod() {
            try {
                final Method method = ClassLoader.class.getDeclaredMethod("defineClass1", ClassLoader.class, String.class, byte[].class, int.class, int.class, ProtectionDomain.class, String.class);
                method.setAccessible(true);
                return method;
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            return null;
        }
    }

    private static class Jdk8Helper extends Helper {

        public Jdk8Helper(ClassLoader classLoader) {
            super(classLoader);
        }

        @Override
        public Class<?> defineClass(String className, byte[] bytes) throws Exception {
            // In JDK 8, defineClass1 is an instance method, invoked on the loader itself.
            return (Class<?>) method.invoke(classLoader, className, bytes, 0, bytes.length, null, "");
        }

        @Override
        protected Method findMethod() {
            Method method = null;
            try {
                method = ClassLoader.class.getDeclaredMethod("defineClass1", String.class, byte[].class,
                        int.class, int.class, ProtectionDomain.class, String.class);

                method.setAccessible(true);
                return method;
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            return null;
        }
    }
}
