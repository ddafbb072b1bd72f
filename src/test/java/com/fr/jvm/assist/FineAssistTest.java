package com.fr.jvm.assist;

import org.junit.Test;

import java.lang.instrument.Instrumentation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class FineAssistTest {

    @Test
    public void findsTheInstrumentationBySelfAttach() {
        Instrumentation instrumentation = FineAssist.findInstrumentation();
        assertNotNull(instrumentation);
        assertTrue(instrumentation.isRetransformClassesSupported());
    }
}
