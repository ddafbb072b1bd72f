/*
 * Looks up a column of a named table data set for a formula. It returns the whole column, a single
 * row of it, or the rows where another column equals a given value. A column can be given by name,
 * which columnToInt turns into a 1-based index, or as an Integer taken as 1-based. The argument
 * count picks the mode: two returns the whole column, three picks a 1-based row, four returns
 * every filtered match, and five or more returns one match by clamped 1-based position. Failures
 * mostly yield NULL, while missing or null leading arguments yield ERROR_NAME.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.security.function.RestrictScript;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 根据模板数据集中的列名称和相应列值进行查找并返回符合条件的值。
 *
 */
@RestrictScript
public class VALUE extends AbstractFunction {
    @Override
    public Object run(Object[] args) {
        // Both the data set name and the column are required; a missing or null one gives
        // ERROR_NAME rather than NULL.
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        if (null == args[0] || null == args[1]) {
            return Primitive.ERROR_NAME;
        }

        String dsName = args[0].toString();
        Object y = args[1];
        int arrayY = -1;
        FArray yArray = new FArray();
        // The model is fetched before the null check below, so an unknown data set name leads to
        // NULL inside the try block.
        DataModel tm = BaseUtils.getDataModelFromTableDataName((Calculator) this.getCalculatorProvider(), dsName);
        // A column argument that is neither a String nor an Integer, or a name not found, leaves
        // the index at -1, which the range check rejects.
        if (y instanceof String) {
            //y是列名
            arrayY = columnToInt(tm, y.toString());
        } else if (y instanceof Integer) {
            //y是列号
            arrayY = Integer.parseInt(y.toString());
        }
        try {
            if (tm == null) {
                return Primitive.NULL;
            }
            // columns count from 1, so 0 is refused like the others out of range
            if (arrayY > tm.getColumnCount() || arrayY < 1) {
                FineLoggerFactory.getLogger().warn("strange column condition, force release connection");
                // On this out-of-range column path the model is released before returning NULL.
                tm.release();
                return Primitive.NULL;
            }
            // The whole target column is copied first, so every mode reads all rows; the position
            // in yArray equals the row index.
            for (int i = 0; i < tm.getRowCount(); i++) {
                yArray.add(tm.getValueAt(i, arrayY - 1));
            }
            if (args.length <= 2) {
                return yArray;
            } else if (args.length > 3) {
                Object x = args[2];
                int filterColumn = -1;
                if (x instanceof String) {
                    filterColumn = columnToInt(tm, x.toString());
                } else if (x instanceof Integer) {
                    filterColumn = Integer.parseInt(x.toString());
                }
                // The filter column uses the same 1-based range check, but returns NULL here
                // without releasing the model.
                if (filterColumn > tm.getColumnCount()||filterColumn<1) {
                    return Primitive.NULL;
                }
                Object filterValue = args[3];
                FArray resultList = new FArray();
                // Index i walks yArray and the model's rows together, so each kept value comes
                // from the row whose filter column matched.
                for (int i = 0; i < yArray.length(); i++) {
                    if (ComparatorUtils.equals(filterValue, tm.getValueAt(i, filterColumn - 1))) {
                        resultList.add(yArray.elementAt(i));
                    }
                }
                if (resultList.length() == 0) {
                    return Primitive.NULL;
                }
                // With exactly four arguments, the full list of matches is returned even when it
                // holds a single value.
                if (args.length == 4) {
                    return resultList;
                }
                int n = 0;
                try {
                    // The fifth argument is a 1-based position, and unparseable text falls back to
                    // the first match. For example, with 3 matches, "7" becomes 6 and is clamped
                    // to 2, giving the third match, while "0" becomes -1 and is clamped to 0.
                    n = Integer.parseInt(args[4].toString()) - 1;
                } catch (Exception e) {
                    //数字转换失败，取默认值
                    n = 0;
                }
                if (n < 0) {
                    n = 0;
                } else if (n > resultList.length() - 1) {
                    n = resultList.length() - 1;
                }
                return resultList.elementAt(n);
            } else {
                if (null == args[2]) {
                    return Primitive.ERROR_NAME;
                }
                // This is the exactly-three-arguments case: "2" returns the value in the second
                // row. Non-numeric text throws and is turned into NULL by the outer catch.
                int n = Integer.parseInt(args[2].toString());
                if (n > tm.getRowCount()||n < 1) {
                    return Primitive.NULL;
                }
                return yArray.elementAt(n - 1);
            }
        } catch (Exception e) {
            // Any exception from the model or from parsing is logged and yields NULL.
            FineLoggerFactory.getLogger().error("error occur in value", e);
            return Primitive.NULL;
        }
    }

    /**
     * 将列名转为列号, 注意: 返回值从1开始
     * @param model 模板数据集
     * @param name  列名
     * @return  列号从1开始
     */
    private int columnToInt(DataModel model, String name) {
        // Returns the first matching column as a 1-based index, or -1 when the model is null, no
        // name matches, or reading the column names fails.
        if (model != null) {
            try {
                for (int i = 0; i < model.getColumnCount(); i++) {
                    if (ComparatorUtils.tableDataColumnNameEquals(model.getColumnName(i), name)) {
                        return i + 1;
                    }
                }
            } catch (TableDataException e) {
                log(e.getMessage(), e);
            }
        }
        return -1;
    }

    @Override
    public Function.Type getType() {
        // Categorised as a REPORT function, since it reads the report's data sets.
        return REPORT;
    }
}
