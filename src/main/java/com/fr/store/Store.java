package com.fr.store;

import com.fr.serialization.Serializer;
import com.fr.stable.fun.mark.Immutable;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * 状态存储器的接口，正常的保存，读取值。
 */
public interface Store extends Immutable {

    /**
     * Interface fields are implicitly public static final and are inherited by every
     * implementation. As a compile-time constant, this value is copied into calling classes, so
     * they keep the old value until they are recompiled.
     */
    String MARK_STRING = "Store";

    /**
     * As a compile-time constant, this value is also copied into callers, so changing it only
     * takes effect in classes compiled afterwards.
     */
    int CURRENT_LEVEL = 1;

    /**
     * 保存key-value值, 状态时间默认是永久保存
     * @param tableName key
     * @param keyName name
     * @param value 值
     * @throws Exception 异常
     */
    void save(String tableName, String keyName, Object value) throws Exception;

    /**
     * 保存key-value值, 状态时间默认是永久保存
     * @param tableName key
     * @param keyName name
     * @param value 值
     * @throws Exception 异常
     */
    void save(String tableName, String keyName, Object value, Serializer serializer) throws Exception;

    /**
     * 保存key-value值
     * @param tableName 表名
     * @param keyName   键名
     * @param value     值
     * @param activeTime 存活时间
     * @throws Exception 异常
     */
    void save(String tableName, String keyName, Object value, long activeTime) throws Exception;

    /**
     * 保存key-value值
     * @param tableName 表名
     * @param keyName   键名
     * @param value     值
     * @param activeTime 存活时间
     * @throws Exception 异常
     */
    void save(String tableName, String keyName, Object value, Serializer serializer, long activeTime) throws Exception;

    /**
     * 删除key对应的对象
     * @param tableName key
     * @param keyName name
     */
    void delete(final String tableName, final String keyName);

    /**
     * 删除别名对应的所有键值
     * @param tableName 表名
     * @param alias alias
     */
    void deleteAlias(final String tableName, final String alias);

    /**
     * 保存key-value值, 状态时间默认是永久保存
     * @param tableName key
     * @param keyName name
     * @param value 值
     * @throws Exception 异常
     */
    void save(String tableName, String keyName, Object value, Converter converter) throws Exception;

    /**
     * 保存key-value值
     *
     * @param tableName  表名
     * @param keyName    键名
     * @param value      值
     * @param converter  别名转换器
     * @param activeTime 状态存活时间
     * @throws Exception 异常
     */
    void save(String tableName, String keyName, Object value, Converter converter, long activeTime) throws Exception;

    /**
     * 获取别名表中有这个alias的所有值
     *
     * @param tableName 表名
     * @param alias     别名
     * @return 返回对象
     * @throws Exception 异常
     */
    List<Object> getAlias(String tableName, String alias) throws Exception;

    /**
     * 通过key读取对应的内容
     * @param tableName 表名
     * @param keyName name
     * @return obj
     */
    Object get(String tableName, String keyName) throws Exception;

    /**
     * 通过key读取对应的内容
     * @param tableName 表名
     * @param keyName name
     * @return obj
     */
    Object get(String tableName, String keyName, Serializer serializer) throws Exception;

    /**
     * 同一别名组中的所有key
     *
     * @param tableName 表名
     * @param alias     别名
     * @return key集合
     */
    Set<String> groupOfSameAlias(String tableName, String alias) throws Exception;

    /**
     * key对应的所有别名
     *
     * @param tableName 表名
     * @param key       key
     * @return alias集合
     */
    Set<String> aliasesOfKey(String tableName, String key) throws Exception;

    /**
     * 删除表中所有的键值对
     *
     * @param tableName 表名
     */
    void clear(String tableName);

    /**
     * 获取表中的所有键值对
     *
     * @param tableName 表名
     * @return 表中所有的键值对
     */
    @NotNull
    Map<String, Object> getAllTableEntries(String tableName);

    /**
     * 获取所有表中的key
     *
     * @param tableName 表名
     * @return 所有表中的key
     */
    Set<String> getAllTableKeys(String tableName);

    /**
     * 删除所有带表名前缀的键  弃用
     */
    void restart();

    /**
     * 刷新链接
     */
    void refresh();
}
