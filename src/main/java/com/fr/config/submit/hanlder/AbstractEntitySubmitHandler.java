/*
 * Base for SQL-building submit handlers over config entities. preHandle doubles the single quotes
 * in the id and value in place, and getTableName picks the target table, prefixed by the
 * configured schema.
 */
package com.fr.config.submit.hanlder;

import com.fr.config.entity.Entity;
import com.fr.general.GeneralUtils;
import com.fr.properties.finedb.FineDBProperties;
import com.fr.stable.StringUtils;

/**
 * 基于实体的sql构造公共方法
 */
public abstract class AbstractEntitySubmitHandler implements SubmitHandler<Entity> {

    /**
     * 处理前预处理动作
     * @param entity 源实体
     */
    protected void preHandle(Entity entity) {
        // Checked only when assertions are enabled; getId and getValue must also return non-null.
        assert entity != null;
        // Doubling quotes turns it's into it''s, the form a single-quoted SQL literal expects; the
        // entity itself is modified.
        if (entity.getId().contains("'")) {
            // 转义单引号
            entity.setId(entity.getId().replaceAll("'", "''"));
        }
        if (entity.getValue().contains("'")) {
            // 转义单引号
            entity.setValue(entity.getValue().replaceAll("'", "''"));
        }
    }

    /**
     * 获取表名称
     * @return 表名称
     */
    protected String getTableName() {

        String schema = GeneralUtils.objectToString(FineDBProperties.getInstance().get().getRawProperty("default_schema"));
        // A blank schema gives the bare table name; a schema of abc gives abc.fine_conf_entity.
        if (StringUtils.isNotBlank(schema)) {
            return schema + "." + "fine_conf_entity";
        }

        return "fine_conf_entity";
    }
}
