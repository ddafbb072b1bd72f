/*
 * Byte Buddy interceptor that runs the intercepted method and, when the target is Measurable,
 * records a metric for the call. Before the call, a parameter annotated with Session sets the
 * thread's session, which is released after recording. Whether the call returns or throws, it
 * builds a MeasureObject with elapsed time, optional memory and SQL figures and an error text. The
 * service turns that into an entity for the metric registry. Recording failures are swallowed, so
 * they never change the call's outcome.
 */
package com.fr.intelli.metrics;

import com.fr.general.GeneralUtils;
import com.fr.intelli.record.Measurable;
import com.fr.intelli.record.MeasureObject;
import com.fr.intelli.record.MetricRegistry;
import com.fr.measure.DBMeterFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Session;
import com.fr.stable.web.SessionProvider;
import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperCall;
import net.bytebuddy.implementation.bind.annotation.This;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.session.SessionLocalManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理埋点的入口
 */
public class MonitorInterceptor {

    /**
     * Matches an optionally negative run of digits; find takes the first one in a message.
     */
    private static final Pattern P = Pattern.compile("-?\\d+");

    /**
     *
     * @param obj 当前对象实例
     * @param method 当前被执行的方法信息
     * @param callable 原方法调用
     * @param args 原方法参数
     * @return 原方法返回值
     */
    @RuntimeType
    public static Object intercept(@This Object obj, @Origin Method method, @SuperCall Callable<?> callable, @AllArguments Object[] args) throws Exception {
        long start = System.currentTimeMillis();
        Object result = null;
        String exMsg = StringUtils.EMPTY;
        // Runs before the call, so the session it sets is visible to the intercepted method.
        boolean hasSession = findSessionAnnotation(method, args);
        try {
            result = callable.call();
        } catch (Exception e) {
            // A failure while building the error text is ignored, so the original exception is
            // still rethrown.
            try {
                exMsg = getErrorContent(e);
            } catch (Exception ignore) {
            }
            throw e;
        } finally {
            try{
                //实现类只要实现了可记录接口就视为需要记录性能埋点
                if (obj instanceof Measurable) {
                    // Wall-clock milliseconds, measured from before the session lookup to after
                    // the call.
                    long consume = System.currentTimeMillis() - start;
                    Compute anno = method.getAnnotation(Compute.class);
                    Measurable service = (Measurable) obj;
                    MeasureObject metric = MeasureObject.create();
                    recordMemory(anno, service, metric);
                    recordSQL(anno, metric);
                    metric.consume(consume);
                    metric.error(exMsg);
                    // The same random id is appended as an extra last argument for durableEntity
                    // and submitted to the DB meter, linking SQL detail to this call's entity.
                    String uuid = UUID.randomUUID().toString();
                    List<Object> paramsList = new ArrayList<>(Arrays.asList(args));
                    paramsList.add(uuid);
                    recordSQLDetail(uuid);
                    Object itemObj = service.durableEntity(metric, paramsList.toArray());
                    if (itemObj != null) {
                        SessionProvider session = SessionLocalManager.getSession();
                        // Without a thread session the entity is submitted directly; otherwise it
                        // is accumulated under the session id.
                        if (session == null) {
                            MetricRegistry.getMetric().submit(itemObj);
                        } else {
                            MetricRegistry.getMetric().submitAccumulativeData(session.getSessionID(), itemObj);
                        }
                    }
                }
            }catch (Exception e){

            }finally {
                // Released only when this call set the session, and inside an inner finally so it
                // still runs if recording fails.
                if (hasSession) {
                    // 释放由 findSessionAnnotation 设置的会话
                    SessionLocalManager.releaseSession();
                }
            }

        }
        return result;
    }

    /**
     * 如果能提取出有意义的错误码，就采集错误码
     * @param e 异常
     * @return 异常类名与错误码
     */
    private static String getErrorContent(Exception e) {
        String errorCode = extractCodeFromString(e.getMessage());
        // Example: the message "code 11300001 failed" yields "11300001", which reaches the
        // threshold, giving "java.sql.SQLException:11300001"; "retry 3" gives 3, so the result is
        // just the class name and a colon.
        int code = GeneralUtils.objectToNumber(errorCode).intValue();
        String codeText = StringUtils.EMPTY;
        if (code >= 10000000) {
            codeText = code + StringUtils.EMPTY;
        }
        return e.getClass().getName() + ":" + codeText;
    }

    // 提取消息中第一个（可带负号的）整数
    private static String extractCodeFromString(String msg) {
        // An exception without a message has no code.
        if (msg == null) {
            return StringUtils.EMPTY;
        }
        Matcher matcher = P.matcher(msg);
        if (matcher.find()){
            return matcher.group();
        }
        return StringUtils.EMPTY;
    }

    /**
     * 提交SQL明细
     * @param uuid 本次调用的标识
     */
    private static void recordSQLDetail(String uuid) {
        DBMeterFactory.getMeter().submit(uuid);
    }

    private static void recordSQL(Compute anno, MeasureObject metric) {
        // SQL time and text are read from the thread-local session manager only when both the
        // global config flag and the method's Compute annotation enable it.
        if (SupervisoryConfig.getInstance().isEnableMeasureSql() && anno.computeSql()) {
            metric.sqlTime(SessionLocalManager.getSqlTime());
            metric.sql(SessionLocalManager.getSql());
        }
    }

    /**
     * 记录当前内存信息
     * @param anno
     * @param service
     * @param metric
     */
    private static void recordMemory(Compute anno, Measurable service, MeasureObject metric) {
        if (SupervisoryConfig.getInstance().isEnableMeasureMemory() && anno.computeMemory()) {
            metric.memory(service.measureUnit().measureMemory());
        }
    }

    private static boolean findSessionAnnotation(Method method, Object[] args) {
        Annotation[][] annoArr = method.getParameterAnnotations();
        // 参数上有 Session 注解时，用该参数值设置当前会话
        for (int i = 0, len = ArrayUtils.getLength(args); i < len; i++) {
            // Parameter annotations are indexed like args. The first parameter carrying Session
            // wins, and its value, as a string, is looked up as a session id.
            Annotation[] arr = annoArr[i];
            for (Annotation anno : arr) {
                if (anno.annotationType().equals(Session.class)) {
                    SessionLocalManager.setSession(SessionPoolManager.getSessionIDInfor(GeneralUtils.objectToString(args[i]), SessionProvider.class));
                    return true;
                }
            }
        }

        return false;
    }
}
