/*
 * Declares how HTTP requests are matched and keyed for cluster forwarding: accept tests a request,
 * getKey extracts a key string, and getTargetNodeID may return null.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.Nullable;

/**
 * 集群转发服务
 */
public interface ClusterForwardProvider extends Mutable {

    String MARK_STRING = "ClusterForwardProvider";
    int CURRENT_LEVEL = 1;

    @Nullable
    String getTargetNodeID(String key);

    /**
     * 获取当前节点的session生成时间
     * @param key key
     * @return 获取当前节点的session生成时间
     */
    default long getSessionStartTime(String key) {
        // Implementations that do not override this report 0 as the start time.
        return 0L;
    }

    String getKey(HttpServletRequest request);

    boolean accept(HttpServletRequest request);
}
