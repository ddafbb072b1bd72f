package com.fr.workspace.engine.helper;

import com.fr.log.FineLoggerFactory;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;

/**
 * Reports on the designer's side how a remote call of a workspace service ended.
 */
public class RemoteOutPutHelper {

    private RemoteOutPutHelper() {
    }

    public static void remoteOutput(Class<?> clazz, Invocation invocation, Result result) {
        Throwable exception = result == null ? null : result.getException();
        if (exception == null) {
            FineLoggerFactory.getLogger().debug("Workspace service {} ran {} on the server.",
                    clazz.getName(), invocation.getMethod().getName());
        } else {
            FineLoggerFactory.getLogger().debug("Workspace service {} failed {} on the server: {}",
                    clazz.getName(), invocation.getMethod().getName(), exception.toString());
        }
    }
}
