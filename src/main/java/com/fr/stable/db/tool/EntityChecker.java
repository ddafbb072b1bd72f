package com.fr.stable.db.tool;

import com.fr.stable.StringUtils;
import com.fr.stable.lifecycle.ErrorType;
import com.fr.stable.lifecycle.FineLifecycleFatalError;

import javax.persistence.Entity;
import javax.persistence.Table;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks classes before they join the configuration database as entities.
 */
public class EntityChecker {

    private EntityChecker() {
    }

    /**
     * Every class must be annotated as an entity, and no two may use the same table (compared
     * without case); otherwise a fatal entity error is thrown.
     */
    public static void check(Class[] classes) {
        Map<String, Class> tables = new HashMap<String, Class>();
        for (Class clazz : classes) {
            if (clazz == null || !clazz.isAnnotationPresent(Entity.class)) {
                throw new FineLifecycleFatalError("Not an entity class: " + clazz, ErrorType.ENTITY);
            }
            String table = tableName(clazz).toLowerCase();
            Class other = tables.put(table, clazz);
            if (other != null && other != clazz) {
                throw new FineLifecycleFatalError("Entities " + other.getName() + " and " + clazz.getName()
                        + " use the same table " + table, ErrorType.ENTITY);
            }
        }
    }

    private static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        if (table != null && StringUtils.isNotEmpty(table.name())) {
            return table.name();
        }
        Entity entity = clazz.getAnnotation(Entity.class);
        return StringUtils.isNotEmpty(entity.name()) ? entity.name() : clazz.getSimpleName();
    }
}
