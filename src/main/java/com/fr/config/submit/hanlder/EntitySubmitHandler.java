package com.fr.config.submit.hanlder;

import com.fr.config.entity.Entity;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores settings in fine_conf_entity: with MERGE on H2, with UPDATE then INSERT elsewhere.
 * Values are bound as parameters, so quotes in them need no escaping.
 */
public class EntitySubmitHandler extends AbstractEntitySubmitHandler {

    private final boolean merge;

    public EntitySubmitHandler(boolean merge) {
        this.merge = merge;
    }

    @Override
    public void process(Connection connection, Collection<Entity> items) throws SQLException {
        Map<String, String> rows = new LinkedHashMap<String, String>();
        for (Entity entity : items) {
            rows.put(entity.getId(), entity.getValue());
        }
        if (merge) {
            SubmitSQL.merge(connection, getTableName(), "value", rows);
        } else {
            SubmitSQL.updateOrInsert(connection, getTableName(), "value", rows);
        }
    }
}
