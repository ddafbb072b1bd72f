/*
 * Runs one SQL statement or stored-procedure call against the database described by `database` and
 * reads its rows through the dialect's type handlers instead of calling `getObject` directly. The
 * connection, statement, result set, column information and dialect are all opened lazily.
 * `initConnectionAndResultAndCheckInColumns` fills them under the instance lock, and every reading
 * method calls it first. A full pass over the rows records metrics, marks the check-row state and
 * releases the connection. Memory, row-count and restriction checks run every 256 rows. The set of
 * registered `SharedDBDataModel` users decides whether `tryDestroy` actually releases anything.
 */
package com.fr.data.impl;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.data.AbstractDataModel;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.data.impl.restriction.DBQueryTimeoutExecution;
import com.fr.data.impl.restriction.DSRestrictionScene;
import com.fr.data.impl.restriction.RowCountQueryExecution;
import com.fr.data.impl.restriction.SqlTimeoutChecker;
import com.fr.data.impl.restriction.TimeoutExecutor;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.interruption.Condition;
import com.fr.interruption.Conditions;
import com.fr.interruption.DSConditionScene;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.log.LogLevel;
import com.fr.performance.PerformanceManager;
import com.fr.record.analyzer.DBMetrics;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.restriction.MemoryAlarmException;
import com.fr.restriction.RestrictionDealer;
import com.fr.restriction.Restrictions;
import com.fr.restriction.dimension.Dimension;
import com.fr.script.Calculator;
import com.fr.stable.NameReference;
import com.fr.stable.StringUtils;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.tolerance.FaultTolerance;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ResultSet迭代时,由于不同的dialect getObject方法有点不同，
 * 取值时不直接调用getObject方法，而是调用dialect的返回方法。
 */
@EnableMetrics
public abstract class AbstractDBDataModel extends AbstractDataModel {
    private static final String ODBC_DRIVER_STRING = "sun.jdbc.odbc.JdbcOdbcDriver";
    //哪些表使用了本AbstractDBDataModel对象
    protected Set registedDBTableData = new HashSet();
    protected Connection database;
    protected String sql;
    protected transient java.sql.Connection connection;
    protected transient Statement statement;
    protected transient ResultSet resultSet;
    /**
     * Set to true after a full pass over the result set and back to false by `release`; volatile
     * so other threads see the change without taking the lock.
     */
    private transient volatile boolean isCheckRowOver = false;
    /**
     * A null value means the query has not been run yet, and several methods use that as their
     * trigger to call the lazy initialisation.
     */
    protected transient ColumnInformation[] columnInformations = null;
    /**
     * Built once from the first connection passed to `checkAndInitDialect` and reused for every
     * later connection, including the separate row-count connection.
     */
    protected transient Dialect dialect = null;
    /**
     * 超时时间
     */
    private int timeoutSeconds = 0;

    /**
     * Holds the real count after a successful count query, or `Integer.MIN_VALUE` after a failed
     * one, so a failure is not retried.
     */
    protected transient int shortcutRowCount = -1; //-1代表未赋值
    private static ExecutorService executorService = Executors.newCachedThreadPool(new NamedThreadFactory("AbstractDBDataModel", true));

    protected AbstractDBDataModel() {
        this(null, null);
    }

    protected AbstractDBDataModel(Connection db, String sql) {
        super();
        // Both arguments are required, and the SQL is re-encoded at once, so `sql` holds the
        // converted text from here on.
        if (db != null && sql != null) {
            this.database = db;
            this.sql = sql;
            dealSQLCharset();
        } else {
            throw new IllegalArgumentException("database or sql cannot be null!");
        }
    }

    /**
     * 设置超时时间
     */
    public void setTimeoutSeconds(int timeoutSeconds) {
        // Zero or negative values are ignored, so the last positive value stays in force; while
        // the value is 0, no query timeout is set on the statement.
        if (timeoutSeconds > 0) {
            this.timeoutSeconds = timeoutSeconds;
        }
    }

    /**
     * 转码处理
     */
    private void dealSQLCharset() {
        // Encodes the SQL with the new charset and decodes those bytes as the original charset,
        // only when both names are non-blank; if a charset is unsupported, the error is logged and
        // `sql` stays unchanged.
        if (StringUtils.isNotBlank(database.getOriginalCharsetName()) && StringUtils.isNotBlank(database.getNewCharsetName())) {
            try {
                this.sql = new String(sql.getBytes(database.getNewCharsetName()), database.getOriginalCharsetName());
            } catch (UnsupportedEncodingException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 注册使用本AbstractDBDataModel的ss
     *
     * @param ss 注册使用本AbstractDBDataModel对象的SharedDBDataModel
     */
    public final void register(SharedDBDataModel ss) {
        synchronized (this) {
            registedDBTableData.add(ss);
        }
    }

    /**
     * 反注册使用本AbstractDBDataModel的ss
     *
     * @param ss 反注册使用本AbstractDBDataModel对象的SharedDBDataModel
     */
    public final void unRegister(SharedDBDataModel ss) {
        synchronized (this) {
            registedDBTableData.remove(ss);
        }
    }

    /**
     * resultSet  列数
     *
     * @return 列数大于等于0.
     */
    @Override
    public int getColumnCount() throws TableDataException {
        // The first call may open a connection and run the whole query just to learn the column
        // count.
        if (columnInformations == null) {
            initConnectionAndResultAndCheckInColumns();
        }
        return columnInformations.length;
    }

    /**
     * 取第columnIndex列的列名。
     *
     * @param columnIndex 列索引大于等于0.
     * @return 列名.
     */
    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        if (columnInformations == null) {
            initConnectionAndResultAndCheckInColumns();
        }

        // The index is 0-based and is not range-checked here, so an index outside `[0, count)`
        // fails with an array index error.
        return columnInformations[columnIndex].getColumnName();
    }

    protected void iterateResultSet(AbstractDBDataModel.IterateResultSetListener l) throws Exception {
        // Passes this model so that metrics are recorded against it.
        this.iterateResultSet(l, this);
    }

    /**
     * 迭代ResultSet.
     *
     * @param l          迭代监听器.
     * @param thisObject 当前
     */
    private void iterateResultSet(AbstractDBDataModel.IterateResultSetListener l, DataModel thisObject) throws Exception {
        // The listener is initialised before any connection is opened; if opening fails, the
        // listener has already run `init`.
        l.init();
        // Does nothing if a connection and column information already exist, so iteration
        // continues on the open result set.
        initConnectionAndResultAndCheckInColumns();

        // Start time for the cursor time that `setDBMetricInfo` records after the loop.
        long sql_execute_time = System.currentTimeMillis();
        checkAndInitDialect(connection);
        int columnCount = getColumnCount();
        String originalCharsetName = database.getOriginalCharsetName();
        String newCharsetName = database.getNewCharsetName();
        int rowIndex = 0;
        int[] columnTypeArray = new int[columnCount];
        SQLTypeHandler[] sqlTypeHandlerArray = new SQLTypeHandler[columnCount];
        // Resolves each column's type and handler once, so the row loop does no per-cell lookups.
        initColumnType(columnCount, sqlTypeHandlerArray, columnTypeArray);
        // charset
        boolean encodingTranslate = originalCharsetName != null && originalCharsetName.length() > 0;
        // The restriction dimension and the interrupt condition are created once and only have
        // their metric updated inside the loop.
        RestrictionDealer dealer = Restrictions.getRestriction(DSRestrictionScene.ROW_COUNT);
        Dimension dimension = dealer.create(rowIndex);
        Condition condition =  Conditions.get(DSConditionScene.ROW);
        while (resultSet.next()) {
            rowIndex++;
            // A listener that returns false skips reading the row's values, but the row still
            // counts toward `rowIndex` and the periodic checks.
            if (l.beforeGetValuesByRowIndex(columnCount)) {
                iteratorColumn(columnCount, rowIndex, columnTypeArray, sqlTypeHandlerArray, originalCharsetName, newCharsetName, encodingTranslate, l);
                // Breaking here still runs `afterIterator`, release and metrics. Returning from
                // the next branch skips all three and leaves the connection open.
                if (l.checkLastAndBreak()) {
                    break;
                }
                if (l.afterGetValuesByRowIndex()) {
                    return;
                }
            }
            // True when `rowIndex` is a multiple of 256, for example at rows 256 and 512, so the
            // memory, restriction and monitor checks run once per 256 rows rather than on every
            // row.
            if ((rowIndex & 0xff) == 0) {
                condition.setMetric(rowIndex);
                MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet(condition);
                dimension.setMetric(rowIndex);
                dealer.check(dimension);
                // The amount reported to the runtime monitor grows in proportion to the column
                // count.
                PerformanceManager.getRuntimeMonitor().addMemoryAndCheck(columnCount * 65 * 255);
            }
        }
        l.afterIterator();
        // The flag is set only after a complete pass, before the connection is closed.
        setCheckRowOverState(true);
        this.getMetric().setConnectionId(connection.toString());
        releaseConnection();
        setDBMetricInfo(sql_execute_time, thisObject, rowIndex);
    }

    /**
     * Relies on `dialect` already being set; `iterateResultSet` calls `checkAndInitDialect` before
     * calling this.
     */
    private void initColumnType(int columnCount, SQLTypeHandler[] sqlTypeHandlerArray, int[] columnTypeArray) {
        for (int i = 0; i < columnCount; i++) {
            int columnType = columnInformations[i].getColumnType();
            columnTypeArray[i] = columnType;
            sqlTypeHandlerArray[i] = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType));
        }
    }

    /**
     * DBMetric 记录结果集迭代的一些信息
     *
     * @param sql_execute_time sql开始执行时的时间
     * @param thisObject       当前
     * @param rowIndex         rs的行数
     */
    @DBMetrics
    private void setDBMetricInfo(long sql_execute_time, DataModel thisObject, int rowIndex) {
        long now_time = System.currentTimeMillis();
        // Measured from the timestamp taken after the lazy initialisation, so it covers row
        // reading rather than query execution.
        this.getMetric().setCursorTime(now_time - sql_execute_time);
        this.getMetric().setRowCount(rowIndex);
        if (this.database instanceof NameDatabaseConnection) {
            this.getMetric().setConnectionName(((NameDatabaseConnection) database).getName());
        }
    }

    /**
     * 遍历每一列,列之间是循环遍历关系
     *
     * @param columnCount         列数
     * @param rowIndex            行
     * @param columnTypeArray     每列的类型
     * @param sqlTypeHandlerArray 处理每列的处理器
     * @param originalCharsetName 源字符
     * @param newCharsetName      改成的字符
     * @param encodingTranslate   是否有字符转换
     * @param l                   监听器
     */
    private void iteratorColumn(int columnCount, int rowIndex, int[] columnTypeArray, SQLTypeHandler[] sqlTypeHandlerArray, String originalCharsetName, String newCharsetName, boolean encodingTranslate, IterateResultSetListener l) throws TableDataException, Exception {
        // JDBC columns are 1-based, hence `columnIndex + 1`. An `SQLException` for one cell goes
        // to the listener and the loop moves on; any other exception ends the iteration.
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            try {
                Object value = getResultObject(columnIndex + 1, rowIndex, columnTypeArray[columnIndex], sqlTypeHandlerArray[columnIndex], dialect, originalCharsetName, newCharsetName, encodingTranslate);
                l.afterGetValueByColumnRowIndex(value, columnIndex);
            } catch (SQLException e1) {
                l.exceptionOnGetValueByColumnRowIndex(columnIndex);
            }
        }
    }

    /**
     * 获得Object值
     *
     * @param columnIndex         迭代的列
     * @param rowIndex            迭代的行
     * @param columnType          当前列类型
     * @param sqlTypeHandler      处理器
     * @param dialect             方言
     * @param originalCharsetName 原始字符
     * @param newCharsetName      新字符
     * @param j                   是否转码
     * @return 对应列和行的值
     */
    private Object getResultObject(int columnIndex, int rowIndex, int columnType, SQLTypeHandler sqlTypeHandler, Dialect dialect, String originalCharsetName, String newCharsetName, boolean j) throws Exception {
        return DataCoreUtils.getResultSetObject(resultSet, columnType, columnIndex, originalCharsetName, newCharsetName, dialect, sqlTypeHandler, j);
    }

    /**
     * 遍历resultSet,根据groupers聚合,limits限定参与分组规则的列.
     *
     * @param columnNums   列索引
     * @param limits       参与分组规则的最大列位置,-1表示全部
     * @param groupers     聚合
     * @return 聚合列表
     */
    public Object[] iterateResultSet4Group(int[] columnNums, int limits, Grouper[] groupers) throws Exception {
        Object s;
        initConnectionAndResultAndCheckInColumns();

        // Values are read with this freshly generated dialect, while the type handlers come from
        // the cached `this.dialect` set during initialisation.
        Dialect dialect = DialectFactory.generateDialect(connection, database.getDriver(), database.getFetchSize());
        int columnCount = columnNums.length;
        // charset
        String originalCharsetName = database.getOriginalCharsetName();
        String newCharsetName = database.getNewCharsetName();
        int rowIndex = 0;
        Object[] retObj = new Object[columnCount];
        Object[] lastObj = new Object[columnCount];
        SQLTypeHandler[] sqlTypeHandlerArray = new SQLTypeHandler[columnCount];
        int[] columnTypeArray = new int[columnCount];
        // Also puts an empty `GroupColumnMap` into each `retObj` slot before any row is read.
        getColumnTypeAndHandler(sqlTypeHandlerArray, columnTypeArray, columnNums, retObj, columnCount);
        boolean encodingTranslate = originalCharsetName != null && originalCharsetName.length() > 0;
        while (this.resultSet.next()) {
            rowIndex++;
            // The key for column i is the concatenation of earlier columns' values that fall
            // within `limits`, taken before column i's own value is appended. With row values
            // "A","B" and `limits` -1, column 0 is grouped under "" and column 1 under "A".
            String groupRule = "";

            for (int i = 0; i < columnCount; i++) {
                try {
                    s = DataCoreUtils.getResultSetObject(resultSet, columnTypeArray[i], columnNums[i] + 1, originalCharsetName, newCharsetName, dialect, sqlTypeHandlerArray[i], encodingTranslate);
                } catch (SQLException e) {
                    // Falls back to the value of the first requested column that reads the same
                    // source column. If that column is earlier in this row, its current value is
                    // reused; if it is column i itself, the previous row's value is reused, or
                    // null on the first row.
                    s = null;

                    for (int j = 0; j < columnNums.length; j++) {
                        if (columnNums[i] == columnNums[j]) {
                            s = lastObj[j];
                            break;
                        }
                    }
                }

                lastObj[i] = s;
                dealGroupMode(rowIndex, i, retObj, s, groupRule, groupers[i]);

                // -1 lets every column extend the key; otherwise only positions 0 through `limits`
                // do.
                if ((limits == -1) || (i <= limits)) {
                    groupRule = groupRule + s;
                }
            }
        }

        // Runs only after every row has been read, before the post-traversal calculation.
        setCheckRowOverState(true);
        releaseConnection();
        calculateAfterGet(limits, columnCount, retObj, groupers);
        return retObj;
    }

    //获取与字段对应的处理器
    private void getColumnTypeAndHandler(SQLTypeHandler[] sqlTypeHandlerArray, int[] columnTypeArray, int[] columnNums, Object[] retObj, int columnCount) {
        for (int i = 0; i < columnCount; i++) {
            retObj[i] = new GroupColumnMap();
            int columnType = columnInformations[columnNums[i]].getColumnType();
            columnTypeArray[i] = columnType;
            sqlTypeHandlerArray[i] = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType));
        }
    }

    //分组取回之后,再次进行计算
    private void calculateAfterGet(int limits, int columnCount, Object[] retObj, Grouper[] groupers) {
        // The post-traversal step covers columns from position `limits` onward, or every column
        // when `limits` is -1.
        int k = limits == -1 ? 0 : limits;
        for (int i = k; i < columnCount; i++) {
            GroupColumnMap g_Column = (GroupColumnMap) retObj[i];
            GroupList groupList;
            Grouper grouper = groupers[i];
            Iterator it = g_Column.getIterator();
            Map.Entry me;
            while (it.hasNext()) {
                me = (Map.Entry) it.next();
                groupList = (GroupList) me.getValue();
                grouper.cal_after_traverse_result(groupList);
            }
        }
    }

    //如果需要分组,取出数据后先执行一次
    private static void dealGroupMode(int rowNumber, int columnNumber, Object[] retObj, Object obj, Object groupRule, Grouper grouper) {
        GroupList groupList;
        // Looks up the key's group list, or starts a new one, feeds it this row's value and puts
        // it back under the same key.
        GroupColumnMap g_Column = (GroupColumnMap) retObj[columnNumber];

        if (g_Column == null) {
            g_Column = new GroupColumnMap();
        }

        groupList = g_Column.get(groupRule);

        if (groupList == null) {
            groupList = new GroupList();
        }

        grouper.cal_when_traverse_result(groupList, obj, rowNumber);
        g_Column.put(groupRule, groupList);
    }

    /**
     * 初始化值
     */
    protected abstract void initRowValueStatus();

    /**
     * 初始化连接、结果集和列信息
     */
	protected void initConnectionAndResultAndCheckInColumns() throws TableDataException {

        // All initialisation runs under the instance lock, and it is a no-op once both the
        // connection and the column information exist.
        synchronized (this) {
			if ((this.connection != null)
					&& (this.columnInformations != null)) {
				return;
			}

            if (this.database == null) {
                throw new TableDataException(InterProviderFactory.getProvider().getLocText("Fine-Engine_Utils_Connection_Can_Not_Be_Null"), InterProviderFactory.getProvider().getLocText("Fine-Engine_Utils_Can_Not_Create_Connection_With_Error_Code") + ":\n");
            }
            // 取得数据库的连接
            long sql_execute_time = System.currentTimeMillis();
            //验证数据驱动,ODBC驱动不存在时抛出带驱动提示的异常
            validateDriver();

            try {
                this.connection = database.createConnection();
            } catch (Exception e) {
                // A connection error with no message is still given a readable localised text.
                String detailMessage = e.getMessage();
                if (detailMessage == null || detailMessage.length() == 0) {
                    detailMessage = InterProviderFactory.getProvider().getLocText("Fine-Engine_Utils_No_Detail_Message");
                }
                throw new TableDataException(this.database.toString() + detailMessage, e, InterProviderFactory.getProvider().getLocText("Fine-Engine_Utils_Can_Not_Create_Connection_With_Error_Code") + ":\n");
            }

            try {
                this.getMetric().setConnectionId(this.connection.toString());
                if (this.database instanceof NameReference) {
                    this.getMetric().setConnectionName(((NameDatabaseConnection) this.database).getName());
                }
                //字符转换
                String originalCharsetName = database.getOriginalCharsetName();
                String newCharsetName = database.getNewCharsetName();

                //存储过程处理
                if (DBUtils.isProcedure(sql)) {
                    // Auto-commit is turned off for procedure calls; `releaseConnection` commits
                    // whenever auto-commit is off.
                    this.connection.setAutoCommit(false);
                    checkAndInitDialect(connection);
                    // The dialect returns the statement at position 0 and the result set at
                    // position 1.
                    Object[] p = dialect.remoteProcedureCall(this.connection, sql);
                    this.statement = (Statement) p[0];
                    this.resultSet = (ResultSet) p[1];
                    if (this.columnInformations == null) {
                        this.columnInformations = dialect.getColumnInformation(this.connection, resultSet, sql, originalCharsetName, newCharsetName);
                        this.getMetric().setColumnCount(this.getColumnCount());
                    }
                } else {
                    checkAndInitDialect(connection);
                    this.statement = dialect.createStatement(this.connection, sql);

                    // The JDBC query timeout is applied only after a positive value has been set
                    // with `setTimeoutSeconds`.
                    if (timeoutSeconds > 0) {
                        FineLoggerFactory.getLogger().info("setQueryTimeout:" + timeoutSeconds + "seconds");
                        this.statement.setQueryTimeout(timeoutSeconds);
                    }
                    DBQueryTimeoutExecution execution = new DBQueryTimeoutExecution(Calculator.getSavedSessionNameSpace(), dialect, connection, statement, sql);
                    // The execution is checked before it runs, and the query itself goes through
                    // `executeQuery` and the timeout executor.
                    SqlTimeoutChecker.checkExecution(execution);
                    try {
                        this.resultSet = executeQuery(execution);
                    } catch (MemoryAlarmException e) {
                        // Memory alarms pass through unchanged; any other failure keeps only its
                        // message.
                        throw e;
                    } catch (Exception e) {
                        throw new TableDataException(e.getMessage());
                    }
                    if (this.columnInformations == null) {
                    	this.columnInformations = dialect.getColumnInformation(this.connection, resultSet, sql, originalCharsetName, newCharsetName);
                        this.getMetric().setColumnCount(this.getColumnCount());
                    }
                }
                this.getMetric().setSql(this.sql);
                this.getMetric().setQueryStartTime(sql_execute_time);
                // Recorded as false on both branches, including the procedure branch.
                this.getMetric().setStoreProcedure(false);
                this.getMetric().setQueryTime(System.currentTimeMillis() - sql_execute_time);
            } catch (Exception e) {
                // On any failure the partly opened resources are released first. A close error
                // there is ignored so that the original cause is the one thrown.
                try {
                    this.releaseConnection();
                } catch (Exception e1) {
                    //Ignore
                }
                if (e instanceof MemoryAlarmException) {
                    // A memory alarm is rethrown as a new `MemoryAlarmException` with the same
                    // message and locale key; everything else is wrapped with a "Query:" prefix.
                    throw new MemoryAlarmException(e.getMessage(), ((MemoryAlarmException) e).getLocaleKey());
                }
                throw new TableDataException("Query:\n" + e.getMessage(), e);
            }

            // Runs only after a fresh, successful initialisation, still under the lock.
            initRowValueStatus();
        }
    }

    @FaultTolerance(scene = "DB_EXECUTE_QUERY_SCENE")
    private ResultSet executeQuery(TimeoutExecution<ResultSet> execution) throws Exception{
        // Delegates to `TimeoutExecutor`; the annotation ties this call to the
        // "DB_EXECUTE_QUERY_SCENE" fault-tolerance scene.
        return TimeoutExecutor.execute(execution);
    }

    private void validateDriver() throws TableDataException {
        if (database != null && StringUtils.isNotEmpty(database.getDriver())){
            try {
                Class.forName(database.getDriver());
            } catch (ClassNotFoundException e) {
                // Only a missing ODBC bridge driver fails here; any other missing driver is
                // ignored, and the later `createConnection` call reports it.
                if (e.getMessage().contains(ODBC_DRIVER_STRING)) {
                    throw new TableDataException("Query:\n" + e.getMessage(), e, InterProviderFactory.getProvider().getLocText("Fine-Core_Report_NS_ODBCDriverNotFound_Exception") + '\n');
                }
            }
        }
    }

    protected int shortcutGetRowCount() {
        // Counts on a separate connection closed by try-with-resources, so the main result set is
        // not touched. Any failure, including an empty count result, caches `Integer.MIN_VALUE`.
        if (shortcutRowCount == -1) {
            //执行count sql取得行数,失败时shortcutRowCount置为Integer.MIN_VALUE
            try (java.sql.Connection closableDatabase = database.createConnection()) {
                checkAndInitDialect(closableDatabase);
                String newSql = dialect.getCountSql(sql);
                try (java.sql.Statement stmt = closableDatabase.createStatement()) {
                    RowCountQueryExecution execution = new RowCountQueryExecution(Calculator.getSavedSessionNameSpace(), stmt, newSql);
                    SqlTimeoutChecker.checkExecution(execution);
                    ResultSet rs = TimeoutExecutor.execute(execution, LogLevel.DEBUG);
                    rs.next();
                    shortcutRowCount = rs.getInt(1);
                }
            } catch (Exception e) {
                shortcutRowCount = Integer.MIN_VALUE;
            }
        }
        return shortcutRowCount;
    }

    private void checkAndInitDialect(java.sql.Connection connection) {
        // The first connection decides the dialect; later connections to other drivers do not
        // change it.
        if (this.dialect == null) {
            dialect = DialectFactory.generateDialect(connection, database.getDriver(), database.getFetchSize());
        }
    }

    /**
     * 销毁自身表
     */
    public final void tryDestroy() throws SQLException {
        synchronized (this) {
            // Releases only when no `SharedDBDataModel` is still registered; otherwise the call
            // does nothing.
            if (registedDBTableData.isEmpty()) {
                release();
            }
        }
    }


    /**
     * 实现DataModel接口,销毁
     */
    @Override
    public void release() throws SQLException {
        synchronized (this) {
            releaseConnection();
			// After a release the model no longer counts as fully iterated, and the next read
			// reopens the query.
			setCheckRowOverState(false);
        }
    }

    /**
     * 销毁
     */
    protected void releaseConnection() throws SQLException {
        synchronized (this) {
            // Does nothing without a connection. It closes the result set before the statement and
            // commits first if auto-commit is off. A commit error is logged and the close still
            // happens, and the fields are nulled so the next init reopens.
            if (this.connection != null) {
                DBUtils.closeResultSet(resultSet);
                DBUtils.closeStatement(statement);
                try {
                    if (!this.connection.getAutoCommit()) {
                        connection.commit();
                    }
                } catch (Throwable t) {
                    FineLoggerFactory.
                            getLogger().error(t.getMessage(), t);
                }
                DBUtils.closeConnection(connection);
                connection = null;
                statement = null;
                resultSet = null;
            }
        }
    }

    /**
     * finalize
     */
    @Override
    public void finalize() throws Throwable {
        // Runs `release` under the same lock as the other lifecycle methods.
        synchronized (this) {
            super.finalize();
            release();
        }
    }

    public boolean isCheckRowOver() {
        return isCheckRowOver;
    }

    protected void setCheckRowOverState(boolean overState) {
        this.isCheckRowOver = overState;
    }

}
