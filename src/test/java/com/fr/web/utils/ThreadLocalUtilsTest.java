package com.fr.web.utils;

import com.fr.performance.PerformanceManager;
import com.fr.script.Calculator;
import com.fr.stable.script.AbstractNameSpace;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

public class ThreadLocalUtilsTest {

    @After
    public void noLimit() {
        PerformanceManager.getRuntimeMonitor().setLimit(0);
    }

    @Test
    public void clearDropsWhatTheThreadKeptForItsRequest() {
        Calculator.putThreadSavedNameSpace(new AbstractNameSpace() {
        });
        Calculator calculator = Calculator.getThreadSavedCalculator();
        PerformanceManager.getRuntimeMonitor().setLimit(10);
        PerformanceManager.getRuntimeMonitor().addMemoryAndCheck(8);

        ThreadLocalUtils.clear();

        assertNull(Calculator.getSavedSessionNameSpace());
        assertNotSame(calculator, Calculator.getThreadSavedCalculator());
        // the memory estimate starts again, so 8 more bytes stay under the limit of 10
        PerformanceManager.getRuntimeMonitor().addMemoryAndCheck(8);
    }
}
