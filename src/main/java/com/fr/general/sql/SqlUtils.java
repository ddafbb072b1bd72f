/*
 * Rewrites a SQL statement into a form that fetches no records through NoRecordConverter.
 * Statements over 10000 characters or starting with "with" are skipped, and the original is kept
 * whenever conversion throws or the converted text fails to parse with the shared parser manager.
 * It also parses a statement with JSqlParser and re-renders it as normalized text, falling back to
 * the input on null, overlong text or a parse failure.
 */
package com.fr.general.sql;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import com.fr.general.sql.converter.NoRecordConverter;
import com.fr.log.FineLoggerFactory;

import java.io.StringReader;

public class SqlUtils {
    /**
     * Shared parser used only by isValid to check that converted text still parses.
     */
    private static CCJSqlParserManager parserManager = new CCJSqlParserManager();
    private static final int MAX_LENGTH = 10000;
    
    private static String convertToNoRecord(String sql) throws JSQLParserException{
        return NoRecordConverter.convert(sql);
    }

    /**
     * 尝试将sql转换为不取记录的形式
     * 过长的sql和以with开头的sql不做转换
     *
     * @param sql 原始sql语句
     * @return 某些情况下为原始语句
     */
    public static String tryConvertToNoRecord(String sql) {
        if (isTooLong(sql)) {
            return sql;
        }

        if (containsNewlyAddKeyWord(sql)) {
            return sql;
        }
        String result = sql;
        // Any Throwable from conversion leaves result as the original sql, so the caller always
        // gets usable text back.
        try {
            String convertedSql = convertToNoRecord(sql);

            //转换后的sql无法解析时直接使用原始sql
            if (isValid(convertedSql)) {
                result = convertedSql;
            } else {
                result = sql;
                FineLoggerFactory.getLogger().error("Convert To No Record Sql Error:\n" +
                        "        originalSql:" + sql + "\n" +
                        "        convertedSql:" + convertedSql);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    private static boolean isTooLong(String sql) {
        return sql.length() > MAX_LENGTH;
    }

    private static boolean containsNewlyAddKeyWord(String sql) {
        if(sql == null){
            return false;
        }
        sql = sql.trim();
        // Only trimmed text longer than four characters is tested, so "WITH t AS (SELECT 1) SELECT
        // * FROM t" returns true while a bare "with" returns false.
        if (sql.length() > 4) {
            return sql.substring(0, 4).equalsIgnoreCase("with");
        }
        return false;
    }

    private static boolean isValid(String sql) {
        try {
            parserManager.parse(new StringReader(sql));
            return true;
        } catch (JSQLParserException e) {
        }
        return false;
    }

    /**
     * 解析sql并重新输出为规范的sql文本
     * 过长的sql或解析失败时返回原始语句
     * @param sql 原始sql语句
     * @return 解析后重新输出的sql，某些情况下为原始语句
     */
    public static String tryPureSqlText(String sql) {
        if (sql == null) {
            return null;
        }
        
        if (isTooLong(sql)) {
            return sql;
        }
        Statement statement = null;
        try {
            statement = CCJSqlParserUtil.parse(sql);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            return sql;
        }
        // The statement's toString re-renders the parsed tree, which normalizes spacing and
        // keyword layout.
        if (statement != null) {
            return statement.toString();
        }
        return sql;
    }
}
