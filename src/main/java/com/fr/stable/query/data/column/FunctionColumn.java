package com.fr.stable.query.data.column;

/**
 * An aggregate function over a column, as in count(t.id).
 */
public class FunctionColumn extends WrappedColumn {

    public static final Class<FunctionColumn> KEY = FunctionColumn.class;

    private final ColumnFunction function;

    public FunctionColumn(Column column, ColumnFunction function) {
        super(column);
        this.function = function;
    }

    public ColumnFunction getFunction() {
        return function;
    }
}
