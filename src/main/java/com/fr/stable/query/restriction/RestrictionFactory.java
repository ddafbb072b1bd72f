package com.fr.stable.query.restriction;

import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.impl.CommonRestriction;
import com.fr.stable.query.restriction.impl.EqRestriction;
import com.fr.stable.query.restriction.impl.InRestriction;
import com.fr.stable.query.restriction.impl.JunctionRestriction;
import com.fr.stable.query.restriction.impl.LikeRestriction;
import com.fr.stable.query.restriction.impl.NeqRestriction;

import java.util.Arrays;
import java.util.Set;

/**
 * Creates restrictions.
 */
public class RestrictionFactory {

    private RestrictionFactory() {
    }

    /**
     * A null value matches rows where the column is null.
     */
    public static Restriction eq(String columnName, Object value) {
        return new EqRestriction(columnName, value, false);
    }

    public static Restriction eqIgnoreCase(String columnName, Object value) {
        return new EqRestriction(columnName, value, true);
    }

    /**
     * A null value matches rows where the column is not null.
     */
    public static Restriction neq(String columnName, Object value) {
        return new NeqRestriction(columnName, value, false);
    }

    public static Restriction gt(String columnName, Object value) {
        return new CommonRestriction(RestrictionType.GT, columnName, value);
    }

    public static Restriction gte(String columnName, Object value) {
        return new CommonRestriction(RestrictionType.GTE, columnName, value);
    }

    public static Restriction lt(String columnName, Object value) {
        return new CommonRestriction(RestrictionType.LT, columnName, value);
    }

    public static Restriction lte(String columnName, Object value) {
        return new CommonRestriction(RestrictionType.LTE, columnName, value);
    }

    /**
     * An empty or null set matches no row.
     */
    public static Restriction in(String columnName, Set<?> values) {
        return new InRestriction(RestrictionType.IN, columnName, values);
    }

    /**
     * An empty or null set excludes no row.
     */
    public static Restriction notIn(String columnName, Set<?> values) {
        return new InRestriction(RestrictionType.NIN, columnName, values);
    }

    public static Restriction inQuery(String columnName, SubQuery subQuery) {
        return new CommonRestriction(RestrictionType.INQ, columnName, subQuery);
    }

    public static Restriction notInQuery(String columnName, SubQuery subQuery) {
        return new CommonRestriction(RestrictionType.NINQ, columnName, subQuery);
    }

    /**
     * Matches values containing the given text; % and _ in it match themselves.
     */
    public static Restriction like(String columnName, Object value) {
        return new LikeRestriction(columnName, value, false);
    }

    public static Restriction likeIgnoreCase(String columnName, Object value) {
        return new LikeRestriction(columnName, value, true);
    }

    public static Restriction startWith(String columnName, Object value) {
        return new CommonRestriction(RestrictionType.STARTWITH, columnName, value);
    }

    public static Restriction endWith(String columnName, Object value) {
        return new CommonRestriction(RestrictionType.ENDWITH, columnName, value);
    }

    /**
     * With no children the result matches every row.
     */
    public static Restriction and(Restriction... restrictions) {
        return new JunctionRestriction(RestrictionType.AND, Arrays.asList(restrictions));
    }

    public static Restriction or(Restriction... restrictions) {
        return new JunctionRestriction(RestrictionType.OR, Arrays.asList(restrictions));
    }

    public static Restriction not(Restriction restriction) {
        return new CommonRestriction(RestrictionType.NOT, null, restriction);
    }
}
