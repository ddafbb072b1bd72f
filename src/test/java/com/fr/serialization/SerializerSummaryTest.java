package com.fr.serialization;

import com.fr.module.Module;
import com.fr.register.XMLableSerializer;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.management.BadAttributeValueExpException;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SerializerSummaryTest {

    private static Module module;

    @BeforeClass
    public static void start() {
        module = new Module(new SerializationActivator());
        module.start();
    }

    @AfterClass
    public static void stop() {
        module.stop();
    }

    @Test
    public void roundTripsNullSerializableXMLableAndCustomMark() throws Exception {
        Serializer<Object> serializer = SerializerSummary.wrap(XMLableSerializer.getInstance(), new PairSerializer());

        assertNull(SerializerHelper.deserialize(SerializerHelper.serialize(null, serializer), serializer));

        List<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
        assertEquals(list, SerializerHelper.deserialize(SerializerHelper.serialize(list, serializer), serializer));

        Siblings siblings = (Siblings) SerializerHelper.deserialize(
                SerializerHelper.serialize(new Siblings("1", "2"), serializer), serializer);
        assertEquals("1", siblings.a);
        assertEquals("2", siblings.b);

        byte[] pairBytes = SerializerHelper.serialize(new Pair(3, 4), serializer);
        Pair pair = (Pair) SerializerHelper.deserialize(pairBytes, serializer);
        assertEquals(3, pair.x);
        assertEquals(4, pair.y);
        // the mark names the custom serializer: a summary without it can't read the object
        try {
            SerializerHelper.deserialize(pairBytes, SerializerSummaryAdaptor.get());
            fail();
        } catch (SerializationException expected) {
            assertTrue(expected.getCause() instanceof SerializerNotFoundException);
        }
    }

    @Test
    public void blacklistedClassIsRefused() throws Exception {
        byte[] bytes = SerializerHelper.serialize(new BadAttributeValueExpException("x"), SerializerSummaryAdaptor.get());
        try {
            SerializerHelper.deserialize(bytes, SerializerSummaryAdaptor.get());
            fail();
        } catch (SerializationException expected) {
            assertTrue(expected.getCause() instanceof InvalidClassException);
        }
    }

    /**
     * Writes two sibling elements, as an XMLable whose caller writes the enclosing tag does.
     */
    public static class Siblings implements XMLable {

        private String a;
        private String b;

        public Siblings(String a, String b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void readXML(XMLableReader reader) {
            if (reader.isChildNode()) {
                if ("A".equals(reader.getTagName())) {
                    a = reader.getAttrAsString("v", null);
                } else if ("B".equals(reader.getTagName())) {
                    b = reader.getAttrAsString("v", null);
                }
            }
        }

        @Override
        public void writeXML(XMLPrintWriter writer) {
            writer.startTAG("A").attr("v", a).end();
            writer.startTAG("B").attr("v", b).end();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Not serializable by the JDK: only its own serializer takes it.
     */
    static class Pair {

        final int x;
        final int y;

        Pair(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    static class PairSerializer extends AbstractCommonSerializer<Pair> {

        @Override
        public void serialize(Pair pair, OutputStream out) throws Exception {
            DataOutputStream data = new DataOutputStream(out);
            data.writeInt(pair.x);
            data.writeInt(pair.y);
            data.flush();
        }

        @Override
        public Pair deserialize(InputStream in) throws Exception {
            DataInputStream data = new DataInputStream(in);
            return new Pair(data.readInt(), data.readInt());
        }

        @Override
        public boolean accept(Object object) {
            return object instanceof Pair;
        }
    }
}
