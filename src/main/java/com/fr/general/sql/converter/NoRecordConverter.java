package com.fr.general.sql.converter;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

/**
 * Turns a query into one that returns no row but the same columns: a plain select gets the
 * condition {@code 1 = 0}; other queries (unions, for example) are wrapped in one that has it.
 */
public class NoRecordConverter {

    private NoRecordConverter() {
    }

    /**
     * @throws JSQLParserException when the SQL does not parse
     */
    public static String convert(String sql) throws JSQLParserException {
        Statement statement = CCJSqlParserUtil.parse(sql);
        if (!(statement instanceof Select)) {
            return sql;
        }
        Select select = (Select) statement;
        if (select.getSelectBody() instanceof PlainSelect && select.getWithItemsList() == null) {
            PlainSelect plain = (PlainSelect) select.getSelectBody();
            Expression never = new EqualsTo(new LongValue(1), new LongValue(0));
            Expression where = plain.getWhere();
            plain.setWhere(where == null ? never : new AndExpression(new Parenthesis(where), never));
            return select.toString();
        }
        return "SELECT * FROM (" + sql + ") T WHERE 1 = 0";
    }
}
