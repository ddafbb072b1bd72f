/*
 * Record types register themselves in a static map keyed by their short mark as they are
 * constructed, so the map holds every type created so far. init swaps in a map supplied by the
 * caller, once, after copying into it whatever was registered before. values and parseTypeString
 * read whichever map is current at the time. parseTypeString first touches DeclareRecordType so
 * that its constants are constructed and registered, then searches for the mark.
 */
package com.fr.general;

import com.fr.general.exception.DuplicatedTypeException;
import com.fr.log.FineLoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务记录Type的基本实现,存储了解析
 *
 */
public class BaseRecordType implements RecordType {

    private static final long serialVersionUID = -5990796089936449383L;
    /**
     * DeclareRecordType的解析Map，key为typeMark
     */
    private static Map<Short, RecordType> recordTypeMap = new HashMap<Short, RecordType>();

    private static volatile boolean inited = false;

    /**
     * 该Type的type值，unique
     */
    private short typeMark;

    /**
     * 该Type的type字符串显示
     */
    private String typeString;


    /**
     * The constructor for {@code BaseRecordType}.
     *
     * @param typeMark   该Type的type值，unique
     * @param typeString 该Type的type字符串显示
     */
    public BaseRecordType(short typeMark, String typeString) {
        this.typeMark = typeMark;
        this.typeString = typeString;
        // Every instance registers itself, so constructing a second type with an already used mark
        // either logs or throws, as decided in register.
        register();
    }

    private void register() {
        final short typeMark = getTypeMark();
        if (!recordTypeMap.containsKey(typeMark)) {
            recordTypeMap.put(typeMark, this);
        } else {
            if (StringUtils.equals(getTypeString(), recordTypeMap.get(typeMark).getTypeString())) {
                FineLoggerFactory.getLogger().info("Maybe a deprecated constant containing '{}' is being used!", getTypeString());
            } else {
                throw new DuplicatedTypeException(getTypeString(), recordTypeMap.get(typeMark).getTypeString());
            }
        }
    }


    public static void init(Map<Short, RecordType> recordTypeMap) {
        // Only the first call takes effect, and later maps are ignored; entries registered earlier
        // overwrite any of the caller's entries with the same mark, and later registrations go
        // into the caller's map.
        if (!inited) {
            recordTypeMap.putAll(BaseRecordType.recordTypeMap);
            BaseRecordType.recordTypeMap = recordTypeMap;
            inited = true;
        }
    }

    /**
     * Returns an array containing all registered record types.
     *
     * @return the {@code all RecordType} object
     */
    public static RecordType[] values() {
        return recordTypeMap.values().toArray(new RecordType[0]);
    }

    /**
     * 通过typeMark解析typeString
     *
     * @param typeMark type值
     * @return type字符串
     */
    public static String parseTypeString(short typeMark) {
        DeclareRecordType.values(); // loads the declared types, so that they are registered before the lookup
        // A linear scan over the map; an unknown mark returns the close-tab type string instead of
        // null.
        for (RecordType recordType : recordTypeMap.values()) {
            if (recordType.getTypeMark() == typeMark) {
                return recordType.getTypeString();
            }
        }
        // 解析不到typeMark，视为"关闭标签页"事件
        return DeclareRecordType.EXECUTE_TYPE_CLOSE_TAB_BROWSER.getTypeString();
    }

    /**
     * 返回该Type的type值，unique
     *
     * @return type值
     */
    @Override
    public short getTypeMark() {
        return typeMark;
    }

    /**
     * 返回该Type的type字符串显示
     *
     * @return type字符串
     */
    @Override
    public String getTypeString() {
        return typeString;
    }

    /**
     * 默认的产品类型，利于产品区分记录内容
     *
     * @return 若不进行分类默认为空字符串
     */
    @Override
    public String getProductType() {
        // No product classification by default; subclasses may override this.
        return StringUtils.EMPTY;
    }
}
