package com.fr.store;

import com.fr.serialization.Serializer;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 中心服务，支持在分布式环境下各进程的数据互通<br/>
 * 每个用户实现该接口，需注册
 *
 */
public interface StateHubService extends StorageAware, ServiceNameAware, LockAware, MonitorSupport {

    /**
     * 超时时间，关联分布式缓存的 key过期时间
     * */
    long DEFAULT_EXPIRED = 14L * 24L * 60L * 60L * 1000L;

    /**
     * 添加序列化后的数据,默认两个星期有效期
     * 
     * @param key key
     * @param value value
     * @param serializer 序列化器
     * @exception Exception 服务异常时抛出
     */
    <T> void put(String key, T value, Serializer<T> serializer) throws Exception;


    /**
     * 获得指定key的值
     * 
     * @param key key
     * @param serializer 序列化器
     * @return value
     * @exception Exception 服务异常时抛出
     */
    <T> T get(String key, Serializer<T> serializer) throws Exception;
    
    /**
     * 添加数据,默认两个星期有效期
     * 
     * @param key key
     * @param value value
     * @exception Exception 服务异常时抛出
     */
    void put(String key, Object value) throws Exception;

    /**
     * 添加序列化后的数据
     * 
     * @param key key
     * @param value value
     * @param serializer 序列化器
     * @param expired 过期的毫秒数，过期后数据将被删除
     * @exception Exception 服务异常时抛出
     */
    <T> void put(String key, T value, Serializer<T> serializer, int expired) throws Exception;
    
    /**
     * 添加数据
     * @param key key
     * @param value value
     * @param expired 过期的毫秒数，过期后数据将被删除
     *               
     * @exception Exception 服务异常时抛出
     */
    void put(String key, Object value, int expired) throws Exception;

    /**
     * 删除指定key的值
     * 
     * @param key key
     * @exception Exception 服务异常时抛出
     */
    void delete(String key) throws Exception;

    /**
     * 删除someKey的所有别名
     * @param key someKey
     * @exception Exception 服务异常时抛出
     */
    void deleteAlias(String key) throws Exception;

    /**
     * 获得指定key的值
     * 
     * @param key key
     * @return value
     * @exception Exception 服务异常时抛出
     */
    <T> T get(String key) throws Exception;

    /**
     * 添加数据
     * 
     * @param key key
     * @param value value
     * @param converter 转换器
     * @exception Exception 服务异常时抛出
     */
    @Deprecated
    <T, U> void put(String key, T value, Converter<U> converter) throws Exception;

    /**
     * 添加数据
     * @param key key
     * @param value value
     * @param aliases 别名
     * @exception Exception 服务异常时抛出
     */
    <T> void put(String key, T value, String[] aliases) throws Exception;
    
    /**
     * 添加数据
     * 
     * @param key key
     * @param value value
     * @param converter 转换器
     * @param expired 过期的毫秒数，过期后数据将被删除
     * 
     * @exception Exception 服务异常时抛出
     */
    <T, U> void put(String key, T value, Converter<U> converter, long expired) throws Exception;
    
    /**
     * 添加缓存值,原则永久保留,直到清缓存/关闭报表服务器/手动删除为止<br/>
     * 
     * @param key key
     * @param value value
     * @param serializer 序列化器
     * @exception Exception 服务异常时抛出
     */
    <T> void putPermanently(String key, T value, Serializer<T> serializer) throws Exception;
    
    /**
     * 添加缓存值,原则永久保留,直到清缓存/关闭报表服务器/手动删除为止<br/>
     * 
     * @param key key
     * @param value value
     * @exception Exception 服务异常时抛出
     */
    void putPermanently(String key, Object value) throws Exception;

    /**
     * 添加缓存值,原则永久保留,直到清缓存/关闭报表服务器/手动删除为止<br/>
     * 
     * @param key key
     * @param value value
     * @param converter 转换器
     * @exception Exception 服务异常时抛出
     */
    @Deprecated
    <T, U> void putPermanently(String key, T value, Converter<U> converter) throws Exception;

    /**
     * 添加缓存值,原则永久保留,直到清缓存/关闭报表服务器/手动删除为止<br/>
     * @param key key
     * @param value value
     * @param aliases 别名
     * @exception Exception 服务异常时抛出
     */
    <T> void putPermanently(String key, T value, String[] aliases) throws Exception;

    /**
     * list中保存了该用户所所有记录过的key，当clearCacheData时，遍历list清除所有数据<br/>
     *
     *  @return 集群共享的数据
     * @exception Exception 服务异常时抛出
     */
    List<Object> getAlias(final String user) throws Exception;

    /**
     * 设置某个值，仅当其不存在时才成功
     *
     * @param key      key
     * @param value    原子操作保留字段
     * @return  false: 设置不成功
     */
    boolean setIfNotExist(String key, Object value);

    /**
     * 删除锁
     *
     * @param key    key
     * @return  false: 保持锁
     */
    boolean deleteLock(String key);

    /**
     * 相同别名下的键值
     *
     * @param alias  别名
     * @return  键值
     */
    Set<String> keysOfSameAlias(String alias) throws Exception;

    /**
     * 该键值的别名
     *
     * @param key    键值
     * @return   别名
     */
    Set<String> aliasesOfKey(String key) throws Exception;

    /**
     * Removes every entry this service holds.
     */
    void clearAll();

    /**
     * Returns this service's stored entries by key.
     */
    Map<String, Object> getAllEntries();

    /**
     * Returns the keys this service currently holds.
     */
    Set<String> getAllKeys();
}
