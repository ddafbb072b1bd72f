package com.fr.data.core.db.dialect;

/**
 * MySQL and MariaDB: {@code LIMIT} form, back-quoted names, {@code AUTO_INCREMENT} and their text,
 * binary and double types.
 */
public class MySQLDialect extends GenericDialect {

    @Override
    public String getLimitString(String sql, int offset, int limit) {
        return sql + " LIMIT " + offset + ", " + limit;
    }

    @Override
    public String column2SQL(String name) {
        return "`" + name + "`";
    }

    @Override
    protected String selfIncreaseSQL() {
        return "AUTO_INCREMENT";
    }

    @Override
    protected String textType() {
        return "LONGTEXT";
    }

    @Override
    protected String binaryType() {
        return "LONGBLOB";
    }

    @Override
    protected String doubleType() {
        return "DOUBLE";
    }
}
