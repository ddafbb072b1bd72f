package com.fr.collections.config.redis;

import com.fr.log.FineLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the Lua scripts of the Redis collections by group and id. Each group is a resource
 * {@code scripts/<group>.lua} beside this class, where a line {@code --@ id} starts the script of
 * that id. The commands that the scripts call are written under the names of the command mapping.
 */
public class RedisScriptBeanReader {

    public static final String DEFAULT_GROUP = "redis_collections";

    private static final String ID_MARK = "--@";

    private static final Pattern CALL = Pattern.compile("(redis\\.p?call\\(\\s*')([A-Za-z]+)(')");

    private static final Map<String, Map<String, String>> GROUPS = new ConcurrentHashMap<String, Map<String, String>>();

    private static volatile Map<String, String> mapping = new HashMap<String, String>();

    private RedisScriptBeanReader() {
    }

    public static String getScriptById(String id) {
        return getScriptById(DEFAULT_GROUP, id);
    }

    /**
     * @throws IllegalArgumentException when the group has no script of that id
     */
    public static String getScriptById(String group, String id) {
        Map<String, String> scripts = GROUPS.get(group);
        if (scripts == null) {
            scripts = load(group);
            GROUPS.put(group, scripts);
        }
        String script = scripts.get(id);
        if (script == null) {
            throw new IllegalArgumentException("[Cluster] No redis script " + id + " in group " + group);
        }
        return script;
    }

    /**
     * @param commandMapping original command name to the name the server knows it by
     */
    public static void initCommandMapping(Map<String, String> commandMapping) {
        Map<String, String> upper = new HashMap<String, String>();
        if (commandMapping != null) {
            for (Map.Entry<String, String> entry : commandMapping.entrySet()) {
                upper.put(entry.getKey().toUpperCase(Locale.ROOT), entry.getValue());
            }
        }
        mapping = upper;
        GROUPS.clear();
    }

    private static Map<String, String> load(String group) {
        Map<String, String> scripts = new HashMap<String, String>();
        InputStream in = RedisScriptBeanReader.class.getResourceAsStream("scripts/" + group + ".lua");
        if (in == null) {
            return scripts;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String id = null;
            StringBuilder script = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(ID_MARK)) {
                    if (id != null) {
                        scripts.put(id, rename(script.toString()));
                    }
                    id = line.substring(ID_MARK.length()).trim();
                    script.setLength(0);
                } else if (id != null) {
                    script.append(line).append('\n');
                }
            }
            if (id != null) {
                scripts.put(id, rename(script.toString()));
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e, "[Cluster] Read redis scripts {} failed", group);
        }
        return scripts;
    }

    private static String rename(String script) {
        Map<String, String> names = mapping;
        if (names.isEmpty()) {
            return script;
        }
        Matcher matcher = CALL.matcher(script);
        StringBuffer renamed = new StringBuffer();
        while (matcher.find()) {
            String mapped = names.get(matcher.group(2).toUpperCase(Locale.ROOT));
            String command = mapped == null ? matcher.group(2) : mapped;
            matcher.appendReplacement(renamed, Matcher.quoteReplacement(matcher.group(1) + command + matcher.group(3)));
        }
        matcher.appendTail(renamed);
        return renamed.toString();
    }
}
