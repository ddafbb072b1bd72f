/*
 * Finds a JVM attach class when the class loads and, once per process, attaches to the running JVM
 * by its own process id to load a set of native agent libraries, then detaches. A shared state
 * moves from NOT_LOADED to LOADING to LOADED, or back to NOT_LOADED on failure, so a concurrent
 * caller waits instead of attaching a second time. The two static blocks run in order: the attach
 * class must be found before runOnce triggers loading, because loading uses it. The other methods
 * report whether the attach class and native code are present, force a garbage collection through
 * native code with events fired around it, and obtain an Instrumentation through ByteBuddy.
 */
package com.fr.jvm.assist;

import com.fr.event.EventDispatcher;
import com.fr.invoke.Reflect;
import com.fr.jvm.util.JvmAgentUtil;
import com.fr.log.FineLoggerFactory;
import net.bytebuddy.agent.ByteBuddyAgent;

import java.lang.instrument.Instrumentation;
import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 一些扩展的JVM功能
 */
public class FineAssist {
    /**
     * The attach class found by findVirtualMachine, or null when neither attach class is on the
     * classpath.
     */
    public static final Class<?> virtualMachineClass;
    /**
     * Each name is resolved through JvmAgentUtil.findAgentPath, and a name whose path resolves to
     * null is skipped.
     */
    private static final String[] NATIVE_LIBS = new String[]{"FineAssist", "record/recordThread", "record/jvmDeath", "record/recordGC"};

    private enum LibraryState {
        NOT_LOADED,
        LOADING,
        LOADED
    }

    /**
     * Shared load state: compareAndSet lets one thread perform the attach while others wait in the
     * polling loop.
     */
    private static AtomicReference<LibraryState> libraryState = new AtomicReference<LibraryState>(LibraryState.NOT_LOADED);

    /**
     * hasRun probes the native signature method, which throws if no native code is linked for it,
     * so a library that is already loaded makes runOnce skip loading.
     */
    private static JvmAgentUtil.UniqueAction onceLoadAction = new JvmAgentUtil.UniqueAction() {
        @Override
        public boolean hasRun() {
            try {
                signature();
                return true;
            } catch (Throwable e) {
                return false;
            }
        }

        @Override
        public void run() {
            loadNativeLibrary();
        }
    };

    static {
        // Must come before the next static block, because loadNativeLibrary reads
        // virtualMachineClass.
        virtualMachineClass = findVirtualMachine();
    }

    static {
        // Runs under JvmAgentUtil's global lock, so the check and the load are not interleaved
        // with another runOnce call.
        JvmAgentUtil.runOnce(onceLoadAction);
    }

    private static void loadNativeLibrary() {
        // 开发环境一般不走这个assist
        if ("true".equals(System.getProperty("debug"))) {
            // Marking LOADED here also makes isStartUp report true although no native code was
            // loaded.
            libraryState.set(LibraryState.LOADED);
            return;
        }
        if (libraryState.get() == LibraryState.LOADED) {
            return;
        }
        // Only the thread that moves the state from NOT_LOADED to LOADING attaches; any other
        // thread falls through to the wait loop.
        if (libraryState.compareAndSet(LibraryState.NOT_LOADED, LibraryState.LOADING)) {
            try {
                String name = ManagementFactory.getRuntimeMXBean().getName();
                // Takes the part of the runtime name before '@', for example "1234@host" yields
                // "1234".
                String pid = name.split("@")[0];
                FineLoggerFactory.getLogger().info("Starting fine assist...");
                // Attach is called by reflection, since the attach class is only known at runtime.
                final Reflect vmReflect = Reflect.on(virtualMachineClass).call("attach", pid);
                for (String lib : NATIVE_LIBS) {
                    String path = JvmAgentUtil.findAgentPath(lib);
                    if (path != null) {
                        // Loads each native agent into this same JVM, passing no options.
                        vmReflect.call("loadAgentPath", path, null);
                    }
                }
                vmReflect.call("detach");
                FineLoggerFactory.getLogger().info("Fine assist start successfully.");
                libraryState.set(LibraryState.LOADED);
            } catch (Exception e) {
                // Resetting to NOT_LOADED lets a later call retry and releases threads waiting in
                // the loop below.
                libraryState.set(LibraryState.NOT_LOADED);
                FineLoggerFactory.getLogger().error("Fine assist start failed.");
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        // 这里需要等待assist加载完成才继续往后操作
        while (libraryState.get() == LibraryState.LOADING) {
            try {
                // Waiters poll every 10 ms, and interrupts are swallowed, so the loop ends only
                // when the state leaves LOADING.
                Thread.sleep(10);
            } catch (InterruptedException ignore) {
            }
        }
    }

    public static boolean containsToolsJar() {
        // In debug mode this reports true even when no attach class was found.
        if ("true".equals(System.getProperty("debug"))) {
            return true;
        }
        return virtualMachineClass != null;
    }

    public static boolean isStartUp() {
        // Falls back to probing the native method, so a library linked some other way also counts
        // as started.
        return libraryState.get() == LibraryState.LOADED || onceLoadAction.hasRun();
    }

    /**
     * Tries the com.sun attach class first, then the com.ibm one; if neither exists it logs an
     * error and returns null.
     */
    private static Class<?> findVirtualMachine() {
        try {
            return Class.forName("com.sun.tools.attach.VirtualMachine");
        } catch (ClassNotFoundException e) {
            try {
                return Class.forName("com.ibm.tools.attach.VirtualMachine");
            } catch (ClassNotFoundException e1) {
                FineLoggerFactory.getLogger().error("Cannot not find com.sun.tools.attach.VirtualMachine or com.ibm.tools.attach.VirtualMachine.");
                return null;
            }
        }
    }

    /**
     * Calling this throws an UnsatisfiedLinkError when no native implementation is linked.
     */
    public static native int signature();//判断so是否加载成功

    public static void initialize() {//静态方法，只做初始化的工作
        // Only sets a system property, so it affects only code that reads the property afterwards.
        System.setProperty("jxbrowser.license.key", "YOUR_JXBROWSER_LICENSE_KEY");
    }

    /**
     * Fires BEFORE_GC, then GC_FAILED for a nonzero native result or GC_SUCCEED for zero; the
     * native result is returned in both cases.
     */
    public static int doForceGC() {
        EventDispatcher.fire(ForceGCEvent.BEFORE_GC);
        int res = forceGC();
        if (res != 0) {
            EventDispatcher.fire(ForceGCEvent.GC_FAILED);
            return res;
        }
        EventDispatcher.fire(ForceGCEvent.GC_SUCCEED);
        return res;
    }

    private static native int forceGC();

    public static Instrumentation findInstrumentation() {
        try {
            // Returns an instrumentation that is already installed; ByteBuddy throws
            // IllegalStateException when there is none.
            return ByteBuddyAgent.getInstrumentation();
        } catch (IllegalStateException e) {
            try {
                // Installs an agent, trying the custom provider first and then ByteBuddy's default
                // providers.
                return ByteBuddyAgent.install(new ByteBuddyAgent.AttachmentProvider.Compound(
                    new ByteBuddyAgent.AttachmentProvider() {
                        @Override
                        public Accessor attempt() {
                            return new Accessor() {
                                @Override
                                public boolean isAvailable() {
                                    // The custom provider is usable only when an attach class was
                                    // found.
                                    return virtualMachineClass != null;
                                }

                                @Override
                                public Class<?> getVirtualMachineType() {
                                    return virtualMachineClass;
                                }

                                @Override
                                public ExternalAttachment getExternalAttachment() {
                                    // Offers no external attachment, taking the result from
                                    // ByteBuddy's Unavailable accessor.
                                    return ByteBuddyAgent.AttachmentProvider.Accessor.Unavailable.INSTANCE.getExternalAttachment();
                                }
                            };
                        }
                    },
                    ByteBuddyAgent.AttachmentProvider.DEFAULT
                ));
            } catch (Throwable ignore) {
                // Install failures are only logged, after which the method returns null.
                FineLoggerFactory.getLogger().warn(ignore.getMessage(), ignore);
            }
        }
        // Reached only when neither lookup nor install returned an instrumentation.
        return null;
    }
}
