package com.fr.workspace.engine.rpc;

import com.fr.rpc.FineResult;
import com.fr.rpc.serialization.ResultSerializer;
import com.fr.serialization.GZipSerializerWrapper;
import com.fr.serialization.SerializerHelper;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.engine.channel.WorkspaceChannel;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WorkspaceProxyPoolTest {

    @Test
    public void objectMethodsAreAnsweredHereAndARemoteErrorIsThrownAsItIs() throws Exception {
        final AtomicInteger sent = new AtomicInteger();
        WorkspaceChannel channel = new WorkspaceChannel() {
            @Override
            public byte[] send(byte[] content) {
                sent.incrementAndGet();
                FineResult result = new FineResult();
                result.setException(new StackOverflowError("remote"));
                try {
                    return SerializerHelper.serialize(result, GZipSerializerWrapper.wrap(ResultSerializer.getDefault()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public WorkspaceConnection getConnection() {
                return new WorkspaceConnection("id", "designer", "token");
            }

            @Override
            public void close() {
            }
        };
        Runnable service = new WorkspaceProxyPool(channel).get(Runnable.class);
        service.toString();
        service.hashCode();
        assertTrue(service.equals(service));
        assertEquals(0, sent.get());

        Error thrown = null;
        try {
            service.run();
        } catch (StackOverflowError e) {
            thrown = e;
        }
        assertEquals("remote", thrown.getMessage());
        assertEquals(1, sent.get());
    }
}
