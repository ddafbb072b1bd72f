package com.fr.cache.list;

import com.fr.log.FineLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table of values kept in a temporary file mapped into memory, column by column: values are
 * added to the end of a column and read by column and row. The file is deleted by {@link #clear()};
 * its mapped segments are freed by the garbage collector.
 */
public class MappedByteBufferTable {

    private static final int SEGMENT_SIZE = 8 * 1024 * 1024;
    private static final byte NULL = 0;
    private static final byte OBJECT = 1;

    private final int columnCount;
    private final List<long[]> offsets = new ArrayList<long[]>();
    private final int[] sizes;
    private final List<MappedByteBuffer> segments = new ArrayList<MappedByteBuffer>();
    private File file;
    private RandomAccessFile access;
    private long fileLength;

    public MappedByteBufferTable(int columnCount) {
        this.columnCount = columnCount;
        this.sizes = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            offsets.add(new long[16]);
        }
    }

    public int columnCount() {
        return columnCount;
    }

    /**
     * @return the number of rows whose every column was added
     */
    public synchronized int rowCount() {
        int rows = Integer.MAX_VALUE;
        for (int size : sizes) {
            rows = Math.min(rows, size);
        }
        return columnCount == 0 ? 0 : rows;
    }

    /**
     * Adds a value at the end of the column.
     */
    public synchronized void addValueAt(int column, Object value) {
        try {
            byte[] bytes = toBytes(value);
            long offset = write(bytes);
            long[] columnOffsets = offsets.get(column);
            if (sizes[column] == columnOffsets.length) {
                columnOffsets = Arrays.copyOf(columnOffsets, columnOffsets.length * 2);
                offsets.set(column, columnOffsets);
            }
            columnOffsets[sizes[column]++] = offset;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot cache a value on disk: " + e.getMessage(), e);
        }
    }

    public synchronized Object getValueAt(int column, int row) {
        if (row < 0 || row >= sizes[column]) {
            return null;
        }
        long offset = offsets.get(column)[row];
        ByteBuffer buffer = segments.get((int) (offset >>> 32)).duplicate();
        buffer.position((int) (offset & 0xFFFFFFFFL));
        int length = buffer.getInt();
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return fromBytes(bytes);
    }

    /**
     * Drops the values and deletes the file.
     */
    public synchronized void clear() {
        segments.clear();
        Arrays.fill(sizes, 0);
        if (access != null) {
            try {
                access.close();
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            access = null;
        }
        if (file != null && !file.delete()) {
            file.deleteOnExit();
        }
        file = null;
        fileLength = 0;
    }

    /**
     * @return the segment (high 32 bits) and position (low 32 bits) of the written bytes
     */
    private long write(byte[] bytes) throws IOException {
        int needed = bytes.length + 4;
        MappedByteBuffer segment = segments.isEmpty() ? null : segments.get(segments.size() - 1);
        if (segment == null || segment.remaining() < needed) {
            segment = map(Math.max(SEGMENT_SIZE, needed));
        }
        long offset = ((long) (segments.size() - 1) << 32) | segment.position();
        segment.putInt(bytes.length);
        segment.put(bytes);
        return offset;
    }

    private MappedByteBuffer map(int size) throws IOException {
        if (access == null) {
            file = File.createTempFile("mapped_table", ".tmp");
            file.deleteOnExit();
            access = new RandomAccessFile(file, "rw");
        }
        MappedByteBuffer segment = access.getChannel().map(FileChannel.MapMode.READ_WRITE, fileLength, size);
        fileLength += size;
        segments.add(segment);
        return segment;
    }

    private static byte[] toBytes(Object value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (value == null) {
            out.write(NULL);
        } else {
            out.write(OBJECT);
            try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
                objects.writeObject(value);
            }
        }
        return out.toByteArray();
    }

    private static Object fromBytes(byte[] bytes) {
        if (bytes[0] == NULL) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes, 1, bytes.length - 1))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read a value cached on disk: " + e.getMessage(), e);
        }
    }
}
