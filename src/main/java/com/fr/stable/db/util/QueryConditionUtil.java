/*
 * Turns a QueryCondition and its tree of Restriction objects into HQL text with numbered
 * positional parameters, returned as a QueryInfo of query string and value list. parseSelectQuery,
 * parseDeleteQuery and createUpdateQuery each start an empty parameter list and hand it to the
 * recursive parseRestriction2Hql. Every placeholder ?N is numbered from the list size just before
 * its value is added, so N is always that value's index, including inside nested AND/OR/NOT groups
 * and subqueries. Every column is written against the entity alias t. IN and NOT IN sets larger
 * than IN_CONDITION_COUNT are split into OR-joined or AND-joined groups, and the deprecated
 * methods delegate query building to DBSession.
 */
package com.fr.stable.db.util;

import com.fr.stable.StringUtils;
import com.fr.stable.db.escape.EscapeHandlers;
import com.fr.stable.db.session.DBSession;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.query.restriction.impl.EqRestriction;
import com.fr.stable.query.restriction.impl.LikeRestriction;
import com.fr.stable.query.restriction.impl.NeqRestriction;
import com.fr.stable.query.sort.SortItem;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryConditionUtil {
    
    /**
     * Largest number of values written into one in (...) list; bigger sets are cut into chunks of
     * at most this size.
     */
    private static final int IN_CONDITION_COUNT = 1000;
    /**
     * Alias given to the entity in every FROM, UPDATE and DELETE clause; restriction, sort and
     * projection columns are written as t.column.
     */
    private static final String HQL_TABLE_INSTANCE = "t";

    /**
     * The WHERE keyword is written before the restriction is parsed and isRestrictionValid is not
     * checked, so the condition must carry a non-null restriction. Example: eq("name", "a") on
     * entity class com.x.E gives "DELETE FROM com.x.E t WHERE t.name=?0 " with parameters ["a"].
     */
    public static QueryInfo parseDeleteQuery(Class<?> entityClass, QueryCondition condition) {
        List<Object> parameters = new ArrayList<>();
        StringBuilder hql = new StringBuilder()
                .append("DELETE FROM ").append(entityClass.getName()).append(" ").append(HQL_TABLE_INSTANCE).append(" WHERE ");
        parseRestriction2Hql(condition.getRestriction(), hql, parameters);
        return new QueryInfo(hql.toString(), parameters);
    }
    
    /**
     * With no columns the query starts at FROM and selects whole entities. Example: columns id and
     * name plus a descending sort on name give "SELECT t.id,t.name FROM com.x.E t ORDER BY t.name
     * DESC ".
     */
    public static QueryInfo parseSelectQuery(Class<?> entityClass, QueryCondition condition, DataColumn... columns) {
        List<Object> parameters = new ArrayList<>();
        StringBuilder hql = new StringBuilder();

        // select
        if (columns != null && columns.length > 0) {
            hql.append("SELECT ");
            for (int i = 0; i < columns.length; i++) {
                DataColumn col = columns[i];
                if (i > 0) {
                    hql.append(",");
                }
                parseColumn2Hql(hql, col);
            }
            hql.append(" ");
        }
        
        // from
        hql.append("FROM ");
        hql.append(entityClass.getName());
        hql.append(" ");
        hql.append(HQL_TABLE_INSTANCE);
        
        // restriction
        if (condition.isRestrictionValid()) {
            // The restriction is rendered into its own builder so that WHERE is added only when
            // some text came out; a restriction of an unhandled type appends nothing.
            StringBuilder sbRestriction = new StringBuilder();
            parseRestriction2Hql(condition.getRestriction(), sbRestriction, parameters);
            if (sbRestriction.length() > 0) {
                hql.append(" WHERE ").append(sbRestriction);
            }
        }
        
        // order by
        if (condition.isSortValid()) {
            hql.append(" ORDER BY ");
            for (int i = 0; i < condition.getSortList().size(); i++) {
                SortItem item = condition.getSortList().get(i);
                if (i > 0) {
                    hql.append(",");
                }
                // Sort column names are appended as given, prefixed only by the alias.
                hql.append(HQL_TABLE_INSTANCE).append(".").append(item.getColumnName());
                if (item.isDesc()) {
                    hql.append(" DESC");
                } else {
                    hql.append(" ASC");
                }
            }
            hql.append(" ");
        }
        
        return new QueryInfo(hql.toString(), parameters);
    }

    /**
     * The deprecated variants build nothing themselves and pass the work to the DBSession query
     * factories.
     */
    @Deprecated
    public static Query createHqlDeleteQuery(DBSession session, Class<?> clazz, Restriction restriction) throws Exception {
        return session.createHibernateDelete(clazz, QueryFactory.create().addRestriction(restriction));
    }

    @Deprecated
    public static Query createHqlProjectionQuery(DBSession session, Class<?> clazz, DataColumn[] projectionColumns, QueryCondition condition) throws Exception {
        return session.createHibernateSelect(clazz, condition, projectionColumns);
    }

    @Deprecated
    public static Query createHqlQuery(DBSession session, Class<?> clazz, QueryCondition condition) throws Exception {
        return createHqlProjectionQuery(session, clazz, null, condition);
    }
    
    /**
     * SET values and WHERE values share one parameter list, so restriction placeholders continue
     * the numbering after the SET entries. Example: updateMap {name="x", age=3} with eq("id", 5)
     * gives "UPDATE E t SET name=?0,age=?1 WHERE t.id=?2 " and parameters [x, 3, 5]. SET keys
     * carry no alias prefix, and their order follows the map's iteration order.
     */
    public static QueryInfo createUpdateQuery(Class<?> clazz, Map<String, Object> updateMap, QueryCondition condition) throws Exception {
        
        // hql statement
        StringBuilder hql = new StringBuilder();
        
        // parameter list
        List<Object> parameters = new ArrayList<>();
        
        // update
        if (!updateMap.isEmpty()) {
            hql.append("UPDATE ")
               .append(clazz.getName())
               .append(" ")
               .append(HQL_TABLE_INSTANCE)
               .append(" SET ");
            updateMap.forEach((key, value) -> {
                //noinspection StringBufferReplaceableByString
                hql.append(key).append("=?").append(parameters.size()).append(",");
                parameters.add(value);
            });
            // Drops the comma left after the last SET assignment.
            hql.deleteCharAt(hql.lastIndexOf(","));
        }
        
        // where
        if (condition.isRestrictionValid()) {
            StringBuilder sb = new StringBuilder();
            parseRestriction2Hql(condition.getRestriction(), sb, parameters);
            if (sb.length() > 0) {
                hql.append(" WHERE ").append(sb);
            }
        }
        return new QueryInfo(hql.toString(), parameters);
    }

    @Deprecated
    public static Query createUpdateQuery(DBSession session, Class<?> clazz, Map<String, Object> updateMap, QueryCondition condition) throws Exception {
        return session.createUpdateQuery(clazz, condition, updateMap);
    }
    
    /**
     * parse restriction to hql statement
     */
    private static void parseRestriction2Hql(Restriction restriction, StringBuilder hql, List<Object> parameters) {
        // Each case appends one fragment ending in a space. Placeholders read parameters.size()
        // before the value is added, so ?N always points at index N, even after recursion through
        // AND, OR, NOT, chunked IN lists or subqueries. The casts in the EQ, NEQ and LIKE cases
        // assume the restriction is the matching implementation class.
        String columnName = restriction.getColumnName();
        Object value = restriction.getColumnValue();
        Set<Object> valueSet = restriction.getColumnValues();
        
        switch (restriction.getType()) {
        case EQ:
            boolean eqIsIgnoreCase = ((EqRestriction) restriction).isIgnoreCase();
            Object[] eqTransformResults = dealWithCase(columnName, value, eqIsIgnoreCase);
            hql.append(eqTransformResults[0]);
            // A null value becomes "is null" with no parameter, because "=" against a null
            // parameter matches no rows in SQL; NEQ likewise becomes "is not null".
            if (value == null) {
                hql.append(" is null ");
            } else {
                hql.append("=?").append(parameters.size()).append(" ");
                parameters.add(eqTransformResults[1]);
            }
            break;
        case NEQ:
            boolean neqIsIgnoreCase = ((NeqRestriction) restriction).isIgnoreCase();
            Object[] neqTransformResults = dealWithCase(columnName, value, neqIsIgnoreCase);
            hql.append(neqTransformResults[0]);
            if (value == null) {
                hql.append(" is not null ");
            } else {
                hql.append("<>?").append(parameters.size()).append(" ");
                parameters.add(neqTransformResults[1]);
            }
            break;
        // The range comparisons apply no case folding and bind the value exactly as given.
        case GT:
            hql.append(HQL_TABLE_INSTANCE).append(".").append(columnName);
            hql.append(">?").append(parameters.size()).append(" ");
            parameters.add(value);
            break;
        case GTE:
            hql.append(HQL_TABLE_INSTANCE).append(".").append(columnName);
            hql.append(">=?").append(parameters.size()).append(" ");
            parameters.add(value);
            break;
        case LT:
            hql.append(HQL_TABLE_INSTANCE).append(".").append(columnName);
            hql.append("<?").append(parameters.size()).append(" ");
            parameters.add(value);
            break;
        case LTE:
            hql.append(HQL_TABLE_INSTANCE).append(".").append(columnName);
            hql.append("<=?").append(parameters.size()).append(" ");
            parameters.add(value);
            break;
        case IN:
            if (valueSet != null && valueSet.size() > 0) {
                // 超过1000个, split成小集合
                if (valueSet.size() > IN_CONDITION_COUNT) {
                    List<Restriction> splitRestrictions = new ArrayList<>();
                    Iterator<Set<Object>> iterator = splitSet(valueSet, IN_CONDITION_COUNT).iterator();
                    //noinspection WhileLoopReplaceableByForEach
                    while (iterator.hasNext()) {
                        Set<Object> tempSet = iterator.next();
                        splitRestrictions.add(RestrictionFactory.in(columnName, tempSet));
                    }
                    parseAndOr2Hql(hql, splitRestrictions, "OR", parameters);
                } else {
                    hql.append(HQL_TABLE_INSTANCE).append(".").append(columnName);
                    hql.append(" in (");
                    parseInStringList(hql, valueSet, parameters);
                    hql.append(") ");
                }
            } else {
                // An empty or null IN set becomes the always-false "1=2", so no row matches. An
                // empty NOT IN set becomes the always-true "1=1".
                hql.append("1=2 ");
            }
            break;
        case NIN:
            if (valueSet != null && valueSet.size() > 0) {
                // 超过1000个, split成小集合
                if (valueSet.size() > IN_CONDITION_COUNT) {
                    List<Restriction> splitRestrictions = new ArrayList<>();
                    Iterator<Set<Object>> iterator = splitSet(valueSet, IN_CONDITION_COUNT).iterator();
                    //noinspection WhileLoopReplaceableByForEach
                    while (iterator.hasNext()) {
                        Set<Object> tempSet = iterator.next();
                        splitRestrictions.add(RestrictionFactory.notIn(columnName, tempSet));
                    }
                    // NOT IN chunks are joined with AND, because the value must be absent from
                    // every chunk.
                    parseAndOr2Hql(hql, splitRestrictions, "AND", parameters);
                } else {
                    hql.append(HQL_TABLE_INSTANCE).append(".").append(columnName);
                    hql.append(" not in (");
                    parseInStringList(hql, valueSet, parameters);
                    hql.append(") ");
                }
            } else {
                hql.append("1=1 ");
            }
            break;
        case INQ:
            // INQ and NINQ expect a SubQuery as the column value. Any other value falls back to
            // 1=2 for INQ or 1=1 for NINQ.
            if (value instanceof SubQuery) {
                hql.append(HQL_TABLE_INSTANCE).append(".").append(columnName);
                hql.append(" in (");
                parseSubQuery2Hql(hql, (SubQuery) value, parameters);
                hql.append(") ");
            } else {
                hql.append("1=2 ");
            }
            break;
        case NINQ:
            if (value instanceof SubQuery) {
                hql.append(HQL_TABLE_INSTANCE).append(".").append(columnName);
                hql.append(" not in (");
                parseSubQuery2Hql(hql, (SubQuery) value, parameters);
                hql.append(") ");
            } else {
                hql.append("1=1 ");
            }
            break;
        case LIKE:
            boolean likeIsIgnoreCase = ((LikeRestriction) restriction).isIgnoreCase();
            Object[] likeTransformResults = dealWithCase(columnName, value, likeIsIgnoreCase);
            hql.append(likeTransformResults[0]);
            // The LIKE pattern declares '/' as the escape character, so the escape handler is
            // expected to escape with '/'. With ignoreCase, both the column and the value are
            // lower-cased before escaping.
            hql.append(" like ?").append(parameters.size()).append(" escape '/' ");
            // The value must be non-null, because toString is called on it. Wrapping it in % on
            // both sides makes this a contains match, for example "ab" becomes "%ab%" after
            // escaping.
            parameters.add("%" + EscapeHandlers.getHandler().escapeSQLLike(likeTransformResults[1].toString()) + "%");
            break;
        case STARTWITH:
            hql.append(HQL_TABLE_INSTANCE).append(".").append(columnName);
            hql.append(" like ?").append(parameters.size()).append(" escape '/' ");
            // STARTWITH and ENDWITH add % only on one side and never fold case; the value must be
            // non-null.
            parameters.add(EscapeHandlers.getHandler().escapeSQLLike(value.toString()) + "%");
            break;
        case ENDWITH:
            hql.append(HQL_TABLE_INSTANCE).append(".").append(columnName);
            hql.append(" like ?").append(parameters.size()).append(" escape '/' ");
            parameters.add("%" + EscapeHandlers.getHandler().escapeSQLLike(value.toString()));
            break;
        // AND and OR children are wrapped in parentheses by parseAndOr2Hql. An empty child list
        // gives 1=1 for both AND and OR.
        case AND:
            List<Restriction> childRestrictionAnd = restriction.getChildRestrictions();
            if (childRestrictionAnd.isEmpty()) {
                hql.append("1=1 ");
            } else {
                parseAndOr2Hql(hql, childRestrictionAnd, "AND", parameters);
            }
            break;
        case OR:
            List<Restriction> childRestrictionOr = restriction.getChildRestrictions();
            if (childRestrictionOr.isEmpty()) {
                hql.append("1=1 ");
            } else {
                parseAndOr2Hql(hql, childRestrictionOr, "OR", parameters);
            }
            break;
        case NOT:
            // NOT expects the nested Restriction as the column value and negates its rendered text
            // inside parentheses; any other value gives 1=1.
            if (value instanceof Restriction) {
                hql.append("not (");
                parseRestriction2Hql((Restriction) value, hql, parameters);
                hql.append(") ");
            } else {
                hql.append("1=1 ");
            }
            break;
        // Unhandled types append nothing, which the callers detect by checking for an empty
        // builder.
        default:
            break;
        }
    }
    
    private static Object replaceKeyword(Object value) {
        if (value instanceof String) {
            return value.toString().replaceAll("/", "//").replaceAll("%", "/%").replaceAll("_", "/_");
        }
        return value;
    }

    /**
     * 按是否忽略大小写处理字段名和字段值
     *
     * @param columnName 字段名
     * @param value      字段值
     * @param ignoreCase 是否忽略大小写
     * @return 转换后的结果
     */
    private static Object[] dealWithCase(String columnName, Object value, boolean ignoreCase) {
        // Returns the column expression and the value to bind. Only String values are folded, and
        // only when ignoreCase is set. Example: ("name", "AbC", true) gives ["LOWER(t.name)",
        // "abc"], while a number or null value returns ["t.name", value] unchanged.
        Object[] result = new Object[2];
        result[0] = HQL_TABLE_INSTANCE + "." + columnName;
        result[1] = value;
        if (!(value instanceof String)) {
            return result;
        }
        if (ignoreCase) {
            result[0] = "LOWER(" + HQL_TABLE_INSTANCE + "." + columnName + ")";
            result[1] = ((String) value).toLowerCase();
        }
        return result;
    }

    /**
     * 构造Restriction的IN，当IN的内容大于1000时，分段in
     *
     * @param key      名
     * @param valueSet 集合
     * @return 最后构造的In Restriction
     */
    private static Criterion parseInRestriction(String key, Set<Object> valueSet) {
        if (valueSet == null || valueSet.size() == 0) {
            return Restrictions.sqlRestriction("1=2");
        }
        // 超过1000个, split成小集合用Or构造成criterion
        if (valueSet.size() > IN_CONDITION_COUNT) {
            List<Set<Object>> splitSet = splitSet(valueSet, IN_CONDITION_COUNT);
            Criterion[] inCriterions = new Criterion[splitSet.size()];
            for (int i = 0; i < splitSet.size(); i++) {
                inCriterions[i] = Restrictions.in(key, splitSet.get(i));
            }
            return Restrictions.or(inCriterions);
        } else {
            return Restrictions.in(key, valueSet);
        }
    }

    /**
     * 将大set分割成不超过指定大小的小集合。
     */
    private static List<Set<Object>> splitSet(Set<Object> valueSet, int maxCount) {
        // Fills the last chunk until it reaches maxCount, then starts a new one. LinkedHashSet
        // keeps the source iteration order inside each chunk. Example: 2500 values with maxCount
        // 1000 give sizes 1000, 1000 and 500; an empty input gives an empty list.
        List<Set<Object>> splitSet = new ArrayList<>();
        for (Object value : valueSet) {
            Set<Object> objectSet;
            if (splitSet.size() == 0) {
                objectSet = new LinkedHashSet<>();
                splitSet.add(objectSet);
            } else {
                objectSet = splitSet.get(splitSet.size() - 1);
            }
            if (objectSet.size() >= maxCount) {
                objectSet = new LinkedHashSet<>();
                splitSet.add(objectSet);
            }
            objectSet.add(value);
        }
        return splitSet;
    }
    
    /**
     * Writes comma-separated placeholders such as "?3,?4,?5" and adds the values in the set's
     * iteration order, so placeholders and parameters stay aligned.
     */
    private static void parseInStringList(StringBuilder sb, Set<Object> set, List<Object> parameters) {
        boolean first = true;
        for (Object value : set) {
            if (!first) {
                sb.append(",");
            } else {
                first = false;
            }
            sb.append("?").append(parameters.size());
            parameters.add(value);
        }
    }
    
    /**
     * A null or empty list appends nothing. Otherwise the output has the form "(a OR b ) ", where
     * each operator follows the previous child's trailing space.
     */
    private static void parseAndOr2Hql(StringBuilder hql, List<Restriction> restrictions, String operator, List<Object> parameters) {
        if (restrictions == null || restrictions.isEmpty()) {
            return;
        }
        hql.append(("("));
        for (int i = 0; i < restrictions.size(); i++) {
            Restriction t = restrictions.get(i);
            if (i > 0) {
                hql.append(operator);
                hql.append(" ");
            }
            parseRestriction2Hql(t, hql, parameters);
        }
        hql.append(") ");
    }

    /**
     * parse data column to hql statement
     */
    private static void parseColumn2Hql(StringBuilder hql, DataColumn column) {
        // Builds the form "FUNC(modifier t.col)". Example: function COUNT, modifier DISTINCT and
        // name id give "COUNT(DISTINCT t.id)". The name "*" is written without the alias, and a
        // function with an empty name adds no parentheses.
        boolean hasFunction = false;
        
        // function
        if (column.getFunc() != null) {
            String functionName = column.getFunc().getName();
            if (StringUtils.isNotEmpty(functionName)) {
                hasFunction = true;
                hql.append(functionName).append("(");
            }
        }
        
        // column modifier
        if (StringUtils.isNotEmpty(column.getModifier())) {
            hql.append(column.getModifier()).append(" ");
        }
        
        // column name
        if ("*".equals(column.getName())) {
            hql.append("*");
        } else {
            hql.append(HQL_TABLE_INSTANCE).append(".").append(column.getName());
        }
        
        if (hasFunction) {
            hql.append(")");
        }
    }
    
    /**
     * The subquery reuses the alias t and shares the outer parameter list, so its placeholders
     * continue the outer numbering. Its WHERE is added only when its restriction is present and
     * renders to non-empty text.
     */
    private static void parseSubQuery2Hql(StringBuilder hql, SubQuery subQuery, List<Object> parameters) {
        hql.append("SELECT ");
        parseColumn2Hql(hql, subQuery.getColumn());
        hql.append(" FROM ").append(subQuery.getEntityClass().getName()).append(" ").append(HQL_TABLE_INSTANCE);
        if (subQuery.getRestriction() != null) {
            StringBuilder sbRestriction = new StringBuilder();
            parseRestriction2Hql(subQuery.getRestriction(), sbRestriction, parameters);
            if (sbRestriction.length() > 0) {
                hql.append(" WHERE ").append(sbRestriction);
            }
        }
    }
}
