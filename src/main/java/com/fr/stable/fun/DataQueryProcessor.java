package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.xml.XMLable;

/**
 * A plugin's query settings of an SQL data set, read and written with it.
 */
public interface DataQueryProcessor extends Mutable, XMLable {

    String MARK_STRING = "DataQueryProcessor";

    /**
     * @return a new processor of the same kind, for one data set
     */
    DataQueryProcessor newInstance();
}
