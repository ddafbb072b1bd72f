package com.fr.workspace.engine;

import com.fr.general.IOUtils;
import com.fr.serialization.AbstractCommonSerializer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Carries a stream in a remote call: its bytes are read to the end and sent with their length,
 * and the other side gets a stream over them.
 */
public class InputStreamSerializer extends AbstractCommonSerializer<InputStream> {

    @Override
    public void serialize(InputStream in, OutputStream out) throws Exception {
        byte[] bytes;
        try {
            bytes = IOUtils.inputStream2Bytes(in);
        } finally {
            in.close();
        }
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(bytes.length);
        data.write(bytes);
        data.flush();
    }

    @Override
    public InputStream deserialize(InputStream in) throws Exception {
        DataInputStream data = new DataInputStream(in);
        byte[] bytes = new byte[data.readInt()];
        data.readFully(bytes);
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public boolean accept(Object object) {
        return object instanceof InputStream;
    }
}
