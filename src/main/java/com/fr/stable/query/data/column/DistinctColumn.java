package com.fr.stable.query.data.column;

/**
 * The distinct values of a column, as in count(distinct t.id).
 */
public class DistinctColumn extends WrappedColumn {

    public static final Class<DistinctColumn> KEY = DistinctColumn.class;

    public static final String MODIFIER = "distinct";

    public DistinctColumn(Column column) {
        super(column);
    }
}
