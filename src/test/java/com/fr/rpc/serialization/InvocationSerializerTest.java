package com.fr.rpc.serialization;

import com.fr.module.Module;
import com.fr.rpc.Invocation;
import com.fr.serialization.GZipSerializerWrapper;
import com.fr.serialization.SerializationActivator;
import com.fr.serialization.Serializer;
import com.fr.serialization.SerializerHelper;
import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class InvocationSerializerTest {

    @Test
    public void roundTripsInvocationWithArguments() throws Exception {
        Module module = new Module(new SerializationActivator());
        module.start();
        try {
            Method method = String.class.getMethod("regionMatches", boolean.class, int.class, String.class, int.class, int.class);
            Invocation invocation = Invocation.create(method, true, 0, "ABC", 0, 2);
            invocation.addMetaData("username", "admin");

            // as the workspace RPC sends it
            Serializer<Invocation> serializer = GZipSerializerWrapper.wrap(InvocationSerializer.getDefault());
            Invocation read = SerializerHelper.deserialize(SerializerHelper.serialize(invocation, serializer), serializer);

            assertEquals(method, read.getMethod());
            assertArrayEquals(new Object[]{true, 0, "ABC", 0, 2}, read.getParams());
            assertEquals("admin", read.getMetadata().get("username"));
            assertEquals(true, read.getMethod().invoke("abc", read.getParams()));
        } finally {
            module.stop();
        }
    }
}
