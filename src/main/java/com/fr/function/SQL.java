/*
 * Runs a query through a named data connection and returns values from one column. It gives a
 * single cell when a row is given, otherwise up to maxrows values. The model is destroyed in a
 * finally block after use. The elapsed time is recorded against the original cell position.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.FArray;
import com.fr.general.data.TableDataException;
import com.fr.performance.PerformanceManager;
import com.fr.script.AbstractFunction;
import com.fr.security.function.RestrictScript;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.sql.SQLException;
import java.util.UUID;

/**
 * 获取数据源的一个表的单元值。
 * 查询到的数据在使用后清掉
 */
@RestrictScript
public class SQL extends AbstractFunction {

    private static final int FIFTH_ARG_INDEX = 4;
    private static final String PREFIX = "SQL function:";

    public Object run(final Object[] arguments) {
        // Connection name, query and column are required; fewer than three arguments give the name
        // error.
        if (arguments.length < 3) {
            return Primitive.ERROR_NAME;
        }
        long start = System.nanoTime();
        String dsName = Utils.objectToString(arguments[0]);
        String sql = Utils.objectToString(arguments[1]);
        // Column and row arguments are one-based; subtracting 1 gives the zero-based index dm
        // expects. rowIndex stays -1 when absent, which selects the column mode below.
        int columnIndex = Utils.objectToNumber(arguments[2], false).intValue() -1;// 从1开始
        int rowIndex = -1;
        if (arguments.length > 3) {
            rowIndex = Utils.objectToNumber(arguments[3], false).intValue() -1;// 从1开始
        }

        // -1 means no cap, so every row of the result is read.
        int maxrows = -1;
        if (arguments.length > FIFTH_ARG_INDEX) {
            maxrows = Utils.objectToNumber(arguments[FIFTH_ARG_INDEX], false).intValue();
        }

        // 通过数据连接名建立新的Connection进行查询; maxrows caps the rows read, it is not the
        // memory-or-disk switch of the model
        AbstractDBDataModel dm = DBTableData.createCacheableDBResultSet(new NameDatabaseConnection(dsName), sql, -1);
        Object value;
        try {
            if (rowIndex >= 0) {
                value = dm.getValueAt(rowIndex, columnIndex);
            } else {
                // The array holds maxrows values when maxrows is non-negative and
                // dm.hasRow(maxrows) holds; otherwise it holds getRowCount values.
                Object[] objs = new Object[maxrows >= 0 && dm.hasRow(maxrows) ? maxrows : dm.getRowCount()];
                for (int i = 0; i < objs.length; i++) {
                    objs[i] = dm.getValueAt(i, columnIndex);
                }
                // One value is returned bare, none becomes Primitive.NULL, and several are wrapped
                // in an FArray.
                if(objs.length == 1) {
                    value = objs[0];
                } else if(objs.length == 0) {
                    value = Primitive.NULL;
                } else {
                    value = new FArray(objs);
                }
            }
            dm.getMetric().setDsName(PREFIX + UUID.randomUUID());
        } catch (TableDataException e1) {
            log(e1.getMessage(), e1);
            value = Primitive.NULL;
        } finally {
            release(dm);
        }
        long end = System.nanoTime();

        // The timing, release included, is recorded under the string form of the original cell
        // position.
        ColumnRow cr = getCalculatorProvider().getLocator().getOriginal();
        PerformanceManager.getRecorder().recordSQLFun(String.valueOf(cr), end - start);
        return value;
    }

    /**
     * A SQLException from tryDestroy is only logged, so the value already read is still returned.
     */
    private void release(AbstractDBDataModel dm) {
        try {
            dm.tryDestroy();
        } catch (SQLException ex) {
            log(ex.getMessage(), ex);
        }
    }

    public Function.Type getType() {
        return REPORT;
    }
}
