package com.fr.stable.web;

import com.fr.intelli.record.Measurable;
import com.fr.stable.print.PrintContextProvider;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.referrer.SessionReferrer;

import java.io.Serializable;
import java.util.Map;

/**
 * 用户会话接口.
 */
public interface SessionProvider extends Measurable, Serializable {


    /**
     * Session ID的值.
     * 唯一标志
     *
     * @return session ID
     */
    String getSessionID();

    /**
     * 外部Session的存储和SessionProvider的存储是对应的，所以相互要设置一遍ID
     *
     * @param id session ID
     */
    void setSessionID(String id);

    /**
     * Session 创建时间.
     *
     * @return Session创建时间
     */
    long getStartTime();

    /**
     * 更新Session的时间戳
     */
    void updateTime();

    /**
     * Session 最后访问时间.
     *
     * @return session最后访问时间
     */
    long getLastAccessTime();

    /**
     * 判断Session是否超时
     *
     * @return 是否超时
     */
    boolean isTimeout();

    /**
     * 返回属性对应设置WebTitle
     */
    String getWebTitle();

    /**
     * 根据sessionID获取到相对路径
     */
    String getRelativePath();

    /**
     * 返回WebContext
     *
     * @return WebContext
     */
    WebContextProvider getWebContext();

    /**
     * 返回PrintContext
     */
    PrintContextProvider getPrintContext();

    /**
     * 设置PrintContext
     */
    void setPrintContext(PrintContextProvider context);

    /**
     * 解析相关的变量.
     *
     * @param value 变量
     * @return 变量对应的对象
     */
    Object resolveVariable(Object value, CalculatorProvider calculator);

    /**
     * 根据参数名字, 获得参数值.
     *
     * @param key 参数名
     * @return 对应的参数值
     */
    Object getParameterValue(String key);

    /**
     * Session中保存的所有参数集合.
     *
     * @return 参数Map
     */
    Map<String, Object> getParameterMap();

    /**
     * Session中保存的所有参数集合.
     * <p>
     * Sql中的参数通过getParameterMap得到的值在大部分情况下都不准确，因为这个方法返回的parameterMap情况太多。
     * 这个方法是初始parameterMap，此方法的调用要确保用户明确知道自己要做什么
     *
     * @return 参数Map
     */
    Map<String, Object> getOriginalParameterMap();

    /**
     * Get attribute in session attributes that are keyed by the given name.
     *
     * @param name the name of the attribute
     * @return the value of the attribute
     */
    Object getAttribute(String name);

    /**
     * Save a single attribute in the session.
     *
     * @param name  the name of the attribute
     * @param value the value of the attribute
     */
    void setAttribute(String name, Object value);

    /**
     * 将attachmentID注册到session中
     * 为了session过期后清除这些attachmentID使用
     *
     * @param attachmentID 附件ID
     */
    void registerAttachmentID(String attachmentID);


    /**
     * <p>
     * 释放session.<br/>
     * 在session过期时会被调用<br/>
     * </p>
     */
    void release();

    /**
     * This records where the session came from. The values are defined by SessionSource.
     */
    void setSource(SessionSource sessionSource);

    SessionSource getSource();

    /**
     * The referrer is stored with the session and set by whoever creates it.
     */
    void setReferrer(SessionReferrer referrer);

    SessionReferrer getReferrer();


    <T> T getOriginalObject();

    <T> T getResultObject();

    /**
     * 返回会话锁, 默认没有
     */
    default SessionLock getSessionLock() {
        // The default is no lock, so callers must handle null. Implementations that limit memory
        // return a SessionLock whose interruptible lock raises MemoryAlarmException.
        return null;
    }


    /**
     * This key is created once from the interface name. It identifies the session inside a
     * calculator's attribute lookups.
     */
    CalculatorKey KEY = CalculatorKey.createKey(SessionProvider.class.getName());
}
