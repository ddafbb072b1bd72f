/*
 * Reads and writes objects with standard Java serialization through one shared instance. Reading
 * goes through CustomObjectInputStream, which refuses any class named in a blacklist loaded once
 * from a classpath resource. Other classes resolve normally, with a ClassFactory lookup as
 * fallback. accept limits use to Serializable objects.
 */
package com.fr.serialization;

import com.fr.invoke.ClassFactory;
import com.fr.log.FineLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class JDKSerializer extends AbstractCommonSerializer<Serializable> {

    private JDKSerializer() {

    }

    /**
     * Holder idiom: class initialization builds INSTANCE the first time getInstance touches this
     * class, so no locking is needed.
     */
    private static class SingletonHolder {
        private static final JDKSerializer INSTANCE = new JDKSerializer();
    }

    public static JDKSerializer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void serialize(Serializable object, OutputStream out) throws Exception {
        // The wrapper is not closed, so the caller's stream stays open.
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(object);
    }

    @Override
    public Serializable deserialize(InputStream in) throws Exception {
        CustomObjectInputStream ois = new CustomObjectInputStream(in);
        return (Serializable) ois.readObject();
    }

    public static class CustomObjectInputStream extends ObjectInputStream {

        private static final Set<String> BLACK_SET = new HashSet<>();

        static {
            // Each line of the resource is added as is, as a fully qualified class name. If the
            // resource is missing or cannot be read, the failure is only logged, and the set keeps
            // whatever lines were read before it.
            try (InputStream in = CustomObjectInputStream.class.getResourceAsStream("/com/fr/serialization/blacklist.txt");
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    BLACK_SET.add(line);
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().info("Read black list failed: {}", e.getMessage());
            }
        }

        public CustomObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException, InvalidClassException {
            // This check runs before any class loading, so a listed name is refused without being
            // resolved.
            if (BLACK_SET.contains(desc.getName())) {
                FineLoggerFactory.getLogger().error("{} hit blacklist", desc.getName());
                throw new InvalidClassException(desc.getName(), "Unsafe class blocked from deserialization");
            }
            try {
                return super.resolveClass(desc);
            } catch (Exception e) {
                return ClassFactory.getInstance().classForName(desc.getName());
            }
        }
    }

    @Override
    public boolean accept(Object object) {
        return object instanceof Serializable;
    }
}
