/*
 * Turns cell values into IndexKeys so that equal values written in different forms can map to the
 * same key. Numbers and numeric strings become doubles, Dates and date strings become epoch
 * milliseconds, and null, Primitive.NULL and empty strings all share one null key. A type is
 * inferred per column from the values seen and cached in columnTypeMap. Once a column is Number or
 * Date it stays that way, while Others is examined again for every new value. That type plus the
 * value's own class picks a shared Creator, which builds an ObjectIndexKey from the normalized
 * seed.
 */
package com.fr.data.index.hash;

import com.fr.general.CommonDateUtils;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.doubleparse.NumberParser;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * key的工厂类 一列数据的条件下
 * 会尝试推断该类数据是否有统一的格式
 * 例如日期格式会尝试使用getTime作为索引
 *
 */
public class DeduceIndexKeyFactory {
    /**
     * Keyed by column index; keeps the type chosen so far for each column, and the first Number or
     * Date result is never replaced.
     */
    private final Map<Integer, ColumnType> columnTypeMap= new HashMap<>();
    private final static Creator DEFAULT = new BaseCreator();
    private final static Creator STRING_DATE = new StringDateCreator();
    private final static Creator DATE = new DateCreator();
    private final static Creator STRING_NUMBER = new StringNumberCreator();
    private final static Creator NUMBER = new NumberCreator();
    /**
     * One shared key for every empty-like value, so null, Primitive.NULL and "" all find each
     * other in an index.
     */
    private final static ObjectIndexKey NULL_INDEX_KEY = new ObjectIndexKey(Primitive.NULL);

    private final DataModel dataModel;
    private DeduceIndexKeyFactory(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    public static DeduceIndexKeyFactory create(DataModel dataModel) {
        return new DeduceIndexKeyFactory(dataModel);
    }

    public IndexKey createKey(int column, Object value) {
        // Example: if column 0 is Number, an Integer 12 goes to NUMBER and gives the seed 12.0,
        // and the string "12" goes to STRING_NUMBER and also gives 12.0 when the parser accepts
        // it.
        return getCreator(getColumnType(column, value), value).create(value);
    }

    @NotNull
    private ColumnType getColumnType(int column, Object value) {
        // compute keeps an earlier Number or Date type; only a missing or Others entry is
        // recomputed from the current value.
        return columnTypeMap.compute(column, (integer, type) -> {
            if (type != null && type != ColumnType.Others) {
                return type;
            }
            if (value != null) {
                if (value instanceof String) {
                    String s = (String) value;
                    // An empty string cannot set the type, so it leaves the column as Others.
                    if (!"".equals(s)) {
                        // The number test comes first, so a string passing both tests makes the
                        // column Number.
                        if (StableUtils.isNumber(s)) {
                            return ColumnType.Number;
                        }
                        if (CommonDateUtils.isDate(s)) {
                            return ColumnType.Date;
                        }
                    }
                } else if (value instanceof Number) {
                    return ColumnType.Number;
                } else if (value instanceof Date) {
                    return ColumnType.Date;
                }
            }
            return ColumnType.Others;
        });
    }

    @NotNull
    private Creator getCreator(@NotNull ColumnType type, Object value) {
        switch (type) {
            // Without a break, a Date column whose value is neither Date nor String falls into the
            // Number case, e.g. an Integer 5 there gets NUMBER and the seed 5.0.
            case Date: if (value instanceof Date) {
                            return DATE;
                        } else if (value instanceof String) {
                            return STRING_DATE;
                        }
            // A Number column holding a Date falls through to DEFAULT, so the Date object itself
            // becomes the seed.
            case Number:   if (value instanceof Number) {
                            return NUMBER;
                        } else if (value instanceof String) {
                            return STRING_NUMBER;
                        }
            default:
                return DEFAULT;
        }
    }

    public IndexKey createKey(int column, int row) {
        Object value = null;
        try {
            // If getValueAt throws, value is still null, so the fallback key wraps null directly
            // instead of going through a Creator.
            value = dataModel.getValueAt(row, column);
            return createKey(column, value);
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return new ObjectIndexKey(value);
        }
    }

    /**
     * Because && binds tighter than ||, the last test reads as "a String equal to the empty
     * string".
     */
    private static boolean isNaN(Object object) {
        return object == null || object == Primitive.NULL || object instanceof String && "".equals(object);
    }

    interface Creator {
        IndexKey create(Object object);
    }

    enum ColumnType {
        Date,
        Number,
        Others
    }

    private static class BaseCreator implements Creator {

        @Override
        public final IndexKey create(Object object) {
            if (isNaN(object)) {
                return NULL_INDEX_KEY;
            }
            return new ObjectIndexKey(getIndexSeed(object));
        }

        public Object getIndexSeed(Object object) {
            return object;
        }
    }

    private static class NumberCreator extends BaseCreator {
        @Override
        public Object getIndexSeed(Object object) {
            // Integer 3, Long 3 and Double 3.0 all become the seed 3.0.
            return ((Number) object).doubleValue();
        }
    }

    private static class DateCreator extends BaseCreator {
        @Override
        public Object getIndexSeed(Object object) {
            return ((Date) object).getTime();
        }
    }

    private static class StringDateCreator extends BaseCreator {

        @Override
        public Object getIndexSeed(Object object) {
            String date = (String) object;
            // A string that cannot be turned into a Date keeps itself as the seed, so it only
            // matches the same text.
            Date d = DateUtils.string2Date(date, true);
            if (d != null) {
                return d.getTime();
            }
            return date;
        }
    }

    private static class StringNumberCreator extends BaseCreator {
        @Override
        public Object getIndexSeed(Object object) {
            String number = (String) object;
            NumberParser parser = NumberParser.readJavaFormatString(number);
            // EMPTY means the string was not parsed as a number, so the raw string is used as the
            // seed.
            if (parser != NumberParser.EMPTY) {
                return parser.doubleValue();
            }
            return number;
        }
    }
}
