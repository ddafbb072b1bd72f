package com.fr.data.impl.storeproc;

import com.fr.data.impl.DBTableData;

/**
 * A data set that calls a stored procedure ({@code {call p(...)}}) and reads its first result;
 * the database models run such calls through the dialect.
 */
public class StoreProcedure extends DBTableData {

    private static final long serialVersionUID = 1L;
}
