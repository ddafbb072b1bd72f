/*
 * Evaluates a script expression against JSON-like source text and converts the outcome into
 * formula values. run turns an FArray source into bracketed text and returns null on fewer than
 * two arguments or a blank source. It then evaluates through the J2V8 helper when the server
 * supports it, and otherwise through a new engine from ScriptFactory on every call. That engine
 * path fills SCRIPT_TXT with both strings, retries once with an escaped source if the first eval
 * fails, and maps the returned key value to a scalar, an FArray or a string form.
 */
package com.fr.function;

import com.fr.base.j2v8.J2V8Utils;
import com.fr.function.j2v8.QUERYForJ2V8;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.invoke.Reflect;
import com.fr.invoke.ReflectException;
import com.fr.script.AbstractFunction;
import com.fr.script.ScriptFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

public class QUERY extends AbstractFunction {

    /**
     * The first %s is the expression and the second is the source, bound to $. For example,
     * expression $.a with source {"a":1} evaluates to {key:1}. An expression that evaluates to a
     * function is called, and its return value is used instead.
     */
    public static final String SCRIPT_TXT = "(function($){var key = %s; var result = typeof key == 'function' ? key() : key; return {key : result};})(%s)";

    @Override
    public Object run(Object[] values) {
        if (ArrayUtils.getLength(values) < 2) {
            return Primitive.NULL;
        }

        // json源字符串
        Object sourceObj = values[0];
        String sourceJson;
        if (sourceObj instanceof FArray) {
            // The FArray's string form is wrapped in brackets so that the script reads it as an
            // array literal.
            sourceJson = "[" + sourceObj.toString() + "]";
        } else {
            sourceJson = GeneralUtils.objectToString(sourceObj);
        }

        if (StringUtils.isBlank(sourceJson)) {
            return Primitive.NULL;
        }

        // This stays Primitive.NULL when the engine path throws a ScriptException, which is only
        // logged.
        Object result = Primitive.NULL;
        //表达式
        String keyStr = GeneralUtils.objectToString(values[1]);
        if (J2V8Utils.SUPPORT_J2V8) { // 服务器支持J2V8时使用J2V8计算
            result = QUERYForJ2V8.getFinalObjectByV8(sourceJson, keyStr);
        } else {
            try {
                result = getFinalObjectByNashorn(sourceJson, keyStr);
            } catch (ScriptException exception) {
                log(exception.getMessage(), exception);
            } catch (AssertionError e) {
                //只记录异常信息, 不输出异常对象
                log(e.getMessage());
                // An AssertionError logs just its message and yields an error value rather than
                // null.
                result = Primitive.ERROR_VALUE;
            }
        }

        return result;
    }

    private Object getFinalObjectByNashorn(String sourceJson, String keyStr) throws ScriptException {
        ScriptEngine scriptEngine = ScriptFactory.newScriptEngine();
        Map resultMap;
        try {
            resultMap = (Map) scriptEngine.eval(String.format(SCRIPT_TXT, keyStr, sourceJson));
        } catch (ScriptException exception) {
            // The retry escapes the source with CodeUtils.javascriptString; a second
            // ScriptException propagates to run, which logs it.
            sourceJson = CodeUtils.javascriptString(sourceJson);
            resultMap = (Map) scriptEngine.eval(String.format(SCRIPT_TXT, keyStr, sourceJson));
        }

        // A null map from the engine becomes Primitive.NULL.
        if (resultMap == null) {
            return Primitive.NULL;
        } else {
            // resultMap:{key : resultValue}
            Object resultValue = resultMap.get("key");
            // Integer, Double, Boolean and String values are returned as they are; other non-Map
            // types reach the final return unchanged.
            if (resultValue instanceof Integer) {
                return resultValue;
            } else if (resultValue instanceof Double) {
                return resultValue;
            } else if (resultValue instanceof Boolean) {
                return resultValue;
            } else if (resultValue instanceof String) {
                return resultValue;
            } else if (resultValue instanceof Map) {
                // 用js API判断这个对象是不是数组
                boolean isArray = isArray(resultValue);
                if (isArray) {
                    // Nashorn 计算的结果是Map类型, its keys the indexes as text, ordered as numbers
                    TreeMap tm = new TreeMap(Comparator.comparingInt(key -> Integer.parseInt(key.toString())));
                    tm.putAll((Map) resultValue);
                    FArray array = new FArray();
                    for (Object value : tm.values()) {
                        // Only the four scalar types and nested maps are kept, with nested maps
                        // stored as their string form. Any other element, such as null, is
                        // dropped, so the array can be shorter than the source.
                        if (value instanceof Integer) {
                            array.add(value);
                        } else if (value instanceof Double) {
                            array.add(value);
                        } else if (value instanceof Boolean) {
                            array.add(value);
                        } else if (value instanceof String) {
                            array.add(value);
                        } else if (value instanceof Map) {
                            // 这里表示是嵌套对象数组
                            array.add(GeneralUtils.objectToString(value));
                        }
                    }
                    return array;
                } else {
                    // A non-array object is returned as its string form rather than as a map.
                    return GeneralUtils.objectToString(resultValue);
                }
            }

            return resultValue;
        }
    }

    /**
     * 校验对象是不是数组
     * @param o 要校验的对象
     * @return 是数组返回true 不是返回false
     */
    private static boolean isArray(Object o) {
        try {
            // Calls isArray on the result object reflectively; any reflection failure counts as
            // not an array.
            return (boolean)Reflect.on(o).call("isArray").get();
        } catch (ReflectException ignore) {
            return false;
        }
    }
}
