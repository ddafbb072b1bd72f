/*
 * Maps key values to display values built from a table's rows, for lookup and for iteration in row
 * order. createKVS asks the subclass for a TableData through asTableData, loads a DataModel, turns
 * each row into an MV through createMV, and groups the MVs by KeyWrapper. createMV can replace the
 * value with the result of the value formula, evaluated with the key bound to "$$$". The grouped
 * maps are cached under the DataCacheKey from createCacheKey, and range requests are cached under
 * a RangeCacheKey; reset empties that cache. readXML and writeXML persist the column settings, the
 * formula and the filter condition.
 */
package com.fr.data.impl;

import com.fr.base.DsDynamicParamsKey;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.operator.DataOperator;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public abstract class FormulaDisplayDictionary implements Dictionary {

    protected Condition condition;                  // 过滤条件

    protected int keyColumnIndex;                   // 键的列索引
    protected String keyColumnName;                 // 键的列名字

    protected String valueColumnName;               // 值的列名称
    protected int valueColumnIndex;                 // 值的列索引

    protected FormulaProvider formula;     // 值的公式表达

    /**
     * Keys that get has already searched for without a match, so a repeated miss skips the linear
     * equals scan. Entries are only ever added here; reset does not touch this set, so a key
     * missed once keeps returning null from get.
     */
    private transient volatile Set<Object> notFoundKeySet = Sets.newConcurrentHashSet();

    /**
     * Cache from DataCacheKey to one load's MVs grouped by key; each list holds the MVs of rows
     * with equal keys, in ascending row order. It is volatile so that the double-checked creation
     * in getCacheMap publishes a fully built map.
     */
    private transient volatile Map<DataCacheKey, Map<KeyWrapper, List<MV>>> cacheMap;

    /**
     * Lazy creation with double-checked locking on this. The field is transient and starts null,
     * so every access should go through this method rather than reading cacheMap directly.
     */
    private Map<DataCacheKey, Map<KeyWrapper, List<MV>>> getCacheMap() {

        if (cacheMap == null) {
            synchronized (this) {
                if (cacheMap == null) {
                    cacheMap = new ConcurrentHashMap<DataCacheKey, Map<KeyWrapper, List<MV>>>();
                }
            }
        }

        return cacheMap;
    }

    /**
     * Returns one shared key by default, so all calculators share a single cached map; subclasses
     * can override this to cache separately, for example per parameter set.
     */
    protected DataCacheKey createCacheKey(Calculator calculator) {
        return KEY;
    }

    /**
     * Equality is identity, and hashCode is inherited from Object, so this instance matches only
     * itself and no other DataCacheKey.
     */
    private static final DataCacheKey KEY = new DataCacheKey() {

        @Override
        public boolean equals(Object obj) {
            return this == obj;
        }
    };

    /**
     * The key of the rows from start to end of a calculation.
     */
    private static class RangeCacheKey implements DataCacheKey {

        /**
         * The base key is kept so that the same row range under different base keys is cached
         * separately; for example, KEY with rows 0 to 50 and KEY with rows 50 to 100 are two
         * different entries.
         */
        private final DataCacheKey key;
        private final int start;
        private final int end;

        RangeCacheKey(DataCacheKey key, int start, int end) {
            this.key = key;
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object obj) {
            // Equal only when the base key and both bounds match; hashCode combines the same three
            // fields, so equal keys hash alike.
            return obj instanceof RangeCacheKey && Objects.equals(key, ((RangeCacheKey) obj).key)
                    && start == ((RangeCacheKey) obj).start && end == ((RangeCacheKey) obj).end;
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, start, end);
        }
    }

    /**
     * 返回键索引
     *
     * @return 键索引
     */
    public int getKeyColumnIndex() {
        return this.keyColumnIndex;
    }

    /**
     * 设置键索引
     *
     * @param kci 键索引
     */
    public void setKeyColumnIndex(int kci) {
        this.keyColumnIndex = kci;
    }

    /**
     * 返回值索引
     *
     * @return 值索引
     */
    public int getValueColumnIndex() {
        return this.valueColumnIndex;
    }

    /**
     * 设置值索引
     *
     * @param vci 值索引
     */
    public void setValueColumnIndex(int vci) {
        this.valueColumnIndex = vci;
    }

    /**
     * 获取键名称
     *
     * @return 键名称
     */
    public String getKeyColumnName() {
        return keyColumnName;
    }

    /**
     * 设置键名称
     *
     * @param kcn 键名称
     */
    public void setKeyColumnName(String kcn) {
        this.keyColumnName = kcn;
    }

    /**
     * 获取值名称
     *
     * @return 值名称
     */
    public String getValueColumnName() {
        return valueColumnName;
    }

    /**
     * 设置值名称
     *
     * @param vcn 值名称
     */
    public void setValueColumnName(String vcn) {
        this.valueColumnName = vcn;
    }

    /**
     * 返回值的公式。
     *
     * @return 公式
     */
    public FormulaProvider getFormula() {
        return this.formula;
    }

    /**
     * 设置值的公式
     *
     * @param formula 公式
     */
    public void setFormula(FormulaProvider formula) {
        this.formula = formula;
    }

    public Condition getCondition() {
        return this.condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    @Override
    public String[] dependence(CalculatorProvider cal) {
        // Only the filter condition contributes parameter names; the key and value columns and the
        // formula add none.
        if (this.condition != null) {
            return condition.dependence(cal);
        }
        return new String[0];
    }

    /**
     * Lookups always use the full-table map for this calculator's cache key. A hash lookup comes
     * first, then the miss set, then a scan with equals, because ComparatorUtils.equals can match
     * keys whose AssistUtils hash codes differ. When several rows share a key, the earliest row's
     * view is returned.
     */
    public Object get(Object key, Calculator calculator) {

        Map<KeyWrapper, List<MV>> kvs = createKVS(calculator);
        KeyWrapper keyWrapper = new KeyWrapper(key);
        List<MV> re = kvs.get(keyWrapper);
        //直接根据hashCode获取能获取到，直接返回
        if (re != null) {
            // Each list is created by computeIfAbsent and immediately given an MV, so get(0)
            // always has an element, and it is the lowest row index for that key.
            return re.get(0).getView();
        }
        //已知找不到了
        if (notFoundKeySet.contains(keyWrapper)) {
            return null;
        }
        //根据hashCode过滤找不一定对，需要逐个通过equal比较
        for (Map.Entry<KeyWrapper, List<MV>> entry : kvs.entrySet()) {
            if (keyWrapper.equals(entry.getKey())) {
                return entry.getValue().get(0).getView();
            }
        }
        //记录找不到的值
        notFoundKeySet.add(keyWrapper);
        return null;
    }


    /**
     * Lets arbitrary key values serve as HashMap keys. Equality is delegated to
     * ComparatorUtils.equals and hashing to AssistUtils.hashCode.
     */
    public static class KeyWrapper {

        private final Object key;

        public KeyWrapper(Object key) {
            this.key = key;
        }

        @Override
        public boolean equals(Object other) {
            return (other instanceof KeyWrapper) && ComparatorUtils.equals(((KeyWrapper) other).key, key);
        }

        @Override
        public int hashCode() {
            return AssistUtils.hashCode(key);
        }
    }


    @Override
    public Iterator entrys(Calculator calculator) {
        // Flattens every key's list and sorts by row index, so iteration follows the data model's
        // row order rather than HashMap order.
        return new EntryIterator(
                createKVS(calculator).values().stream()
                                     .flatMap(Collection::stream)
                                     .sorted(Comparator.comparingInt(MV::getIndex))
                                     .collect(Collectors.toList())
        );
    }


    /**
     * 返回所有的映射对的迭代器
     *
     * @return 所有的映射对
     */
    @Override
    public Iterator entrys(Calculator calculator, int start, int end) {
        // The rows of a range are cached under a key of their own, apart from those of all rows.
        return new EntryIterator(
                createKVS(calculator, start, end).values().stream()
                                                 .flatMap(Collection::stream)
                                                 .sorted(Comparator.comparingInt(MV::getIndex))
                                                 .collect(Collectors.toList())
        );
    }

    /**
     * Whole-table load for this calculator's cache key, double-checked under the cache map's lock
     * so that only one thread builds a given entry. A null TableData caches an empty map. For
     * NameTableData, a shared live model is tried first; otherwise the table is previewed with the
     * evaluated parameters. Failures are logged and degrade to an empty model or an empty map, and
     * that result stays cached until reset.
     */
    private Map<KeyWrapper, List<MV>> createKVS(Calculator calculator) {
        DataCacheKey cacheKey = createCacheKey(calculator);
        Map<KeyWrapper, List<MV>> kvs = getCacheMap().get(cacheKey);
        if (kvs == null) {
            synchronized (getCacheMap()) {
                kvs = getCacheMap().get(cacheKey);
                if (kvs == null) {
                    TableData td = asTableData(calculator);
                    if (td == null) {
                        kvs = Collections.emptyMap();
                        getCacheMap().put(cacheKey, kvs);
                        return kvs;
                    }
                    DataModel dm = null;
                    // Becomes true only on the createDataModel path; the shared model from
                    // createDynamicModel is never released here.
                    boolean release = false;
                    if (td instanceof NameTableData) {
                        dm = createDynamicModel(calculator, td);
                    }
                    if (dm == null) {
                        try {
                            // Set before the call, so release is also called on the
                            // EMPTY_DATAMODEL fallback when createDataModel throws or returns
                            // null.
                            release = true;
                            dm = createDataModel(calculator, td);
                        } catch (Exception ex) {
                            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
                        }
                    }
                    if (dm == null) {
                        dm = DataModel.EMPTY_DATAMODEL;
                    }
                    try {
                        int rowCount = dm.getRowCount();
                        // Sized for the default load factor so the map does not rehash while it
                        // fills; for example, 300 rows give an initial capacity of 300 / 0.75 + 1
                        // = 401.
                        kvs = new HashMap<KeyWrapper, List<MV>>((int) (rowCount / 0.75 + 1));
                        for (int i = 0; i < rowCount; i++) {
                            MV mv = createMV(dm, i, calculator);
                            KeyWrapper key = new KeyWrapper(mv.getModel());
                            // Rows with equal keys are appended to the same list in loop order,
                            // which keeps each list in ascending row order.
                            List<MV> list = kvs.computeIfAbsent(key, k -> new LinkedList<>());
                            list.add(mv);
                        }
                    } catch (TableDataException e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        // A read failure partway through discards the partly filled map, and an
                        // empty one is cached instead.
                        kvs = new HashMap<KeyWrapper, List<MV>>();
                    }
                    if (release) {
                        try {
                            dm.release();
                        } catch (Exception ex) {
                            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
                        }
                    }
                    getCacheMap().put(cacheKey, kvs);
                }
            }
        }

        return kvs;
    }

    /**
     * Throws NullPointerException when no calculator is given. The evaluated parameters are pushed
     * as a namespace only around the shared-model lookup, which is keyed by the table name plus
     * the parameter map. If this returns null, the caller falls back to createDataModel.
     */
    private DataModel createDynamicModel(Calculator calculator, TableData td) {
        DataModel dm;
        if (calculator == null) {
            throw new NullPointerException();
        }
        Map parameterMap = getParameterMap4Preview(calculator, td);
        ParameterMapNameSpace ps = ParameterMapNameSpace.create(parameterMap);
        calculator.pushNameSpace(ps);
        dm = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator,
                new DsDynamicParamsKey(((NameTableData) td).getName(), parameterMap).toString()
        );
        calculator.removeNameSpace(ps);
        return dm;
    }

    private DataModel createDataModel(Calculator calculator, TableData td) {

        // Previews the table with the evaluated parameters. If previewing throws, the error is
        // logged and the empty table data is used, and the model is created with a null
        // calculator.
        Map parameterMap = getParameterMap4Preview(calculator, td);

        TableData data;
        try {
            data = DataOperator.getInstance().previewTableData(td, parameterMap, -1);
        } catch (Exception ex) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
            data = TableData.EMPTY_TABLEDATA;
        }

        return data.createDataModel(null);
    }

    /**
     * 返回所有ＭＶ对应的映射关系
     */
    private Map<KeyWrapper, List<MV>> createKVS(Calculator calculator, int start, int end) {
        // The cache key joins the calculator's key with start and end. The preview requests only
        // the key and value columns, given both by name and by index. Unlike the whole-table load,
        // this path always releases its model.
        DataCacheKey cacheKey = new RangeCacheKey(createCacheKey(calculator), start, end);
        Map<KeyWrapper, List<MV>> kvs = getCacheMap().get(cacheKey);
        if (kvs == null) {
            synchronized (getCacheMap()) {
                kvs = getCacheMap().get(cacheKey);
                if (kvs == null) {
                    TableData td = asTableData(calculator);


                    if (td == null) {
                        kvs = Collections.emptyMap();
                        getCacheMap().put(cacheKey, kvs);
                        return kvs;
                    }

                    // Parameters are evaluated fresh only when this range is not yet cached; later
                    // calls with other parameter values reuse the cached rows unless
                    // createCacheKey distinguishes them.
                    Map parameterMap = getParameterMap4Preview(calculator, td);

                    TableData data;
                    try {
                        data = DataOperator.getInstance().previewTableData(td, parameterMap, start, end,
                                new String[]{keyColumnName, valueColumnName},
                                new int[]{keyColumnIndex, valueColumnIndex});
                    } catch (Exception ex) {
                        FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
                        data = TableData.EMPTY_TABLEDATA;
                    }

                    DataModel dm = data.createDataModel(null);
                    try {
                        int rowCount = dm.getRowCount();
                        kvs = new HashMap<KeyWrapper, List<MV>>((int) (rowCount / 0.75 + 1));
                        for (int i = 0; i < rowCount; i++) {
                            MV mv = createMV(dm, i, calculator);
                            KeyWrapper key = new KeyWrapper(mv.getModel());
                            List<MV> list = kvs.computeIfAbsent(key, k -> new LinkedList<>());
                            list.add(mv);
                        }
                    } catch (TableDataException e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        kvs = new HashMap<KeyWrapper, List<MV>>();
                    }
                    try {
                        dm.release();
                    } catch (Exception ex) {
                        FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
                    }
                    getCacheMap().put(cacheKey, kvs);
                }
            }
        }

        return kvs;
    }

    /**
     * Builds a map from each parameter the table declares to its evaluated value. With no
     * calculator, the map stays empty and the table is not asked for its parameters.
     */
    private Map getParameterMap4Preview(Calculator calculator, TableData td) {
        Map parameterMap = new HashMap<>();

        if (calculator == null) {
            return parameterMap;
        }

        ParameterProvider[] parameters = td.getParameters(calculator);
        int len = ArrayUtils.getLength(parameters);
        for (int i = 0; i < len; i++) {
            ParameterProvider para = parameters[i];
            Object ob = evalParaValue(calculator, parameterMap, para);
            parameterMap.put(para.getName(), ob);
        }
        return parameterMap;
    }

    private Object evalParaValue(Calculator calculator, Map parameterMap, ParameterProvider para) {
        try {
            // Priority: first, a value the calculator already resolves for the parameter name,
            // unless it is null or Primitive.NULL. Otherwise, the parameter's own value, evaluated
            // first if it is a formula. On a UtilEvalError from either evaluation, the raw
            // parameter value is returned, even when it is a formula object.
            Object cobj = calculator.evalValue(para.getName());
            if (cobj != null && cobj != Primitive.NULL) {
                return cobj;
            } else {
                Object value = para.getValue();
                if (value instanceof FormulaProvider) {
                    return calculator.eval((FormulaProvider) value);
                }
                return value;
            }
        } catch (UtilEvalError e) {
            return para.getValue();
        }
    }

    /**
     * Subclasses supply the source table; returning null makes every load cache an empty map.
     */
    protected abstract TableData asTableData(Calculator calculator);

    /**
     * 批量创建映射对. MV 用于键，值的保存.
     *
     * @param dm         数据模型
     * @param currentRow 当前行
     * @param calculator 计算器
     * @return 映射键值对
     * @throws TableDataException 表数据抛出的异常
     */
    protected MV createMV(DataModel dm, int currentRow, Calculator calculator) throws TableDataException {
        // When a formula is set, it replaces the value column: it is evaluated with the row's key
        // bound to "$$$", and on an evaluation error the raw column value is kept. "$$$" is
        // removed in finally so the binding does not stay in the caller's calculator. Without a
        // calculator, a fresh one is created for each row.
        Object key, ov;
        key = dm.getValueAt(currentRow, this.getKeyColumnIndex(dm));
        ov = dm.getValueAt(currentRow, this.getValueColumnIndex(dm));
        if (this.getFormula() != null) {
            if (calculator == null) {
                calculator = Calculator.createCalculator();
            }
            try {
                calculator.set("$$$", key);
                ov = calculator.evalValue(this.getFormula());
            } catch (UtilEvalError e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            } finally {
                calculator.remove("$$$");
            }
        }
        return new MV(key, ov, currentRow);
    }

    /**
     * 返回列名在数据模型中的索引，找不到时返回-1
     */
    public int getDataModelColumnIndex(DataModel dm, String name) {
        // Both an Integer.MIN_VALUE result and a TableDataException collapse to -1, so callers
        // only need to test for -1.
        try {
            int columnIndex = dm.getColumnIndex(name);
            return columnIndex == Integer.MIN_VALUE
                    ? -1
                    : columnIndex;
        } catch (TableDataException ignore) {
            return -1;
        }
    }

    public int getKeyColumnIndex(DataModel dm) {
        // A stored index of -1, which is readXML's default when "ki" is absent, means the key
        // column is resolved by name against the given model on every call.
        int ki = this.getKeyColumnIndex();
        if (ki == -1) {
            ki = this.getDataModelColumnIndex(dm, this.getKeyColumnName());
        }
        return ki;
    }

    public int getValueColumnIndex(DataModel dm) {
        // Same rule as for the key: -1 means the value column is looked up by name in the given
        // model.
        int vi = this.getValueColumnIndex();
        if (vi == -1) {
            vi = this.getDataModelColumnIndex(dm, this.getValueColumnName());
        }
        return vi;
    }

    public void analyzeCorrelative(CalculatorProvider cal, ExTool tool,
                                   ColumnRow columnRow) {
        //doNothing
    }

    /**
     * Empties the cached maps so that the next get or entrys reloads the data. Calling getCacheMap
     * in the lock expression ensures cacheMap is non-null before clear runs.
     */
    public void reset() {
        synchronized (getCacheMap()) {
            cacheMap.clear();
        }
    }

    /**
     * A cursor over a list that is already built and sorted; remove does nothing, so the cached
     * data cannot be changed through it.
     */
    private class EntryIterator implements java.util.Iterator {

        private int next = 0;
        private List kvs;

        private EntryIterator(List kvs) {
            this.kvs = kvs;
        }

        public boolean hasNext() {
            return this.next < this.kvs.size();
        }

        public Object next() {
            Object ret = this.kvs.get(this.next);
            this.next++;
            return ret;
        }

        public void remove() {
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only a FormulaDictAttr child is read. Missing indexes default to -1, so those columns
        // resolve by name, and missing names default to empty. A formula attribute becomes a new
        // Formula object from StableFactory; without one, the current formula is left as it is. A
        // nested Condition element replaces the filter.
        if (reader.isChildNode() && "FormulaDictAttr".equals(reader.getTagName())) {
            setKeyColumnIndex(reader.getAttrAsInt("ki", -1));
            setValueColumnIndex(reader.getAttrAsInt("vi", -1));
            setKeyColumnName(reader.getAttrAsString("kiName", ""));
            setValueColumnName(reader.getAttrAsString("viName", ""));

            String formula;
            if ((formula = reader.getAttrAsString("formula", null)) != null) {
                FormulaProvider f = (FormulaProvider) StableFactory.createXmlObject("Formula");
                f.setContent(formula);
                setFormula(f);
            }

            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        String strcmd = reader.getTagName();
                        if ("Condition".equals(strcmd)) {
                            condition = TableDataXmlUtils.readCondition(reader);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        int keyColumnIndex = this.getKeyColumnIndex();
        String keyColumnName = this.getKeyColumnName();
        int valueColumnIndex = this.getValueColumnIndex();
        String valueColumnName = this.getValueColumnName();

        // Only one of the key name or the key index is written, with the name taking priority.
        // Reading back an element without "ki" yields -1, which makes the key resolve by name.
        if (StringUtils.isNotEmpty(keyColumnName)) {
            writer.startTAG("FormulaDictAttr").attr("kiName", keyColumnName);
        } else {
            writer.startTAG("FormulaDictAttr").attr("ki", keyColumnIndex);
        }

        // Exactly one value attribute is written, in this priority: formula, value name, value
        // index. A formula dictionary therefore loses its value column settings on a round trip.
        if (formula != null) {
            writer.attr("formula", this.getFormula().getContent());
        } else if (StringUtils.isNotEmpty(valueColumnName)) {
            writer.attr("viName", valueColumnName);
        } else {
            writer.attr("vi", valueColumnIndex);
        }
        if (this.condition != null) {
            TableDataXmlUtils.writeXMLCondition(writer, condition);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FormulaDisplayDictionary)) {
            return false;
        }

        // The getters return the same fields, so indexes are compared twice; names, formula and
        // condition are compared with ComparatorUtils.equals.
        return this.getKeyColumnIndex() == ((FormulaDisplayDictionary) obj).getKeyColumnIndex()
                && this.getValueColumnIndex() == ((FormulaDisplayDictionary) obj).getValueColumnIndex()
                && ComparatorUtils.equals(formula, ((FormulaDisplayDictionary) obj).getFormula())
                && keyColumnIndex == ((FormulaDisplayDictionary) obj).keyColumnIndex
                && valueColumnIndex == ((FormulaDisplayDictionary) obj).valueColumnIndex
                && ComparatorUtils.equals(keyColumnName, ((FormulaDisplayDictionary) obj).keyColumnName)
                && ComparatorUtils.equals(valueColumnName, ((FormulaDisplayDictionary) obj).valueColumnName)
                && ComparatorUtils.equals(condition, ((FormulaDisplayDictionary) obj).condition);
    }

    public String toString() {
        // Only the formula text is shown; a dictionary without a formula prints as the empty
        // string.
        return (this.formula == null) ? StringUtils.EMPTY : "formula:" + this.formula.getContent();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the other fields by reference, so the clone shares the formula object
        // and, once they exist, the cache map and the miss set; only the condition is copied.
        FormulaDisplayDictionary dic = (FormulaDisplayDictionary) super.clone();
        if (this.condition != null) {
            dic.condition = (Condition) this.condition.clone();
        }
        return dic;
    }

}
