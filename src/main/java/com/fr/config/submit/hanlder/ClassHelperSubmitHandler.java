package com.fr.config.submit.hanlder;

import com.fr.config.entity.ClassHelper;
import com.fr.general.GeneralUtils;
import com.fr.properties.finedb.FineDBProperties;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores class records in fine_conf_classname: with MERGE on H2, with UPDATE then INSERT
 * elsewhere.
 */
public class ClassHelperSubmitHandler implements SubmitHandler<ClassHelper> {

    private final boolean merge;

    public ClassHelperSubmitHandler(boolean merge) {
        this.merge = merge;
    }

    @Override
    public void process(Connection connection, Collection<ClassHelper> items) throws SQLException {
        Map<String, String> rows = new LinkedHashMap<String, String>();
        for (ClassHelper helper : items) {
            rows.put(helper.getId(), helper.getClassName());
        }
        if (merge) {
            SubmitSQL.merge(connection, getTableName(), "classname", rows);
        } else {
            SubmitSQL.updateOrInsert(connection, getTableName(), "classname", rows);
        }
    }

    /**
     * The table name, after the schema of FineDB when one is set.
     */
    protected String getTableName() {
        String schema = GeneralUtils.objectToString(FineDBProperties.getInstance().get().getRawProperty("default_schema"));
        if (StringUtils.isNotBlank(schema)) {
            return schema + "." + "fine_conf_classname";
        }
        return "fine_conf_classname";
    }
}
