package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.impl.Connection;
import com.fr.data.impl.ConnectionFactory;
import com.fr.general.sql.SqlUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringJoiner;
import java.util.regex.Pattern;

/**
 * JDBC helpers: quiet closing, column names of a query, charset changes, stored procedure calls
 * and the embedded database.
 */
public class DBUtils {

    private static final Pattern PROCEDURE = Pattern.compile("^(\\{\\s*(\\?\\s*=\\s*)?call\\b|(call|exec|execute)\\s)", Pattern.CASE_INSENSITIVE);

    private DBUtils() {
    }

    /**
     * Closes a result set, statement or connection; errors are logged. Null is ignored.
     */
    public static void close(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeConnection(java.sql.Connection connection) {
        close(connection);
    }

    public static void closeStatement(Statement statement) {
        close(statement);
    }

    public static void closeResultSet(ResultSet resultSet) {
        close(resultSet);
    }

    /**
     * @return whether the SQL calls a stored procedure ({@code {call p(?)}}, {@code call p},
     *         {@code exec p})
     */
    public static boolean isProcedure(String sql) {
        if (sql == null) {
            return false;
        }
        return PROCEDURE.matcher(sql.trim()).find();
    }

    /**
     * The text as the bytes of it in the original charset read in the target charset; the text
     * itself when a charset is not named or not supported.
     */
    public static String changeCharset(String text, String originalCharsetName, String targetCharsetName) {
        if (text == null || StringUtils.isBlank(originalCharsetName) || StringUtils.isBlank(targetCharsetName)) {
            return text;
        }
        try {
            return new String(text.getBytes(originalCharsetName), targetCharsetName);
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return text;
        }
    }

    /**
     * The column names of the query's result, read from a form of it that returns no row; none
     * when it does not run.
     */
    public static String[] checkInColumnNames(java.sql.Connection connection, Dialect dialect, String sql) {
        try (PreparedStatement statement = connection.prepareStatement(SqlUtils.tryConvertToNoRecord(sql));
             ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            String[] names = new String[metaData.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = metaData.getColumnLabel(i + 1);
            }
            return names;
        } catch (SQLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return new String[0];
        }
    }

    /**
     * A table name, with its schema or not, as SQL: each part that is a plain name stays as it is,
     * which the database folds to its letter case, and any other is quoted, as JDBC's
     * {@link Statement#enquoteIdentifier} does; a part that can't be quoted throws.
     */
    public static String table2SQL(java.sql.Connection connection, String table) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            StringJoiner sql = new StringJoiner(".");
            for (String part : table.split("\\.", -1)) {
                sql.add(statement.enquoteIdentifier(part.trim(), false));
            }
            return sql.toString();
        }
    }

    /**
     * The connection to the embedded H2 database of that name in {@code embed/<name>} of the
     * workspace, which the configuration database ("finedb") is by default.
     *
     * @param version the format version of the embedded database; H2 opens its own files
     *                whatever the caller asks
     */
    public static Connection getEmbeddedDB(String name, int version) {
        String path = new File(WorkContext.getCurrent().getPath(), "embed" + File.separator + name + File.separator + "db").getAbsolutePath();
        return ConnectionFactory.createDatabase("org.h2.Driver", "jdbc:h2:file:" + path + ";NON_KEYWORDS=VALUE", "sa", "");
    }
}
