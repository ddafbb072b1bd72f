package com.fr.stable.query.data.column;

/**
 * Aggregate functions, with their HQL names.
 */
public enum ColumnFunction {
    COUNT("count"), SUM("sum"), AVG("avg"), MAX("max"), MIN("min");

    private final String name;

    ColumnFunction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
