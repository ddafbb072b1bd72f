package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dml.Table;

/**
 * A table that the program creates in a database of its own.
 */
public interface TableObject {

    Table getTable();
}
