package com.fr.stable.query.data;

import com.fr.stable.query.data.column.Column;
import com.fr.stable.query.data.column.ColumnFunction;
import com.fr.stable.query.data.column.DistinctColumn;
import com.fr.stable.query.data.column.FunctionColumn;
import com.fr.stable.query.data.column.PlainColumn;

/**
 * A column of a projection query.
 */
public class DataColumn {

    private final Column rawColumn;

    public DataColumn(Column rawColumn) {
        this.rawColumn = rawColumn;
    }

    /**
     * A property, with an aggregate function over it when func is not null.
     */
    public DataColumn(String name, ColumnFunction func) {
        Column plain = new PlainColumn(name);
        this.rawColumn = func == null ? plain : new FunctionColumn(plain, func);
    }

    /**
     * count(*): the number of matching rows, as a Long.
     */
    public static DataColumn rowsCountColumn() {
        return new DataColumn("*", ColumnFunction.COUNT);
    }

    public Column getRawColumn() {
        return rawColumn;
    }

    /**
     * The name of the property under any function or modifier.
     */
    public String getName() {
        PlainColumn plain = rawColumn.unWrapColumn(PlainColumn.KEY);
        return plain == null ? null : plain.getName();
    }

    /**
     * "distinct" when the column is wrapped as distinct, otherwise null.
     */
    public String getModifier() {
        return rawColumn.isType(DistinctColumn.KEY) ? DistinctColumn.MODIFIER : null;
    }

    /**
     * The aggregate function, or null.
     */
    public ColumnFunction getFunc() {
        FunctionColumn function = rawColumn.unWrapColumn(FunctionColumn.KEY);
        return function == null ? null : function.getFunction();
    }
}
