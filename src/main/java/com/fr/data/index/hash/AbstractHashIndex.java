package com.fr.data.index.hash;

import com.fr.general.data.DataModel;
import com.fr.general.data.index.IndexException;

import java.util.HashMap;
import java.util.Map;

/**
 * An index of the rows of a data model by the values of one of its columns.
 */
public abstract class AbstractHashIndex {

    protected DataModel dataModel;
    protected int column;
    protected Map<IndexKey, Entry> indexes = new HashMap<IndexKey, Entry>();

    public AbstractHashIndex() {
    }

    public AbstractHashIndex(DataModel dataModel, int column) {
        this.dataModel = dataModel;
        this.column = column;
    }

    public abstract void buildIndex() throws IndexException;

    /**
     * @return the first row holding the value, or -1
     */
    public abstract int search(Object search);

    /**
     * @return all rows holding the value, none when there is none
     */
    public abstract int[] searchAll(Object search);
}
