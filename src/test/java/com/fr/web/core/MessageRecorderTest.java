package com.fr.web.core;

import com.fr.intelli.record.scene.Metric;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MessageRecorderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String userHome;

    /**
     * Keeps short texts (a length byte and the UTF-8 bytes) in slots of 32 bytes, 9 slots a file.
     */
    private static final class TextRecorder extends MessageRecorder<String> {

        final List<Object> submitted = new ArrayList<Object>();

        @Override
        protected Class<String> genericType() {
            return String.class;
        }

        @Override
        protected void doWrite(ByteBuffer buffer, String message) {
            byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
            buffer.put((byte) bytes.length);
            buffer.put(bytes);
        }

        @Override
        protected String doRecover(byte[] buffer, Index i) {
            return new String(buffer, i.get() + 1, buffer[i.get()], StandardCharsets.UTF_8);
        }

        @Override
        protected int getMessageLength() {
            return 32;
        }

        @Override
        protected long getCurrentMax() {
            return (8L << 30) / 2000;
        }

        @Override
        protected Metric getMetric() {
            return new Metric() {
                @Override
                public void submit(Object record) {
                    submitted.add(record);
                }

                @Override
                public void submitAccumulativeData(String sessionId, Object record) {
                }
            };
        }
    }

    @Before
    public void envHome() {
        // the files lie in the env home, a folder of the user's home
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", folder.getRoot().getPath());
    }

    @After
    public void restore() {
        System.setProperty("user.home", userHome);
    }

    @Test
    public void openSessionsAreSubmittedAfterARestart() {
        TextRecorder before = new TextRecorder();
        before.write("s1", "a");
        before.write("s2", "b");
        before.write("s3", "c");
        before.calculationEnd("s2", "b2");
        assertEquals(Arrays.<Object>asList("b2"), before.submitted);

        TextRecorder after = new TextRecorder();
        after.recover();
        assertEquals(Arrays.<Object>asList("a", "c"), after.submitted);
    }

    @Test
    public void sessionOfBeforeARecoveryDoesNotShareANewSessionsSlot() {
        TextRecorder recorder = new TextRecorder();
        recorder.write("s1", "a");
        recorder.recover();
        recorder.write("s2", "b");
        recorder.write("s1", "a2");

        TextRecorder after = new TextRecorder();
        after.recover();
        assertEquals(Arrays.<Object>asList("b", "a2"), after.submitted);
    }
}
