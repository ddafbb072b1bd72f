package com.fr.io.base.msg;

import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells the administrators about the file sync: failures (with the template of their message and
 * its values) and the files found inconsistent on this node. The message centre is not part of
 * the sources, so both go to the log; the inconsistent files are also kept for a look-up.
 */
public class FsyncMessagePublisher {

    private static final FsyncMessagePublisher INSTANCE = new FsyncMessagePublisher();

    private volatile Set<String> inconsistent = Collections.emptySet();

    private FsyncMessagePublisher() {
    }

    public static FsyncMessagePublisher getInstance() {
        return INSTANCE;
    }

    /**
     * @param params the values of the message (such as "#node_name#") and its template id
     * @param key    the i18n key of the message
     * @param args   the values of the message, in order
     */
    public void alertException(JSONObject params, String key, String... args) {
        FineLoggerFactory.getLogger().error("[Resource] {} {} {}", key, StringUtils.join(",", args), params);
    }

    public void updateConsistenceMsg(Set<String> inconsistentPaths) {
        inconsistent = Collections.unmodifiableSet(new HashSet<String>(inconsistentPaths));
        FineLoggerFactory.getLogger().info("[Resource] {} inconsistent files on this node.", inconsistent.size());
    }

    /**
     * The files found inconsistent on this node at the last update.
     */
    public Set<String> getInconsistentPaths() {
        return inconsistent;
    }
}
