/*
 * Builds a table of default key strings once, at class load, from three properties resources on
 * the class path, and answers lookups from it. Each value joins the first resource's entry with
 * the same property from the second and third resources.
 */
package com.fr.security.encryption.storage.keys;

import com.fr.log.FineLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DefaultKeys {

    /**
     * Property names to pass to getKey.
     */
    public final static String RSA_PRI_KEY = "rsa_pri";
    public final static String RSA_PUB_KEY = "rsa_pub";
    public final static String SM2_KEY = "sm2";

    private final static DefaultKeys INSTANCE = new DefaultKeys();

    public static DefaultKeys getInstance() {
        return INSTANCE;
    }

    private final Map<String, String> keys = new HashMap<String, String>();

    private DefaultKeys() {
        final String path = "com/fr/security/encryption/storage/keys/impl";
        Properties p1 = read(path + "/58f9/default");
        Properties p2 = read(path + "/8d30/default");
        Properties p3 = read(path + "/53c1/default");
        // Only properties of the first resource become keys. If it holds a=xy, the second holds
        // a=z and the third lacks a, then a maps to xyz.
        Set<Map.Entry<Object, Object>> entries = p1.entrySet();
        for (Map.Entry<Object, Object> entry : entries) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString() + p2.getProperty(key, "") + p3.getProperty(key, "");
            keys.put(key, value);
        }
    }

    public String getKey(String k) {
        // Unknown names, or any name when the first resource was missing, give null.
        return keys.get(k);
    }

    private Properties read(String path) {
        Properties p = new Properties();
        // A missing resource gives a null stream and an empty Properties; an IOException is only
        // logged.
        try (InputStream is = DefaultKeys.class.getClassLoader().getResourceAsStream(path)) {
            if (is != null) {
                p.load(is);
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return p;
    }
}
