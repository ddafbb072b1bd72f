/*
 * Turns XMLable objects into a byte stream and back. serialize writes the object's XML inside an
 * enclosing element, then writes the class name and the XML text as two Java-serialized strings.
 * deserialize reads those two strings in the same order, resolves the class and checks that it is
 * XMLable. It then creates an instance without running a constructor and lets the XML reader fill
 * it. One shared instance is handed out through getInstance.
 */
package com.fr.register;

import com.fr.invoke.ClassFactory;
import com.fr.serialization.AbstractCommonSerializer;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.objenesis.Objenesis;
import org.objenesis.ObjenesisStd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class XMLableSerializer extends AbstractCommonSerializer<XMLable> {

    private static final XMLableSerializer INSTANCE = new XMLableSerializer();

    public static XMLableSerializer getInstance(){
        return INSTANCE;
    }

    /**
     * Objenesis builds instances without calling a constructor, so XMLable classes that lack a
     * usable no-argument constructor can still be read back.
     */
    private final Objenesis objenesis = new ObjenesisStd();
    private final Set<Class<? extends XMLable>> accept = new HashSet<Class<? extends XMLable>>();

    private XMLableSerializer() {
    }


    @Override
    public void serialize(XMLable object, OutputStream out) throws Exception {
        // The XML is buffered in memory first so that all of it can become a single String before
        // anything is written to out.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLPrintWriter printWriter = XMLPrintWriter.create(baos);
        // an enclosing root element, so an object that writes sibling elements reads back whole
        printWriter.startTAG("R");
        object.writeXML(printWriter);
        printWriter.end();
        printWriter.flush();
        String string = new String(baos.toByteArray(), "UTF-8");
        ObjectOutputStream objectOut = new ObjectOutputStream(out);
        // The class name goes first and the XML second; deserialize reads them back in exactly
        // this order.
        objectOut.writeObject(object.getClass().getName());
        objectOut.writeObject(string);
    }

    @Override
    public XMLable deserialize(InputStream in) throws Exception {
        ObjectInputStream objectIn = createStringInputStream(in);
        String className = (String)objectIn.readObject();
        String string = (String)objectIn.readObject();
        // Both a null lookup result and a class that is not XMLable are rejected before anything
        // is instantiated.
        Class<?> clazz = ClassFactory.getInstance().classForName(className);
        if (clazz == null || !XMLable.class.isAssignableFrom(clazz)) {
            throw new InvalidClassException(className, "not an XMLable type");
        }
        // instantiate without calling a constructor, then fill from the XML
        XMLable xmlable = (XMLable) objenesis.getInstantiatorOf(clazz).newInstance();
        // Whatever the XML carries is set on the new instance, so any field the XML does not
        // mention keeps its JVM default value rather than a constructor-assigned one.
        XMLableReader.createXMLableReader(string).readXMLObject(xmlable);
        return xmlable;
    }

    @Override
    public boolean accept(Object obj) {
        return obj instanceof XMLable;
    }

    // the stream carries only strings, which need no class resolution
    private static ObjectInputStream createStringInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Any object that needs a class descriptor fails here, so the stream can only
                // yield values that are read without class resolution.
                throw new InvalidClassException(desc.getName(), "unexpected class in stream");
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("proxy", "unexpected class in stream");
            }
        };
    }
}
