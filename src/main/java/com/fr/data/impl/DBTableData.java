/*
 * Holds a database connection, an SQL template, a share flag, an in-memory row cap, a paging query
 * and an optional query processor, each in a Conf holder, and turns them into a DataModel. To
 * build a model, processParameters evaluates the parameters, plugin TableDataProviders adjust
 * them, and getNewQuery renders the template. The SQL may then be rewritten for a zero or positive
 * row limit, and the providers rewrite it again. It then goes to a registered sheet executor or
 * the default live model, and may be wrapped by a plugin fill processor keyed on connection and
 * SQL. readXML and writeXML persist the holders, and clone copies them.
 */
package com.fr.data.impl;

import com.fr.base.DataModelCreator;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableDataConnection;
import com.fr.base.TemplateUtils;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.sql.SqlUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.DataModelFillProcessor;
import com.fr.stable.fun.DataQueryProcessor;
import com.fr.stable.fun.TableDataProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 数据库表
 */
public class DBTableData extends AbstractParameterTableData implements XMLable, TableDataConnection {

    private static final long serialVersionUID = -74371085712754002L;
    /**
     * JDBC-ODBC bridge driver class name, used by the no-argument constructor and checked so that
     * zero-row requests on this driver keep the SQL unchanged.
     */
    private static final String ACCESS_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";

    private Conf<Connection> database = Holders.obj(null, Connection.class);//连接，由Connector决定连接的数据库.
    private Conf<String> query = Holders.simple("");//查询语句.
    private Conf<Boolean> share = Holders.simple(false);  //是否是共享数据集
    /**
     * Defaults to -1, matching the default readXML uses when the Attributes tag lacks
     * maxMemRowCount.
     */
    private Conf<Integer> maxMemRowCount = Holders.simple(-1);//内存中最大行数
    private Conf<String> pageQuerySql = Holders.simple("");
    /**
     * Built with XmlHolders rather than Holders; filled from a DataQuery tag only when a plugin
     * supplies a DataQueryProcessor.
     */
    private Conf<DataQueryProcessor> dataQueryProcessor = XmlHolders.obj(null, DataQueryProcessor.class);

    public DBTableData() {
        // Builds a connection for the ODBC bridge driver with empty url, user and password, and an
        // empty query.
        this(ACCESS_DRIVER, "", "", "", "");
    }

    public DBTableData(String driver, String url, String user, String password, String query) {
        this(ConnectionFactory.createDatabase(driver, url, user, password), query);
    }

    public DBTableData(Connection connection, String query) {
        setDatabase(connection);
        setQuery(query);
    }

    /**
     * 返回服务器端连接
     *
     * @return 连接
     */
    public Connection getDatabase() {
        return database.get();
    }

    /**
     * 设置数据库连接
     *
     * @param connection 连接
     */
    public void setDatabase(Connection connection) {
        this.database.set(connection);
    }

    /**
     * 返回查询语句
     *
     * @return 查询语句
     */
    public String getQuery() {
        return query.get();
    }

    @Override
    public ParameterProvider[] getParameters() {
        // Returns an array copy of the stored parameters; the list stays empty until
        // processParameters first analyses the query, unless something else has filled it.
        Collection<ParameterProvider> collection = parameters.get();
        return collection.toArray(new ParameterProvider[collection.size()]);
    }

    public String getPageQuerySql() {
        return this.pageQuerySql.get();
    }

    public void setPageQuerySql(String sql) {
        this.pageQuerySql.set(sql);
    }

    public int getMaxMemRowCount() {
        return this.maxMemRowCount.get();
    }

    public void setMaxMemRowCount(int maxMemRowCount) {
        this.maxMemRowCount.set(maxMemRowCount);
    }

    /**
     * 是否共享数据集
     */
    public boolean isShare() {
        return this.share.get();
    }

    public void setShare(boolean share) {
        this.share.set(share);
    }


    /**
     * Same value as isShare; both read the share holder.
     */
    public boolean isShareTableData() {
        return this.share.get();
    }

    /**
     * 设置查询语句
     *
     * @param query 查询语句
     */
    public void setQuery(String query) {
        this.query.set(query);
    }

    /**
     * 返回数据源
     *
     * @return 数据源
     */
    public DataModel createDataModel(Calculator calculator) {
        // A rowLimit of -1 leaves the SQL unchanged by the zero-row conversion, and the call
        // passes on a query timeout of 0.
        return createDataModel(calculator, -1);
    }

    public DataModel createDataModelWithTimeout(Calculator calculator, int queryTimeout) {
        return createDataModel(calculator, -1, queryTimeout);
    }

    /**
     * 取得SQL语句
     *
     * @param calculator 计算器 计算器可以为null
     * @return 返回SQL语句
     */
    private String getStatementSql(Calculator calculator, int rowLimit) {
        // Runs the full pipeline: evaluate parameters, let providers adjust them, render the
        // template, optionally convert it, then let providers rewrite the SQL.
        Parameter[] ps = this.processParameters(calculator);
        Set<TableDataProvider> tableDataProviders = getTableDataProviders();
        processExtraParas(ps, calculator, tableDataProviders);
        String afterSql = this.getNewQuery(ps);
        // Only rowLimit 0 changes the SQL here, into a no-record form for reading metadata; other
        // limits, positive or negative, leave it as rendered. This check reads getDatabase(), so a
        // connection must be set when rowLimit is 0.
        if (rowLimit == 0 && !ComparatorUtils.equals(getDatabase().getDriver(), ACCESS_DRIVER)) {
            afterSql = SqlUtils.tryConvertToNoRecord(afterSql);
        }
        // Providers run in set iteration order, and each sees the SQL produced by the one before
        // it.
        return processExtraSQL(ps, afterSql, calculator, tableDataProviders);
    }

    /**
     * limit n 值的参数模板
     *
     * @param calculator 计算器 计算器可以为null
     * @param rowLimit   行限制数
     * @return sql模板
     */
    private String getStatementSqlByLimit(Calculator calculator, int rowLimit) {
        Parameter[] ps = this.processParameters(calculator);
        Set<TableDataProvider> tableDataProviders = getTableDataProviders();
        processExtraParas(ps, calculator, tableDataProviders);
        String afterSql = this.getNewQuery(ps);
        // Same pipeline as getStatementSql, except that a positive limit is also pushed into the
        // SQL through the database dialect.
        if (rowLimit == 0) {
            if (!ComparatorUtils.equals(getDatabase().getDriver(), ACCESS_DRIVER)) {
                afterSql = SqlUtils.tryConvertToNoRecord(afterSql);
            }
        } else if (rowLimit > 0) {
            // A JDBC connection is opened only so DialectFactory can pick a dialect;
            // getLimitString(sql, 0, 10) asks for the first 10 rows in that dialect's syntax. On
            // any failure the error is logged and the unlimited SQL is kept; the connection is
            // closed in finally either way.
            java.sql.Connection conn = null;
            try {
                conn = getDatabase().createConnection();
                afterSql = DialectFactory.generateDialect(conn, getDatabase().getDriver(), getDatabase().getFetchSize()).getLimitString(afterSql, 0, rowLimit);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            } finally {
                DBUtils.closeConnection(conn);
            }
        }
        return processExtraSQL(ps, afterSql, calculator, tableDataProviders);
    }

    private String getStatementSql(Calculator calculator) {
        // Fixes rowLimit at 0, so the result is the no-record form unless the driver is the ODBC
        // bridge.
        return getStatementSql(calculator, 0);
    }

    /**
     * 根据一定的行限制数返回数据源
     *
     * @param calculator     计算器
     * @param rowLimit       行数
     * @param queryTimeOut   查询超时最大时间
     * @return 数据源
     */
    public DataModel createDataModel(Calculator calculator, int rowLimit, int queryTimeOut) {
        // Unlike createLimitDataModel, a positive rowLimit does not alter the SQL here; only 0
        // does.
        String sql = getStatementSql(calculator, rowLimit);
        return createDataModelBySql(calculator, queryTimeOut, sql);
    }

    private DataModel createDataModelBySql(Calculator calculator, int queryTimeOut, String sql) {

        DataModelCreator sheetExecutor = SynchronizedLiveDataModelUtils.getSheetExecutor();
        // When a sheet executor is registered it builds the model and queryTimeOut is not passed
        // to it; otherwise the default live model receives the timeout.
        DataModel dataModel = sheetExecutor != null ? sheetExecutor.createDBDataModel(this, sql) : SynchronizedLiveDataModelUtils.createDefaultDBDataModel(this, sql, queryTimeOut);

        // With a null calculator the model is returned as built, so no fill processor is applied.
        if (calculator == null) {
            return dataModel;
        }
        ExtraClassManagerProvider provider = PluginModule.getAgent(PluginModule.ExtraCore);
        if (provider != null) {
            DataModelFillProcessor processor = (DataModelFillProcessor) (provider.getSingle("DataModelFillProcessor"));
            if (processor != null && this.getDatabase() != null) {
                // The key joins the connection feature and the SQL, so data sets whose rendered
                // connection feature and final SQL match produce the same key for getOrCreate.
                String key = getIdentityForMergeSqlProcess(sql);
                // The fresh model goes in wrapped in an ObjectHolder, and whatever DataModel the
                // processor returns for the key replaces it.
                dataModel = processor.getOrCreate(new ObjectHolder(dataModel), key).get(DataModel.class);
            }
        }
        return dataModel;
    }

    private String getIdentityForMergeSqlProcess(String sql) {
        String identity;
        try {
            // For a rendered feature "F" and SQL "select 1" the identity is "F[SQL:select 1]".
            identity = TemplateUtils.render(this.getDatabase().feature()).concat("[SQL:" + sql + "]");
        }
        catch (Exception e) {
            FineLoggerFactory.getLogger().warn("try to fill param into database connection failed , merge sql process may produce unpredictable result", e);
            // If rendering fails, the raw, unrendered feature text is used, so the key may differ
            // from one built with rendered parameters.
            identity = this.getDatabase().feature().concat("[SQL:" + sql + "]");
        }

        return identity;
    }

    public DataModel createDataModel(Calculator calculator, int rowlimit) {
        // Passes a query timeout of 0 to the three-argument overload.
        return createDataModel(calculator, rowlimit, 0);
    }

    /**
     * 返回一定条目限制的sql数据集
     *
     * @param calculator 计算器
     * @param limit      条目限制
     * @return 返回数据
     */
    @Override
    public DataModel createLimitDataModel(Calculator calculator, int limit) {
        // Uses the limit-aware SQL builder, so a positive limit is applied through the dialect,
        // with a query timeout of 0.
        return createDataModelBySql(calculator, 0, this.getStatementSqlByLimit(calculator, limit));
    }

    private Set<TableDataProvider> getTableDataProviders() {
        ExtraClassManagerProvider provider = PluginModule.getAgent(PluginModule.ExtraCore);
        // Without the plugin agent an empty set is returned, so processExtraParas and
        // processExtraSQL change nothing.
        if (provider == null) {
            return new HashSet<TableDataProvider>();
        }
        return provider.getArray("TableDataProvider", EscapeSqlHelper.getInstance());

    }

    private String processExtraSQL(Parameter[] ps, String hasProcessedSql, Calculator calculator, Set<TableDataProvider> tableDataProviders) {
        for (TableDataProvider dp : tableDataProviders) {
            // A provider returning null or an empty string keeps the previous SQL instead of
            // blanking it.
            String newSql = dp.processTableDataSQL(ps, hasProcessedSql, calculator);
            // 不为空时才替换.
            if (StringUtils.isNotEmpty(newSql)) {
                hasProcessedSql = newSql;
            }
        }
        return hasProcessedSql;
    }

    private void processExtraParas(Parameter[] ps, Calculator calculator, Set<TableDataProvider> tableDataProviders) {
        for (TableDataProvider dp : tableDataProviders) {
            // Providers receive the evaluated parameter array before the template is rendered, so
            // any change they make to its elements feeds into getNewQuery.
            dp.processParametersBeforeAnalyzeSQL(ps, calculator);
        }
    }


    /**
     * 构建数据源
     *
     * @param conn  连接
     * @param query 查询语句
     * @return 表数据
     */
    public static AbstractDBDataModel createCacheableDBResultSet(Connection conn,
                                                                 String query, long overlimit) {
        // Chooses a cache model from the threshold overlimit. A negative threshold always gives a
        // memory model. Otherwise the disk model's quick row count decides: with overlimit 1000, a
        // count of 200 switches to memory, while a count of -1, meaning unknown, or of 5000 keeps
        // the disk model.
        long minSize = overlimit;
        AbstractDBDataModel dbResultSet = new DiskCacheDBDataModel(conn,
                query);
        if (minSize < 0)
            dbResultSet = new MemCachedDBDataModel(conn, query);
        else { // 获取大小,判断是否用采用缓存文件进行存储
            int size = dbResultSet.shortcutGetRowCount();
            if (size >= 0 && size < minSize)
                dbResultSet = new MemCachedDBDataModel(conn, query);
        }
        return dbResultSet;
    }


    protected Parameter[] processParameters(Calculator calculator) {
        // When no parameters are stored yet, they are parsed from the query and saved, and then
        // evaluated like stored ones, so the first run also expands the template with their values.
        if (parameters.get().size() == 0) {
            this.parameters.set(ArrayUtils.<ParameterProvider>toList(ParameterHelper.analyze4Parameters(this.getQuery(), false)));
        }
        // Each stored provider is evaluated against the calculator, which may be null, and the
        // results are converted to Parameter objects.
        return Parameter.providers2Parameter(Calculator
                .processParameters(calculator, parameters.get().toArray(new ParameterProvider[0])));
    }

    /**
     * 解析出真正的Select Query语句模板
     *
     * @param ps Parameter[] 参数
     * @return 真正的Select Query语句模板
     */
    protected String getNewQuery(Parameter[] ps) {
        // Substitutes the evaluated parameter values into the stored query template.
        return ParameterHelper.analyzeCurrentContextTableData4Templatee(this.getQuery(), ps);
    }

    /**
     * 读取控件属性。
     *
     * @param reader xml阅读器
     */
    public void readXML(XMLableReader reader) {
        // Called for each node while reading; the superclass reads its own content first, and only
        // child nodes are handled below.
        super.readXML(reader);

        if (!reader.isChildNode()) {
            return;
        }

        String tagName = reader.getTagName();

        if ("Attributes".equals(tagName)) {
            // Missing attributes fall back to false and -1, matching the values writeXML omits or
            // writes.
            this.setShare(reader.getAttrAsBoolean("share", false));
            this.setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
        } else if ("Connection".equals(tagName) || "Database".equals(tagName)) {
            String className = reader.getAttrAsString("class", null);
            if (className != null) {
                this.setDatabase(TableDataXmlUtils.readXMLConnection(reader));
            }
        } else if ("Query".equals(tagName)) {
            String query = reader.getElementValue();
            // A missing element value leaves the current query unchanged.
            if (query != null) {
                this.setQuery(query);
            }
        } else if ("PageQuery".equals(tagName)) {
            String query = reader.getElementValue();
            if (query != null) {
                this.setPageQuerySql(query);
            }
        } else if ("DataQuery".equals(tagName)) {
            // The DataQuery tag is ignored when no plugin DataQueryProcessor is registered.
            this.readQueryText(reader);
        }
    }

    private void readQueryText(XMLableReader reader) {
        ExtraClassManagerProvider provider = PluginModule.getAgent(PluginModule.ExtraCore);
        if (provider != null) {
            DataQueryProcessor processor = (DataQueryProcessor) provider.getSingle("DataQueryProcessor");
            if (processor != null) {
                // A new instance is created and filled, so the registered processor itself is not
                // configured from this data set's XML.
                processor = processor.newInstance();
                processor.readXML(reader);
                this.dataQueryProcessor.set(processor);
            }
        }
    }

    /**
     * 写入控件属性。
     *
     * @param writer xml写入器
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        writer.startTAG("Attributes");
        // share is written only when true; readXML treats its absence as false.
        if (this.share.get()) {
            writer.attr("share", isShare());
        }
        writer.attr("maxMemRowCount", getMaxMemRowCount()).end();
        if (this.database.get() != null) {

            TableDataXmlUtils.writeXMLConnection(writer, database.get());
        }
        writer.startTAG("Query").textNode(getQuery()).end();
        if (pageQuerySql != null) {
            writer.startTAG("PageQuery").textNode(getPageQuerySql()).end();
        }
        // The processor writes its own XML, which readQueryText reads back under the DataQuery
        // tag.
        if (this.dataQueryProcessor.get() != null) {
            this.dataQueryProcessor.get().writeXML(writer);
        }
    }

    /**
     * 返回字符串表示
     *
     * @return 返回toString()的字符串表示
     */
    public String toString() {
        return this.database + "[Query:" + this.getQuery() + "]";
    }

    /**
     * clone；
     *
     * @return
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // Each holder is cloned so setters on the copy do not change the original's configuration.
        DBTableData ds = (DBTableData) super.clone();
        ds.database = (Conf<Connection>) database.clone();
        ds.query = (Conf<String>) query.clone();
        ds.share = (Conf<Boolean>) share.clone();
        ds.maxMemRowCount = (Conf<Integer>) maxMemRowCount.clone();
        ds.pageQuerySql = (Conf<String>) pageQuerySql.clone();
        // When no processor is set, the clone keeps the holder that the superclass's clone copied.
        if (dataQueryProcessor.get() != null) {
            ds.dataQueryProcessor = (Conf<DataQueryProcessor>) dataQueryProcessor.clone();
        }
        return ds;
    }

    // ----------------------------------------------------------------------------------------------------------
    //   数据权限管理相关
    // ----------------------------------------------------------------------------------------------------------

    /**
     * 注册没有权限的列或值
     */
    public void registerNoPrivilege(ArrayList<String> noPrivilegeList, String loginName, String orgName) {
        // Only server-side named connections take part; other connection types add nothing.
        Connection c = this.getDatabase();
        // 该ds使用的dbc是服务器上的,相应的类型为NameDatabaseConnection
        if (c instanceof NameDatabaseConnection) {
            String connName = ((NameDatabaseConnection) c).getName();
            // orgName is added only when loginName equals the connection's name.
            if (!ComparatorUtils.equals(loginName, connName)) {
                return;
            }
            noPrivilegeList.add(orgName);
        }
    }

    /**
     * 判断两个数据源是否相等
     *
     * @param obj DBTableData
     * @return 相等则返回true，否则返回false
     */
    public boolean equals(Object obj) {
        // Compares query, database, maxMemRowCount, pageQuerySql and dataQueryProcessor holders
        // plus the superclass state; the share flag is not compared.
        return obj instanceof DBTableData
                && super.equals(obj)
                && ComparatorUtils.equals(this.query, ((DBTableData) obj).query)
                && ComparatorUtils.equals(this.database, ((DBTableData) obj).database)
                && ComparatorUtils.equals(this.maxMemRowCount, ((DBTableData) obj).maxMemRowCount)
                && ComparatorUtils.equals(this.pageQuerySql, ((DBTableData) obj).pageQuerySql)
                && ComparatorUtils.equals(this.dataQueryProcessor, ((DBTableData) obj).dataQueryProcessor);
    }


    public DataQueryProcessor getDataQueryProcessor() {
        return dataQueryProcessor.get();
    }

    public void setDataQueryProcessor(DataQueryProcessor dataQueryProcessor) {
        this.dataQueryProcessor.set(dataQueryProcessor);
    }

    /**
     * Cache key wrapping one rendered query string; two keys are equal when their strings are
     * equal, including both null.
     */
    private static class StringDataCacheKey implements DataCacheKey {
        private final String query;

        StringDataCacheKey(String query) {
            this.query = query;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            StringDataCacheKey that = (StringDataCacheKey) o;
            return ComparatorUtils.equals(this.query, that.query);
        }

        @Override
        public int hashCode() {
            return query != null ? query.hashCode() : 0;
        }
    }

    @Override
    public DataCacheKey getDataCacheKey(Calculator calculator) {
        // The key comes from the query rendered with the calculator, so different parameter values
        // give different keys, and the connection is not part of the key.
        return new StringDataCacheKey(TemplateUtils.renderTpl(calculator, getQuery()));
    }
}
