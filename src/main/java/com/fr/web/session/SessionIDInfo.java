/*
 * Abstract base for a web session record: it keeps the session ID, creation and last-access times,
 * the web and print contexts, and the source and referrer. isTimeout compares the idle time since
 * the last updateTime() call with the configured session dead time. Parameter, attribute, entity
 * and result hooks are fixed defaults here: empty maps, null values or no-ops. The nested
 * namespace lets formula evaluation resolve names against one session. It tries the literal
 * sessionID, then SessionInfo keys, then parameters (also with a leading "$" stripped and the name
 * uppercased), and last the session's own resolveVariable.
 */
package com.fr.web.session;

import com.fr.config.ServerPreferenceConfig;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.intelli.record.MeasureObject;
import com.fr.intelli.record.MeasureUnit;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.FormulaProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.print.PrintContextProvider;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.SessionInfo;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.SessionSource;
import com.fr.stable.web.WebContextProvider;
import com.fr.stable.web.referrer.SessionReferrer;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.WebContext;
import com.fr.web.print.PrintContext;

import java.util.HashMap;
import java.util.Map;

/**
 * web session中信息
 */

public abstract class SessionIDInfo implements SessionProvider {

    private static final long serialVersionUID = -8091442809512182023L;
    //上次访问时间; a new session counts as just used, so it is not timed out before its first updateTime()
    protected long lastTime = System.currentTimeMillis();
    //session开始时间
    protected final long startTime = System.currentTimeMillis();

    //sessionID
    protected String sessionID;

    //web相关信息
    protected WebContext context = new WebContext("", "", "", "", this);

    /**
     * Each session starts with its own PrintContext, which setPrintContext can replace.
     */
    private PrintContextProvider printContext = new PrintContext();
    /**
     * Stays INTEGRATION until setSource is called.
     */
    private SessionSource source = SessionSource.INTEGRATION;
    private SessionReferrer referrer;

    /**
     * 更新时间
     */
    @Override
    public void updateTime() {
        // Restarts the idle window that isTimeout measures. With a dead time of 1000 ms, 1500 ms
        // of inactivity gives true, while exactly 1000 ms gives false because the comparison is
        // strict.
        lastTime = System.currentTimeMillis();
    }

    /**
     * 上次访问时间
     */
    @Override
    public long getLastAccessTime() {
        return lastTime;
    }


    /**
     * 获取开始时间
     *
     * @return startTime
     */
    @Override
    public long getStartTime() {
        return this.startTime;
    }

    /**
     * session是否超时
     *
     * @return 超时返回true, 否则返回false
     */
    @Override
    public boolean isTimeout() {
        //如果当前时间比上次更新时间大于容器的 sessionDeadTime则置为超时
        return System.currentTimeMillis() - lastTime > ServerPreferenceConfig.getInstance().getSessionDeadTime();
    }

    /**
     * 获取sessionid
     *
     * @return sessionID
     */
    @Override
    public String getSessionID() {
        return sessionID;
    }


    /**
     * 设置sessionid
     *
     * @param sessionID sessionID
     */
    @Override
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * 获取远程地址
     */
    public String getRemoteAddress() {
        // Reads the address from context, which is built with empty strings and this session as
        // its owner.
        return context.getAddress();
    }

    /**
     * 注册附件id信息
     *
     * @param id 附件id
     */
    @Override
    public void registerAttachmentID(String id) {

    }

    /**
     * 获取参数Map
     *
     * @return 参数的Map
     */
    @Override
    public Map<String, Object> getParameterMap() {
        // A new map is built on each call, so entries put into the returned map are not kept.
        return new HashMap<String, Object>();
    }

    /**
     * 获取原始参数Map
     *
     * @return 参数的Map
     */
    @Override
    public Map<String, Object> getOriginalParameterMap() {
        // Falls back to getParameterMap, so the original and current parameters are the same here.
        return getParameterMap();
    }


    @Override
    public Object getAttribute(String key) {
        // Attributes are not stored at this level: reads always give null and writes are dropped.
        return null;
    }

    @Override
    public void setAttribute(String key, Object value) {

    }

    @Override
    public Object durableEntity(MeasureObject object, Object... ext) {
        return null;
    }

    @Override
    public MeasureUnit measureUnit() {
        // IGNORE with a null durableEntity means this base record produces nothing to measure.
        return MeasureUnit.IGNORE;
    }

    /**
     * 获取打印选项
     *
     * @return 打印选项
     */
    @Override
    public PrintContextProvider getPrintContext() {
        return printContext;
    }

    /**
     * 设置打印选项
     *
     * @param context 打印选项
     */
    @Override
    public void setPrintContext(PrintContextProvider context) {
        this.printContext = context;
    }

    @Override
    public void setSource(SessionSource source) {
        this.source = source;
    }

    @Override
    public SessionSource getSource() {
        return source;
    }

    @Override
    public void setReferrer(SessionReferrer referrer) {
        this.referrer = referrer;
    }

    @Override
    public SessionReferrer getReferrer() {
        return referrer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getOriginalObject() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getResultObject() {
        return null;
    }

    /**
     * 把该类的sessionID一样的变成NameSpace
     *
     * @param sessionIdentifier sessionID
     * @return 命名空间
     */
    public static NameSpace asNameSpace(String sessionIdentifier) {
        // The session is looked up in SessionPoolManager once, when the namespace is created. If
        // no session matches the ID, info stays null and every variable resolves to null.
        return new SessionIDInforNameSpace(sessionIdentifier);
    }

    /**
     * 把对象转化成命名空间。
     *
     * @param infor 会话
     * @return 命名空间
     */
    public static NameSpace asNameSpace(SessionProvider infor) {
        // Wraps the given provider directly, with no pool lookup.
        return new SessionIDInforNameSpace(infor);
    }

    public String getShowType() {
        return "";
    }

    /**
     * session的命名空间
     */
    private static final class SessionIDInforNameSpace extends AbstractNameSpace {
        SessionProvider info;

        SessionIDInforNameSpace(String identifier) {
            this.info = SessionPoolManager.getSessionIDInfor(identifier, SessionProvider.class);
        }

        SessionIDInforNameSpace(SessionProvider infor) {
            this.info = infor;
        }

        @Override
        public Object getVariable(Object varName, CalculatorProvider cal) {
            // A missing session or a null name gives null before any lookup.
            if (info == null || varName == null) {
                return null;
            }
            // Array-valued names are never resolved here.
            if (varName instanceof FArray) {
                return null;
            }

            if (varName instanceof SessionInfo) {
                return getSessionInfo((SessionInfo) varName);
            }

            String varString = varName.toString();

            // The literal name "sessionID" is answered before the parameter lookup, so a parameter
            // of that name cannot shadow it.
            if (ComparatorUtils.equals("sessionID", varString)) {
                return info.getSessionID();
            }

            /* 先从sessionidinfo中获取参数来 */
            Object value = info.getParameterValue(varString);

            if (value != null) {
                return value;
            }

            // A "$"-prefixed name is retried without the prefix and uppercased; for example
            // "$user" becomes "USER". Names without the prefix are looked up again unchanged.
            if(varString.startsWith("$")){
                varString = varString.substring(1).toUpperCase();
            }

            value = info.getParameterValue(varString);

            if (value != null) {
                // Only a value found by this second lookup is evaluated as a formula with the
                // caller's calculator. If evaluation fails, the error is logged and the formula
                // object itself is returned.
                if (value instanceof FormulaProvider) {
                    try {
                        return ((FormulaProvider) value).evalValue(cal);
                    } catch (UtilEvalError e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }

                return value;
            }

            // Gets the original varName, not the stripped or uppercased string.
            return info.resolveVariable(varName, cal);
        }

        private Object getSessionInfo(SessionInfo sessionInfo) {
            // Any SessionInfo constant not listed falls to the default and yields the session ID.
            switch (sessionInfo) {
                case REMOTEADDRESS:
                    final WebContextProvider webContext=info.getWebContext();
                    // A session without a web context gives a null address rather than failing.
                    return webContext == null ? null : webContext.getAddress();
                case STARTTIME:
                    return info.getStartTime();
                case RELATIVE_PATH:
                    return info.getRelativePath();
                case WEBTITLE:
                    return info.getWebTitle();
                default:
                    return info.getSessionID();
            }
        }


    }
}
