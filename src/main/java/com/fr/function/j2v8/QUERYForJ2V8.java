/*
 * Evaluates a JavaScript key expression against a JSON source inside a fresh V8 runtime and
 * converts the result to Java values. The public entry point owns the runtime: it creates it,
 * delegates, and releases it. The helper binds the source to $ in an immediately invoked function,
 * calls the key if it is a function, and reads the result back according to its JavaScript type.
 * Arrays become an FArray whose elements are converted the same way, objects and nested arrays
 * become their string form, and any other type yields Primitive.NULL.
 */
package com.fr.function.j2v8;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ScriptException;
import com.eclipsesource.v8.V8ScriptExecutionException;
import com.eclipsesource.v8.V8Value;
import com.fr.general.FArray;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.Primitive;

public class QUERYForJ2V8 {
    
    
    /**
     * 使用v8引擎计算方法字段
     */
    public static Object getFinalObjectByV8(String sourceJson, String keyStr) {
        // The result stays Primitive.NULL when script execution fails, because that exception is
        // only logged at debug level.
        Object returnValue = Primitive.NULL;
        V8 v8 = V8.createV8Runtime();
        try {
            returnValue = getFinalObject(v8, sourceJson, keyStr);
        } catch (V8ScriptExecutionException ex) {
            FineLoggerFactory.getLogger().debug(ex.getMessage(), ex);
        } finally {
            // Runs in finally, so the native runtime is freed on both paths; with true, J2V8
            // checks for handles that are still open, so every object taken from the runtime below
            // is released before returning.
            v8.release(true);
        }

        return returnValue;
    }
    
    private static Object getFinalObject(V8 v8, String sourceJson, String keyStr) {
        V8Object v8Obj;
        try {
            // keyStr is spliced in as code and sourceJson as the argument; for example, keyStr
            // "$.a" with sourceJson "{a:1}" yields {key: 1}.
            v8Obj = v8.executeObjectScript(String.format("(function($){" +
                            "var key = %s;" +
                            " var result = typeof key == 'function' ? key() : key;" +
                            " return {key : result};" +
                            "})(%s)"
                    , keyStr, sourceJson));
        } catch (V8ScriptException ex) {
            // On a script error, the call is retried once with the source passed through
            // CodeUtils.javascriptString; an exception from the retry is not caught in this
            // method.
            String dealStr = CodeUtils.javascriptString(sourceJson);
            v8Obj = v8.executeObjectScript(String.format("(function($){var key = %s; var result = typeof key == 'function' ? key() : key; return {key : result};})(%s)"
                    , keyStr, dealStr));
        }
        Object returnValue = Primitive.NULL;
        int type = v8Obj.getType("key");
        if (type == V8Value.INTEGER) {
            returnValue = v8Obj.getInteger("key");
        } else if (type == V8Value.DOUBLE) {
            returnValue = v8Obj.getDouble("key");
        } else if (type == V8Value.BOOLEAN) {
            returnValue = v8Obj.getBoolean("key");
        } else if (type == V8Value.STRING) {
            returnValue = v8Obj.getString("key");
        } else if (type == V8Value.V8_OBJECT) {
            V8Object v8ReturnObj = v8Obj.getObject("key");
            returnValue = v8ReturnObj.toString();
            v8ReturnObj.release();
        } else if (type == V8Value.V8_ARRAY) {
            V8Array v8Array = v8Obj.getArray("key");
            int arrayType = v8Array.getType();
            // J2V8 reports UNDEFINED as the array type when the elements differ, as in [1, "a"];
            // in that case each element's type is read individually, otherwise the common type is
            // used for all of them.
            boolean mixedTypes = arrayType == V8Value.UNDEFINED;
            FArray array = new FArray();
            int len = v8Array.length();
            for (int i = 0; i < len; i++) {
                if (mixedTypes) {
                    arrayType = v8Array.getType(i);
                }
                // Elements of any other type, such as null, are skipped, so the FArray can be
                // shorter than the JavaScript array.
                if (arrayType == V8Value.INTEGER) {
                    array.add(v8Array.getInteger(i));
                } else if (arrayType == V8Value.DOUBLE) {
                    array.add(v8Array.getDouble(i));
                } else if (arrayType == V8Value.BOOLEAN) {
                    array.add(v8Array.getBoolean(i));
                } else if (arrayType == V8Value.STRING) {
                    array.add(v8Array.getString(i));
                } else if (arrayType == V8Value.V8_OBJECT) {
                    V8Object v8ReturnObj = v8Array.getObject(i);
                    array.add(v8ReturnObj.toString());
                    v8ReturnObj.release();
                } else if (arrayType == V8Value.V8_ARRAY) {
                    V8Array v8ReturnObj = v8Array.getArray(i);
                    array.add(v8ReturnObj.toString());
                    v8ReturnObj.release();
                }
            }
            // The array and the outer object are released before returning, which the leak check
            // in release(true) depends on.
            v8Array.release();
            returnValue = array;
        }
        v8Obj.release();
        return returnValue;
    }
}
