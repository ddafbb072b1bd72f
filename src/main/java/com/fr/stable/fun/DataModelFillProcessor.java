package com.fr.stable.fun;

import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.mark.Mutable;

/**
 * Lets a plugin merge the data models of data sets that run the same SQL on the same connection.
 */
public interface DataModelFillProcessor extends Mutable {

    String MARK_STRING = "DataModelFillProcessor";

    /**
     * @param holder the model just made
     * @param key    the connection and SQL of the model
     * @return a holder of the model to use: the one kept under the key, or the one given
     */
    ObjectHolder getOrCreate(ObjectHolder holder, String key);
}
