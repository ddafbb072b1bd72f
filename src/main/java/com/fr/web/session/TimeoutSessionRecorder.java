/*
 * Remembers why sessions ended, in three ID sets: lifecycle end, release, and admin deletion. Each
 * set has its own lock, and the release set uses a read-write lock. Every recorded ID is also
 * mirrored into a cluster-wide state hub through timeoutSessionService. start and stop switch that
 * service between the hub-backed and the no-op implementations. getErrorText turns an ID into the
 * matching TimeoutSessionException, and writeSessionTimeout throws it for a request.
 */
package com.fr.web.session;

import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fr.web.core.SessionShareInfo;
import com.fr.web.core.cluster.ClusterStatusHelper;
import com.fr.web.utils.WebUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 过期的session记录
 */
public class TimeoutSessionRecorder {

    private static final Object LIFECYCLE_LOCK = new Object();
    private static final Object ADMIN_DELETE_LOCK = new Object();
    /**
     * Begins hub-backed, so records are mirrored even before start is called.
     */
    private static TimeoutSessionStateService timeoutSessionService = TimeoutSessionStateService.TIMEOUT_STATE_SERVICE;

    //被清除的session记录
    private static Set<String> lifecycleSet = new HashSet<String>();
    private static Set<String> releaseSet = new HashSet<String>();
    private static Set<String> adminDeleteSet = new HashSet<String>();

    /**
     * Guards releaseSet only; isReleased and getErrorText read it under the shared read lock.
     */
    private static ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private TimeoutSessionRecorder() {
    }

    public static void start() {
        timeoutSessionService = TimeoutSessionStateService.TIMEOUT_STATE_SERVICE;
    }

    public static void stop() {
        // After stop, records still go into the local sets, but nothing is synced to or read from
        // the hub.
        timeoutSessionService = TimeoutSessionStateService.EMPTY;
    }

    //生命周期自然结束的session
    public static void addLifecycleEndSession(String sessionID) {
        // 生命周期过期直接记录
        synchronized (LIFECYCLE_LOCK) {
            lifecycleSet.add(sessionID);
        }
        // The hub sync runs after the synchronized block, so LIFECYCLE_LOCK is not held during the
        // shared-store write.
        timeoutSessionService.syncTimeoutSession(sessionID);
    }

    public static void addIntelliReleaseSession(String sessionID) {
        //被intelli释放的session
        rwLock.writeLock().lock();
        try {
            // The write lock is released in finally even if the add throws, and the sync still
            // runs.
            releaseSet.add(sessionID);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            rwLock.writeLock().unlock();
        }

        timeoutSessionService.syncTimeoutSession(sessionID);
    }

    public static void addAdminDeleteSession(String sessionID) {
        //被管理员删除的session
        synchronized (ADMIN_DELETE_LOCK) {
            adminDeleteSet.add(sessionID);
        }
        timeoutSessionService.syncTimeoutSession(sessionID);
    }

    /**
     * Each set is cleared of the ID under its own lock, one after another, so the three removals
     * are not atomic together. The hub entry is left in place.
     */
    public static void removeSession(String sessionID) {
        synchronized (LIFECYCLE_LOCK) {
            lifecycleSet.remove(sessionID);
        }
        rwLock.writeLock().lock();
        try {
            releaseSet.remove(sessionID);
        } finally {
            rwLock.writeLock().unlock();
        }
        synchronized (ADMIN_DELETE_LOCK) {
            adminDeleteSet.remove(sessionID);
        }
    }

    /**
     * 清理所有过期的session记录
     */
    public static void removeTimeoutSessionOnTime() {
        synchronized (LIFECYCLE_LOCK) {
            lifecycleSet.clear();
        }
        rwLock.writeLock().lock();
        try {
            releaseSet.clear();
        } finally {
            rwLock.writeLock().unlock();
        }
        synchronized (ADMIN_DELETE_LOCK) {
            adminDeleteSet.clear();
        }
        // Clears the hub too; an exception from the hub-backed clearAll is not caught and reaches
        // the caller.
        timeoutSessionService.clearAll();
    }

    /**
     * 按sessionID的过期原因抛出session超时异常
     *
     * @param req http请求
     * @param res http响应
     * @throws Exception 总是抛出session超时异常
     */
    public static void writeSessionTimeout(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Always throws; the exception is built from the request's sessionID parameter and client
        // IP.
        throw getErrorText(WebUtils.getHTTPRequestParameter(req,"sessionID"), WebUtils.getIpAddr(req));
    }

    /**
     * Later checks overwrite earlier ones, so the precedence is release over lifecycle end over
     * admin deletion over the default. For example, an ID in both the admin and release sets gives
     * the INTELLI_RELEASE text.
     */
    public static TimeoutSessionException getErrorText(String id, String ip) {
        TimeoutSessionInfoReminder timeoutSessionInfoReminder = TimeoutSessionInfoProvider.getTimeoutSessionInfoReminder();
        TimeoutSessionException errorText = timeoutSessionInfoReminder.getErrorTextByType(TimeoutSessionType.DEFAULT);
        String key = id;
        synchronized (ADMIN_DELETE_LOCK) {
            if (adminDeleteSet.contains(key)) {
                errorText = timeoutSessionInfoReminder.getErrorTextByType(TimeoutSessionType.ADMIN_DELETE);
            }
        }
        synchronized (LIFECYCLE_LOCK) {
            if (lifecycleSet.contains(key)) {
                errorText = timeoutSessionInfoReminder.getErrorTextByType(TimeoutSessionType.LIFECYCLE_END);
            }
        }
        rwLock.readLock().lock();
        try {
            if (releaseSet.contains(key)) {
                errorText = timeoutSessionInfoReminder.getErrorTextByType(TimeoutSessionType.INTELLI_RELEASE);
            }
        } finally {
            rwLock.readLock().unlock();
        }
        // Clears the stack trace so the exception carries only the typed message and IP.
        errorText.setStackTrace(new StackTraceElement[0]);
        errorText.setIp(ip);
        return errorText;
    }

    public static SessionShareInfo getTimeoutSessionShareInfo(String sessionID) {
        return timeoutSessionService.getTimeoutSessionShareInfo(sessionID);
    }

    public static boolean isReleased(String sessionID) {
        rwLock.readLock().lock();
        try {
            return releaseSet.contains(sessionID);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Strategy for mirroring timeout records to shared state; the recorder swaps between the two
     * instances below.
     */
    abstract static class TimeoutSessionStateService {

        static TimeoutSessionStateService EMPTY = new TimeoutSessionStateService() {
            @Override
            public void syncTimeoutSession(String sessionId) {
            }

            @Override
            public SessionShareInfo getTimeoutSessionShareInfo(String sessionId) {
                return null;
            }

            @Override
            public void clearAll() {

            }
        };

        static TimeoutSessionStateService TIMEOUT_STATE_SERVICE = new TimeoutSessionStateService() {
            // One state-hub service named "timeout-session" is requested when this instance is
            // created.
            private StateHubService timeoutService = StateHubManager.applyForService("timeout-session");

            @Override
            public void syncTimeoutSession(String sessionId) {
                try {
                    // Stores the ID with the current cluster node ID; any failure is swallowed, so
                    // recording never fails because of the hub.
                    timeoutService.put(sessionId, new SessionShareInfo().sessionId(sessionId).clusterNodeId(ClusterStatusHelper.getCurrentNodeId()));
                } catch (Exception e) {
                    //do nothing
                }
            }

            @Override
            public SessionShareInfo getTimeoutSessionShareInfo(String sessionId) {
                try {
                    // Any failure, including a wrongly typed entry, is reported as null, just like
                    // a missing ID.
                    return (SessionShareInfo) timeoutService.get(sessionId);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void clearAll() {
                timeoutService.clearAll();
            }
        };

        public abstract void syncTimeoutSession(String sessionId);

        public abstract SessionShareInfo getTimeoutSessionShareInfo(String sessionId);

        public abstract void clearAll();
    }

}
