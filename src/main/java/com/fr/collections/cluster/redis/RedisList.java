/*
 * Exposes one Redis list, named by the object's path, as a java.util.List whose reads and writes
 * go straight to the server; apart from iterator lookahead, nothing is held locally. Simple
 * operations map to single list commands (LLEN, RPUSH, LREM, LINDEX, LPOP, LRANGE). Positional
 * insert, set, remove by index, bulk contains/remove/retain and indexOf run server-side scripts
 * that are fetched by id and called through eval. Values pass through the base class's encodeValue
 * and decodeValue. subList returns a RedisSubList that addresses a window of the same key by
 * adding an offset to every index and tracks the window size itself; its iterators, like the
 * list's own, fetch one element per step by index.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineList;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;
import redis.clients.jedis.exceptions.JedisDataException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

public class RedisList<V> extends RedisObject implements FineList<V> {

    /**
     * Kept so RedisSubList can pass this same pool to its own constructor.
     */
    private FineStorePool pool;

    public RedisList(String path, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(path, collectionsClient, pool);
        this.pool = pool;
    }

    /**
     * Element count from LLEN on the key, converted with INT_CONVERTOR; under Redis semantics a
     * missing key counts as zero.
     */
    @Override
    public int size() {
        return INT_CONVERTOR.convert(llen(nameBytes));
    }

    @Override
    public boolean isEmpty() {
        return this.size() == 0;
    }

    /**
     * Built on the listIndexOf script, so it costs one round trip and applies checkValue to o
     * first.
     */
    @Override
    public boolean contains(Object o) {
        return indexOf(o) != -1;
    }

    /**
     * The plain iterator is the list iterator starting at index 0, which issues one LINDEX per
     * hasNext.
     */
    @Override
    public Iterator<V> iterator() {
        return listIterator();
    }

    /**
     * Both toArray forms copy a snapshot read with LRANGE 0 -1; later changes to the Redis list
     * are not reflected in the array.
     */
    @Override
    public Object[] toArray() {
        return getAll().toArray();
    }

    @Override
    public <T> T[] toArray(T[] ts) {
        return getAll().toArray(ts);
    }

    /**
     * RPUSH appends to the tail, creating the key if it does not exist; its reply becomes the
     * boolean through RPUSH_BOOLEAN.
     */
    @Override
    public boolean add(V v) {
        checkValue(v);

        return RPUSH_BOOLEAN.convert(rpush(nameBytes, encodeValue(v)));
    }

    /**
     * LREM with count 1 removes only the first occurrence counted from the head; the removed count
     * is converted to the boolean.
     */
    @Override
    public boolean remove(Object o) {
        return BOOLEAN_CONVERTOR.convert(lrem(nameBytes, 1, encodeValue(o)));
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        checkValue(collection);

        // An empty collection is trivially contained, so no script call is made.
        if (collection.isEmpty()) {
            return true;
        }

        // The listContainsAll script receives the key as its single KEYS entry and each encoded
        // element as one argument.
        return BOOLEAN_CONVERTOR.convert(eval(
                encodeString(getScriptById("listContainsAll")),
                toNameBytesList(),
                encodeParameters(collection)
        ));
    }

    @Override
    public boolean addAll(Collection<? extends V> collection) {
        checkValue(collection);

        // Returns early because RPUSH needs at least one value, so an empty addAll leaves the list
        // unchanged and returns false.
        if (collection.isEmpty()) {
            return false;
        }

        return RPUSH_BOOLEAN.convert(rpush(nameBytes, encodeParameters(collection).toArray(new byte[0][0])));
    }

    @Override
    public boolean addAll(int i, Collection<? extends V> collection) {
        checkValue(collection);

        // Only negative indexes are rejected here; an index above the size is left to the
        // listAddAll script.
        if (i < 0) {
            throw new IndexOutOfBoundsException("[Cluster] index: " + i);
        }

        if (collection.isEmpty()) {
            return false;
        }

        List<byte[]> args = new ArrayList<byte[]>();
        // The insertion index goes first in the script arguments, followed by the encoded elements
        // in collection order; add(2, x) sends [2, x].
        args.add(encodeIntParameter(i));
        args.addAll(encodeParameters(collection));

        return BOOLEAN_CONVERTOR.convert(eval(
                encodeString(getScriptById("listAddAll")),
                toNameBytesList(),
                args
        ));
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        checkValue(collection);

        if (collection.isEmpty()) {
            return false;
        }

        // Success is decided by comparing the script reply with RET_SUCCESS_OBJ rather than
        // through BOOLEAN_CONVERTOR.
        return RET_SUCCESS_OBJ.equals(eval(
                encodeString(getScriptById("listRemoveAll")),
                toNameBytesList(),
                encodeParameters(collection)
        ));
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        checkValue(collection);

        // Retaining nothing means removing everything, so the key is deleted instead of running
        // the script.
        if (collection.isEmpty()) {
            return delete();
        }

        return BOOLEAN_CONVERTOR.convert(eval(
                encodeString(getScriptById("listRetainAll")),
                toNameBytesList(),
                encodeParameters(collection)
        ));
    }

    @Override
    public void clear() {
        delete();
    }

    @Override
    public V get(int i) {
        // LINDEX returns nil for an index past either end, and the iterators below treat a null
        // result as no element; negative indexes count from the tail as in Redis, so get(-1) reads
        // the last element.
        return decodeValue(lindex(nameBytes, i));
    }

    @Override
    public V set(int i, V v) {
        checkValue(v);

        try {
            // The listSet script gets the index and the new encoded value, and its byte-array
            // reply is decoded as the return value.
            return decodeValue((byte[]) eval(
                    encodeString(getScriptById("listSet")),
                    1, nameBytes, encodeIntParameter(i), encodeValue(v)
            ));
        } catch (JedisDataException jde) {
            // Only a JedisDataException whose message contains "ERR index out of range " becomes
            // an IndexOutOfBoundsException; for any other such exception the method reaches return
            // null.
            if (jde.getMessage() != null && jde.getMessage().contains("ERR index out of range ")) {
                throw new IndexOutOfBoundsException("[Cluster] index out of range");
            }
        }

        return null;
    }

    /**
     * Delegates to addAll with a one-element set, so the same negative-index check and listAddAll
     * script apply.
     */
    @Override
    public void add(int i, V v) {
        addAll(i, Collections.singleton(v));
    }

    @Override
    public V remove(int i) {
        // the head can be popped directly without a script
        if (i == 0) {
            return decodeValue(lpop(nameBytes));
        }

        // Any index other than 0 goes through the listRemove script, whose byte-array reply is
        // decoded as the result.
        return decodeValue((byte[]) eval(
                encodeString(getScriptById("listRemove")),
                1, nameBytes, encodeIntParameter(i)
        ));
    }

    @Override
    public int indexOf(Object o) {
        return scriptIndex(getScriptById("listIndexOf"), o);
    }

    /**
     * Same as indexOf, but with the listLastIndexOf script.
     */
    @Override
    public int lastIndexOf(Object o) {
        return scriptIndex(getScriptById("listLastIndexOf"), o);
    }

    @Override
    public ListIterator<V> listIterator() {
        return listIterator(0);
    }

    /**
     * Cursor state lives only in this iterator, and every step reads by index, so writes to the
     * key from elsewhere can shift elements between calls. Example: listIterator(2) starts with
     * currentIndex 1, so the first hasNext reads index 2.
     */
    @Override
    public ListIterator<V> listIterator(final int ind) {
        return new ListIterator<V>() {

            // Lookahead filled by hasPrevious so that previous need not read again.
            private V prevCurrentValue;
            // Lookahead filled by hasNext so that next need not read again.
            private V nextCurrentValue;
            // Element returned by the last next or previous; remove clears it.
            private V currentValueHasRead;
            // index of the element just before the cursor
            private int currentIndex = ind - 1;
            // Starts true so that remove and set throw until next or previous is called; it is set
            // true again after remove or add.
            private boolean hasBeenModified = true;
            // Tells remove and set whether the element just read sits at currentIndex (after next)
            // or at currentIndex + 1 (after previous).
            private boolean lastWasPrevious;

            @Override
            public boolean hasNext() {
                // Reads the element after the cursor by index; a null result is taken to mean the
                // end of the list.
                V value = get(currentIndex + 1);

                if (value != null) {
                    nextCurrentValue = value;
                }

                return value != null;
            }

            @Override
            public V next() {
                // A value cached by an earlier hasNext is used without another read; otherwise
                // hasNext is called to fetch it.
                if (nextCurrentValue == null && !hasNext()) {
                    throw new NoSuchElementException("No such element at index " + currentIndex);
                } else {
                    currentIndex++;
                    lastWasPrevious = false;
                    currentValueHasRead = nextCurrentValue;
                    nextCurrentValue = null;
                    // Both caches are cleared because the cursor moved, so the next hasNext or
                    // hasPrevious must read again.
                    prevCurrentValue = null;

                    hasBeenModified = false;
                }

                return currentValueHasRead;
            }

            @Override
            public void remove() {
                if (currentValueHasRead == null) {
                    throw new IllegalStateException("Neither next nor previous have been called");
                }
                if (hasBeenModified) {
                    throw new IllegalStateException("Element been already deleted");
                }

                // After previous, the element read is at currentIndex + 1 and the cursor stays
                // put. After next, it is at currentIndex, and the cursor steps back because later
                // elements shift left. Example: after next returns index 3, remove deletes index 3
                // and currentIndex becomes 2.
                if (lastWasPrevious) {
                    RedisList.this.remove(currentIndex + 1);
                } else {
                    RedisList.this.remove(currentIndex);
                    currentIndex--;
                }

                hasBeenModified = true;
                currentValueHasRead = null;
            }

            @Override
            public boolean hasPrevious() {
                // A currentIndex of -1 means the cursor is at the start, so no read is made.
                if (currentIndex < 0) {
                    return false;
                }

                V value = get(currentIndex);

                if (value != null) {
                    prevCurrentValue = value;
                }

                return value != null;
            }

            @Override
            public V previous() {
                if (prevCurrentValue == null && !hasPrevious()) {
                    throw new NoSuchElementException("[Cluster] No such element at index " + currentIndex);
                } else {
                    // The cursor steps back past the element read, which now sits at currentIndex
                    // + 1.
                    currentIndex--;
                    lastWasPrevious = true;
                    hasBeenModified = false;
                    nextCurrentValue = null;

                    currentValueHasRead = prevCurrentValue;
                    prevCurrentValue = null;
                }

                return currentValueHasRead;
            }

            @Override
            public int nextIndex() {
                return currentIndex + 1;
            }

            @Override
            public int previousIndex() {
                return currentIndex;
            }

            @Override
            public void set(V v) {
                // Throws before the first next or previous, and after a remove or add until the
                // next read.
                if (hasBeenModified) {
                    throw new IllegalStateException();
                }

                // Writes the element just read: at currentIndex after next, one further after
                // previous.
                RedisList.this.set(lastWasPrevious ? currentIndex + 1 : currentIndex, v);
            }

            @Override
            public void add(V v) {
                // Inserts at the cursor and moves past the new element, so a following next
                // returns the element that came after the cursor before the insert.
                RedisList.this.add(currentIndex + 1, v);
                currentIndex++;

                hasBeenModified = true;
            }
        };
    }

    @Override
    public List<V> subList(int from, int to) {
        // The size is read once with LLEN for the bounds checks; the window then stays fixed even
        // if the list changes.
        int size = size();

        if (from < 0) {
            throw new IndexOutOfBoundsException("[Cluster] fromIndex = " + from);
        }
        if (to > size) {
            throw new IndexOutOfBoundsException("[Cluster] toIndex = " + to);
        }
        if (from > to) {
            throw new IllegalArgumentException("[Cluster] fromIndex(" + from + ") > toIndex(" + to + ")");
        }

        // A base offset of 0 makes the window start at absolute index from; subList(2, 5) covers
        // indexes 2 to 4.
        return new RedisSubList<V>(this, 0, from, to);
    }

    /**
     * Reads the whole list in one LRANGE 0 -1 and decodes it in order; RedisSubList overrides this
     * to read only its window.
     */
    @SuppressWarnings("unchecked")
    protected List<V> getAll() {
        return decodeValues(lrange(nameBytes, 0, -1));
    }

    /**
     * Shared by indexOf and lastIndexOf: the value is checked, then one eval sends the key and the
     * encoded value, and the reply is converted to an int that contains compares with -1.
     */
    private int scriptIndex(String script, Object o) {
        checkValue(o);

        return INT_CONVERTOR.convert(eval(
                encodeString(script),
                1, nameBytes, encodeValue(o)
        ));
    }

    //-------------------------------------------------SubList--------------------------------------------------------

    private class RedisSubList<V> extends RedisList<V> {
        /**
         * Window onto the same Redis key as the list it was cut from, with every index shifted by
         * offset and forwarded to parent; nested sublists keep the same parent and fold their own
         * offset in.
         */
        private RedisList<V> parent;
        /**
         * Absolute index in the Redis list of this window's first element.
         */
        private int offset;

        /**
         * Used only in the checkIndex message.
         */
        private int fromIndex;
        /**
         * Window size tracked locally; only this sublist's own add, addAll, remove and clear
         * change it, and it is never reread from Redis.
         */
        private AtomicInteger size = new AtomicInteger();

        public RedisSubList(RedisList<V> list, int baseOffset, int fromIndex, int endIndex) {
            // Binds to the same key name and client, so inherited commands such as lrange, ltrim
            // and eval act on the parent list's data.
            super(list.getName(), list.getCollectionsClient(), RedisList.this.pool);
            parent = list;
            // Example: subList(2, 6) on the root gives offset 2 and size 4; subList(1, 3) on that
            // gives offset 3 and size 2.
            offset = baseOffset + fromIndex;
            size.set(endIndex - fromIndex);
            this.fromIndex = fromIndex;
        }

        /**
         * Checked against the window, then forwarded to the parent at offset + index.
         */
        @Override
        public V set(int index, V element) {
            rangeCheck(index);
            return parent.set(getParentRealIndex(index), element);
        }

        @Override
        public V get(int index) {
            rangeCheck(index);
            return parent.get(getParentRealIndex(index));
        }

        @Override
        public int size() {
            return size.get();
        }

        @Override
        public void add(int index, V element) {
            rangeCheckForAdd(index);
            parent.add(getParentRealIndex(index), element);
            // The size grows only after the parent insert returns without throwing.
            size.incrementAndGet();
        }

        @Override
        public V remove(int index) {
            rangeCheck(index);
            V remove = parent.remove(getParentRealIndex(index));
            size.decrementAndGet();
            return remove;
        }

        @Override
        public boolean addAll(Collection<? extends V> c) {
            // Inserts at the end of the window.
            return addAll(size.get(), c);
        }

        @Override
        public boolean addAll(int index, Collection<? extends V> c) {
            rangeCheckForAdd(index);
            boolean b = parent.addAll(getParentRealIndex(index), c);
            // The size grows by the collection's size only when the parent reports a change.
            if (b) {
                size.addAndGet(c.size());
            }
            return b;
        }

        @Override
        public boolean add(V v) {
            add(size.get(), v);
            return true;
        }

        /**
         * The position comes from the window snapshot by equals, and removal then goes through the
         * index path so the tracked size stays in step.
         */
        @Override
        public boolean remove(Object o) {
            int i = indexOf(o);
            if (i < 0) {
                return false;
            }
            remove(i);
            return true;
        }

        @Override
        public boolean containsAll(Collection<?> c) {
            // Compared locally against the decoded window rather than by script.
            return getAll().containsAll(c);
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            return removeMatching(c, true);
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            return removeMatching(c, false);
        }

        private boolean removeMatching(Collection<?> c, boolean matching) {
            List<V> all = getAll();
            boolean modified = false;
            // Walks backwards so that removing index i does not shift elements still to be
            // visited. With matching true, elements found in c are removed (removeAll); with
            // false, those not found are removed (retainAll). Each removal is a separate server
            // call.
            for (int i = all.size() - 1; i >= 0; i--) {
                if (c.contains(all.get(i)) == matching) {
                    remove(i);
                    modified = true;
                }
            }
            return modified;
        }

        @Override
        public List<V> subList(int from, int to) {
            if (from < 0) {
                throw new IndexOutOfBoundsException("[Cluster] fromIndex = " + from);
            }
            if (to > size.get()) {
                throw new IndexOutOfBoundsException("[Cluster] toIndex = " + to);
            }
            if (from > to) {
                throw new IllegalArgumentException("[Cluster] fromIndex(" + from + ") > toIndex(" + to + ")");
            }

            // The offset of this sublist is passed as the base and the root list stays the parent,
            // so the offset is applied once.
            return new RedisSubList<V>(parent, offset, from, to);
        }

        @Override
        protected List<V> getAll() {
            // Only the window; an empty one is not read, as LRANGE 0 -1 would give the whole list.
            if (size.get() == 0) {
                return new ArrayList<V>();
            }
            // Example: offset 3 and size 4 read LRANGE 3 6, with both ends inclusive.
            return decodeValues(lrange(nameBytes, offset, getParentRealIndex(size.get() - 1)));
        }

        /**
         * Both searches run locally on the window snapshot, so the index returned is relative to
         * the window.
         */
        @Override
        public int indexOf(Object o) {
            return getAll().indexOf(o);
        }

        @Override
        public int lastIndexOf(Object o) {
            return getAll().lastIndexOf(o);
        }

        @Override
        public void clear() {
            if (offset != 0) {
                // The listSubListClear script gets the window's absolute start and the index just
                // past its last element; offset 2 and size 3 send 2 and 5.
                eval(
                        encodeString(getScriptById("listSubListClear")),
                        1, nameBytes, encodeIntParameter(getParentRealIndex(0)),
                        encodeIntParameter(getParentRealIndex(size.get()))
                );
            } else {
                // When offset is 0 the window starts at the head, so keeping only the elements
                // from the window size onward drops it.
                ltrim(nameBytes, size.get(), -1);
            }

            // The window is now empty, but its offset is kept, so later inserts land at the same
            // place.
            size.set(0);
        }

        /**
         * Index for get, set and remove must lie in 0 to size - 1.
         */
        private void rangeCheck(int index) {
            if (index < 0 || index >= size.get()) {
                throw new IndexOutOfBoundsException(outOfBoundsMsg(index));
            }
        }

        /**
         * Inserts may also go at size, the end of the window.
         */
        private void rangeCheckForAdd(int index) {
            if (index < 0 || index > size.get()) {
                throw new IndexOutOfBoundsException(outOfBoundsMsg(index));
            }
        }

        private String outOfBoundsMsg(int index) {
            return "Index: " + index + ", Size: " + size.get();
        }

        private int getParentRealIndex(int index) {
            return offset + index;
        }

        @Override
        public ListIterator<V> listIterator() {
            return listIterator(0);
        }

        private void checkIndex(int index) {
            if (index < 0 || index > size.get()) {
                throw new IndexOutOfBoundsException("[Cluster] index: " + index + " but current fromIndex: " + fromIndex + " toIndex: " + (fromIndex + size.get()));
            }
        }


        /**
         * Follows the same cursor rules as the root iterator, but indexes are relative to the
         * window and go through this sublist's checked get, set, add and remove.
         */
        @Override
        public ListIterator<V> listIterator(final int ind) {

            return new ListIterator<V>() {

                private V prevCurrentValue;
                private V nextCurrentValue;
                private V currentValueHasRead;
                // index of the element just before the cursor
                private int currentIndex = ind - 1;
                private boolean hasBeenModified = true;
                private boolean lastWasPrevious;

                @Override
                public boolean hasNext() {
                    V value = null;

                    // Bounded by the tracked size, because get throws past the window instead of
                    // returning null.
                    if (currentIndex + 1 < size.get()) {
                        value = get(currentIndex + 1);

                        if (value != null) {
                            nextCurrentValue = value;
                        }
                    }


                    return value != null;
                }

                @Override
                public V next() {
                    if (nextCurrentValue == null && !hasNext()) {
                        throw new NoSuchElementException("[Cluster] No such element at index " + currentIndex);
                    } else {
                        currentIndex++;
                        lastWasPrevious = false;
                        currentValueHasRead = nextCurrentValue;
                        nextCurrentValue = null;
                        prevCurrentValue = null;

                        hasBeenModified = false;
                    }

                    return currentValueHasRead;
                }

                @Override
                public void remove() {
                    if (currentValueHasRead == null) {
                        throw new IllegalStateException("[Cluster] Neither next nor previous have been called");
                    }
                    if (hasBeenModified) {
                        throw new IllegalStateException("[Cluster] Element been already deleted");
                    }

                    if (lastWasPrevious) {
                        RedisSubList.this.remove(currentIndex + 1);
                    } else {
                        RedisSubList.this.remove(currentIndex);
                        currentIndex--;
                    }

                    hasBeenModified = true;
                    currentValueHasRead = null;
                }

                @Override
                public boolean hasPrevious() {
                    if (currentIndex < 0) {
                        return false;
                    }

                    V value = get(currentIndex);

                    if (value != null) {
                        prevCurrentValue = value;
                    }

                    return value != null;
                }

                @Override
                public V previous() {
                    if (prevCurrentValue == null && !hasPrevious()) {
                        throw new NoSuchElementException("[Cluster] No such element at index " + currentIndex);
                    } else {
                        currentIndex--;
                        lastWasPrevious = true;
                        hasBeenModified = false;
                        nextCurrentValue = null;

                        currentValueHasRead = prevCurrentValue;
                        prevCurrentValue = null;
                    }

                    return currentValueHasRead;
                }

                @Override
                public int nextIndex() {
                    return currentIndex + 1;
                }

                @Override
                public int previousIndex() {
                    return currentIndex;
                }

                @Override
                public void set(V v) {
                    if (hasBeenModified) {
                        throw new IllegalStateException();
                    }

                    RedisSubList.this.set(lastWasPrevious ? currentIndex + 1 : currentIndex, v);
                }

                @Override
                public void add(V v) {
                    RedisSubList.this.add(currentIndex + 1, v);
                    currentIndex++;

                    hasBeenModified = true;
                }
            };
        }
    }
}
