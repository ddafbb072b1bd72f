/*
 * Keeps each session's latest unfinished message in a memory-mapped file so that it can be
 * replayed after a restart. The file is split into fixed-length slots, and each session holds a
 * single slot index until calculationEnd submits its message and frees the slot. A slot's first
 * byte marks it live or finished, and subclasses serialize the rest. recover reads every live slot
 * back, submits it to the metric and deletes the file. The file name is stored per generic type in
 * StoreFileConfig, and the slot count starts from a memory-scaled value and doubles when full.
 */
package com.fr.web.core;

import com.fr.general.IOUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Recorder;
import com.fr.intelli.record.scene.Metric;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class MessageRecorder<T> implements Recorder<T> {

    protected static final int FIELD_MAX_SIZE = 10000;
    private static final  int MESSAGE_SIZE = 20000;
    private static final long DEFAULT_MEM = 8L * 1024L * 1024L * 1024L;
    private static final byte HEADER = 127;
    private static final byte POISON = 0;
    /**
     * Stays null until the first write maps the file; recover sets it back to null.
     */
    protected MappedByteBuffer buffer = null;
    private FileChannel channel = null;
    /**
     * Free slot indexes, taken from the head and returned at the tail.
     */
    private LinkedList<Integer> availableIndexes = new LinkedList<Integer>();
    private Map<String, MessageHolder<T>> sessionIndexes = new HashMap<String, MessageHolder<T>>();
    /**
     * Field initializers run before subclass constructor bodies, so an override of getCurrentMax
     * must not read subclass fields.
     */
    private int size = getMessageSizeByCurrentMemory();

    protected MessageRecorder() {

    }

    protected abstract Class<T> genericType();


    @Override
    public synchronized void write(String sessionId, T message) {
        if (buffer == null) {
            initWriter(size);
        }
        MessageHolder<T> holder = sessionIndexes.get(sessionId);
        if (holder == null) {
            int i = getAvailableIndex();
            holder = new MessageHolder<T>(i, message);
            sessionIndexes.put(sessionId, holder);
        } else {
            holder.setMessage(message);
        }

        //标志位
        buffer.position(holder.getIndex() * getMessageLength());
        buffer.put(HEADER);
        doWrite(buffer, message);
        FineLoggerFactory.getLogger().debug("accumulate message {} to file!", message);
    }

    protected abstract void doWrite(ByteBuffer buffer, T message);

    /**
     * Drops all in-memory state before replaying, because the file written by the previous run is
     * the source of truth.
     */
    @Override
    public void recover() {
        if (buffer != null) {
            buffer.clear();
            buffer = null;
            availableIndexes.clear();

        }
        // Every slot is free again once the file is replayed, so no session may keep one.
        sessionIndexes.clear();
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {

            }
            channel = null;
        }

        List<T> messages = new LinkedList<T>();

        String fileName = StoreFileConfig.getInstance().getPath(genericType().getName());

        if (fileName != null) {
            File file = new File(parentFolder(), fileName);
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    int ch;

                    // Each record is one marker byte plus getMessageLength() minus one payload
                    // bytes. Only records marked HEADER are decoded, so finished (POISON) and
                    // never-used zero slots are skipped.
                    while ((ch = fis.read()) != -1) {
                        byte[] bytes = new byte[getMessageLength() - 1];
                        fis.read(bytes);
                        if (ch == HEADER) {
                            T message = doRecover(bytes, new Index(0));
                            if (message != null) {
                                messages.add(message);
                            }
                        }
                    }
                } catch (FileNotFoundException e) {

                } catch (IOException e) {
                    FineLoggerFactory.getLogger().error("read failed!", e);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("recovery failed!", e);
                }
            }
            for (T message : messages) {
                getMetric().submit(message);
                FineLoggerFactory.getLogger().debug("recover message {} from file!", message);

            }
            // The file is deleted even if reading failed part-way; the next write creates it again
            // under the same stored name.
            file.delete();
        }

    }

    protected abstract T doRecover(byte[] buffer, Index i);

    protected abstract int getMessageLength();

    private void initWriter(int size) {
        if (buffer != null) {
            return;
        }
        String fileName = StoreFileConfig.getInstance().getPath(genericType().getName());

        // A missing name is replaced by a random UUID and saved to configuration, so later runs
        // and recover find the same file.
        if (fileName == null) {
            final String uuid = UUID.randomUUID().toString();
            fileName = uuid;
            final String name = fileName;
            Configurations.update(new WorkerAdaptor(StoreFileConfig.class) {
                @Override
                public void run() {
                    StoreFileConfig.getInstance().setPath(genericType().getName(), name);
                }
            });
        }
        File file = new File(parentFolder(), fileName);
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    FineLoggerFactory.getLogger().error("MessageRecorder init error: Please go to FineDB#fine_conf_entity to modify this config - StoreFileConfig.folder");
                    throw new IllegalArgumentException("Process does not have permission to create file "
                            + file.getAbsolutePath());
                }
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error("MessageRecorder init error: Please go to FineDB#fine_conf_entity to modify this config - StoreFileConfig.folder");
                throw new IllegalArgumentException("Process does not have permission to create file "
                        + file.getAbsolutePath());
            }
        }
        try {
            channel = new RandomAccessFile(file, "rw").getChannel();
            // Mapping 10000 slots of 200 bytes needs 2,000,000 bytes; a READ_WRITE mapping larger
            // than the file grows the file.
            buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0L, (long) size * getMessageLength());
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error("could not initial writeBuffer", e);
            throw new RuntimeException(e);
        } finally {
            // Closing the channel does not invalidate a mapping that has already been made, so
            // buffer remains usable.
            IOUtils.close(channel);
        }

        for (int i = 0; i < size; i++) {
            availableIndexes.add(i);
        }
    }

    private int getAvailableIndex() {
        // When every slot is taken, the same file is mapped again at twice the size, so occupied
        // slots keep their bytes and indexes. Example: 5000 full slots grow to 10000, and 5000
        // through 9999 become free.
        if (availableIndexes.isEmpty()) {
            int oldSize = size;
            if (buffer != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {

                }
                buffer.clear();
                buffer = null;
            }
            size = 2 * oldSize;
            initWriter(size);
            // 旧的下标仍被占用，只开放新增的部分
            availableIndexes.clear();
            for (int i = oldSize; i < size; i++) {
                availableIndexes.add(i);
            }
        }
        return availableIndexes.removeFirst();
    }

    private void recycleIndex(int index) {
        availableIndexes.add(index);
    }


    @Override
    public synchronized void calculationEnd(String sessionId, T message) {
        doBeforeEnd(message);
        submitToSwift(sessionId, message);
    }

    private String parentFolder() {
        if (StringUtils.isEmpty(StoreFileConfig.getInstance().getFolder())) {
            return ProductConstants.getEnvHome();
        } else {
            return StoreFileConfig.getInstance().getFolder();
        }
    }

    protected void doBeforeEnd(T message) {
    }


    private void submitToSwift(String sessionId, T message) {
        FineLoggerFactory.getLogger().debug("submit message to swift {}", sessionId);

        getMetric().submit(message);

        // A session that never wrote has no slot; its message is still submitted to the metric.
        MessageHolder<T> holder = sessionIndexes.remove(sessionId);
        if (holder != null) {
            //标志位
            buffer.position(holder.getIndex() * getMessageLength());
            buffer.put(POISON);
            recycleIndex(holder.getIndex());
        }
    }

    protected Metric getMetric() {
        return MetricRegistry.getMetric();
    }

    /**
     * Scales the slot count by maximum heap against 8 GiB: a 4 GiB heap gives 10000 slots, a 2 GiB
     * heap 5000, and any heap at or above 8 GiB the full 20000.
     */
    private int getMessageSizeByCurrentMemory() {
        long max = getCurrentMax();
        if (max >= DEFAULT_MEM) {
            return MESSAGE_SIZE;
        } else {
            return (int) (((double) max / DEFAULT_MEM) * MESSAGE_SIZE);
        }
    }

    protected long getCurrentMax() {
        return Runtime.getRuntime().maxMemory();
    }
}
