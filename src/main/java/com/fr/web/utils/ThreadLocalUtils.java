/*
 * Resets per-thread state left by request handling: saved calculator parameters and namespace, the
 * logger session, template I/O error context and performance thread-locals.
 */
package com.fr.web.utils;

import com.fr.log.FineLoggerFactory;
import com.fr.performance.PerformanceManager;
import com.fr.script.Calculator;
import com.fr.stable.TemplateIOErrorContextHolder;

public class ThreadLocalUtils {

    /**
     * 清理线程变量
     */
    public static void clear() {
        // Calculator state is cleared first, then performance data. The call to `clearOther`
        // repeats the session release and namespace reset.
        clearCalculator();
        PerformanceManager.clearThreadLocal();
        clearOther();
    }

    private static void clearCalculator() {
        Calculator.clearThreadSavedParameter();
        FineLoggerFactory.getLogger().releaseSession();
        Calculator.putThreadSavedNameSpace(null);
        TemplateIOErrorContextHolder.reset();
    }

    private static void clearOther() {
        FineLoggerFactory.getLogger().releaseSession();
        Calculator.putThreadSavedNameSpace(null);
    }
}
