/*
 * Resolves paths of native agent libraries and runs one-time actions under a single lock.
 * findAgentPath builds a two-step action chain, a copied-file lookup through CommonArchUtils
 * followed by a system property named after the lowercased library name, and returns whatever the
 * chain yields, possibly null. Each step's result is validated for existence on disk, and a
 * warning is logged when validation fails. runOnce uses one global lock, so every UniqueAction
 * from every caller runs one at a time.
 */
package com.fr.jvm.util;

import com.fr.general.CommonArchUtils;
import com.fr.jvm.exception.JvmAgentCopyException;
import com.fr.jvm.exception.JvmAgentPropsException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CommonUtils;
import com.fr.task.chain.AbstractAction;
import com.fr.task.chain.Action;
import com.fr.task.chain.ActionChain;
import com.fr.task.chain.ActionChainBuilder;
import com.fr.task.chain.ActionException;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.Nullable;

public abstract class JvmAgentUtil {

    private JvmAgentUtil() {
    }

    /**
     * One lock shared by every runOnce call, including calls for unrelated actions.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();

    /**
     * Any Exception from hasRun or run is swallowed, so a caller cannot tell whether the action
     * succeeded; Errors still propagate.
     */
    public static void runOnce(UniqueAction action) {
        try {
            LOCK.lock();
            // Checking inside the lock makes check-then-run atomic with respect to other runOnce
            // callers.
            if (!action.hasRun()) {
                action.run();
            }
        } catch (Exception e) {

        } finally {
            LOCK.unlock();
        }
    }


    /**
     * Returns null when no step yields a path.
     */
    @Nullable
    public static String findAgentPath(String name) {
        return createPathHolder(name).run();
    }

    private static ActionChain<String> createPathHolder(String name) {
        // The copied-file lookup comes first in the chain, and the system property comes second.
        return ActionChainBuilder.newBuilder(String.class).with(
                new Action[]{new GetCopiedFilePathAction(name), new ReadPropertyAction(name)}
        ).build();
    }

    private static abstract class GetFineAgentUnitAction extends AbstractAction<String> {
        protected String libName;

        public GetFineAgentUnitAction(String libName) {
            this.libName = libName;
        }

        @Override
        protected boolean validate(String path) {
            // A path is valid only if it is non-null and exists on disk as a file or directory.
            boolean exists = path != null && new File(path).exists();
            if (!exists) {
                warn();
            }
            return exists;
        }

        protected abstract void warn();
    }

    private static class GetCopiedFilePathAction extends GetFineAgentUnitAction {
        public GetCopiedFilePathAction(String libName) {
            super(libName);
        }

        @Override
        protected String doRun() throws ActionException {
            // The key is built from the lowercased library name and "copy" joined with "."; the
            // value "disable" skips this step by returning null.
            if ("disable".equals(System.getProperty(CommonUtils.join(new Object[]{libName.toLowerCase(), "copy"}, ".")))) {
                FineLoggerFactory.getLogger().info("copy {} has be disabled", libName.toLowerCase());
                return null;
            }
            String target = null;
            try {
                target = findAgentPath(libName);
            } catch (Exception e) {
                // Wraps any lookup exception in ActionException so the chain receives its own
                // exception type.
                throw new ActionException(e.getMessage(), e);
            }
            return target;
        }

        @Override
        protected void warn() {
            JvmAgentCopyException e = JvmAgentCopyException.newException();
            FineLoggerFactory.getLogger().warn(e.getMessage());
        }

        private String findAgentPath(String name) throws Exception {
            return CommonArchUtils.findAgentPath(name);
        }
    }

    private static class ReadPropertyAction extends GetFineAgentUnitAction {
        public ReadPropertyAction(String libName) {
            super(libName);
        }

        @Override
        protected String doRun() throws ActionException {
            // The property key is the lowercased library name, so "FinePrivacy" is read from the
            // property "fineprivacy".
            return System.getProperty(propertyKey());
        }

        @Override
        protected void warn() {
            JvmAgentPropsException e = JvmAgentPropsException.newException(propertyKey());
            FineLoggerFactory.getLogger().warn(e.getMessage());
        }

        private String propertyKey() {
            return libName.toLowerCase();
        }
    }

    /**
     * hasRun is evaluated under the lock, and run is called only when hasRun returns false.
     */
    public interface UniqueAction {
        boolean hasRun();

        void run();
    }
}
