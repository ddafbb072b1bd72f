package com.fr.general.data;

import com.fr.stable.xml.XMLable;

/**
 * Where a file data set reads its content from.
 */
public interface DataSource extends XMLable {

    @Override
    Object clone() throws CloneNotSupportedException;
}
