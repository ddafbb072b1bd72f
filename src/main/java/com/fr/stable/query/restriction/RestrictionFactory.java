package com.fr.stable.query.restriction;

import com.fr.stable.query.restriction.impl.CommonRestriction;
import com.fr.stable.query.restriction.impl.EqRestriction;
import com.fr.stable.query.restriction.impl.InRestriction;
import com.fr.stable.query.restriction.impl.JunctionRestriction;
import com.fr.stable.query.restriction.impl.LikeRestriction;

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

    public static Restriction gte(String columnName, Object value) {
        return new CommonRestriction(RestrictionType.GTE, columnName, value);
    }

    public static Restriction lt(String columnName, Object value) {
        return new CommonRestriction(RestrictionType.LT, columnName, value);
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

    /**
     * Matches values containing the given text; % and _ in it match themselves.
     */
    public static Restriction like(String columnName, Object value) {
        return new LikeRestriction(columnName, value, false);
    }

    /**
     * With no children the result matches every row.
     */
    public static Restriction and(Restriction... restrictions) {
        return new JunctionRestriction(RestrictionType.AND, Arrays.asList(restrictions));
    }

}
