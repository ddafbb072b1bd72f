/*
 * Watches the work root, its parent and every directory under each resource path with the NIO
 * WatchService. It turns create, delete and modify events on resource paths into DiffElement
 * events sent through EventDispatcher, and applies them to the architecture when one was given.
 * start registers the directories and schedules run every 3 seconds on a single scheduler thread.
 * run drains ready keys without blocking and hands each event to one worker thread, so events are
 * processed one at a time in arrival order. watchKeyMap is shared by both threads; it resolves
 * event names to full paths and grows as new directories appear. stop shuts down both executors
 * and closes the service, which ends run.
 */
package com.fr.io.base.watch;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.io.base.ResourcePaths;
import com.fr.io.base.arch.DiffElement;
import com.fr.io.base.arch.ModificationEvent;
import com.fr.io.base.arch.ModificationMonitorProvider;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.monitor.ResourceEntry;
import com.fr.io.utils.RepositoryUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleContext;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * 拓扑根路径下文件变更监听.
 */
public class ResourceWatcher implements ModificationMonitorProvider {
    /**
     * OVERFLOW is not listed here but can still be delivered, which is why run checks for it.
     */
    private static final WatchEvent.Kind<?>[] WATCH_EVENT_KINDS = new WatchEvent.Kind<?>[] {
            StandardWatchEventKinds.ENTRY_CREATE,
            StandardWatchEventKinds.ENTRY_DELETE,
            StandardWatchEventKinds.ENTRY_MODIFY
    };
    private static final long serialVersionUID = -240905415442414571L;
    /**
     * Capacity of the worker's pending-task queue; once it is full the poller waits.
     */
    private static final int MAX_WAIT_SYNC_IN_QUEUE = 2048;

    /**
     * Normalized to forward slashes so the string prefix checks in getResourcePath match.
     */
    private String workRoot;
    private final WatchService watchService;
    /**
     * Key to watched directory; written by start and the worker thread and read by the poller.
     */
    private final Map<WatchKey, Path> watchKeyMap = new ConcurrentHashMap<>();
    private final String[] resPaths;
    private final ResourceArchitectureProvider architecture;
    /**
     * Volatile so check() on another thread sees a completed start.
     */
    private volatile boolean started;

    private final ScheduledExecutorService MAIN_SERVICE = ModuleContext.getExecutor().
            newSingleThreadScheduledExecutor(new NamedThreadFactory("ResourceWatcher-Main"));
    /**
     * One fixed worker with a queue whose offer blocks, so execute waits for space instead of
     * rejecting the task.
     */
    private final ExecutorService WORKER_SERVICE = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS,
            new OfferBlockingLinkedBlockingQueue<>(MAX_WAIT_SYNC_IN_QUEUE),
            new NamedThreadFactory("ResourceWatcher-Worker"));

    /**
     *
     * @param architecture 资源拓扑
     */
    public ResourceWatcher(ResourceArchitectureProvider architecture) {
        this.architecture = architecture;
        // Resource paths are the paths of the architecture root's direct children.
        List<String> pathList = new ArrayList<>();
        ResourceEntry[] entries = architecture.getRoot().getChildren();
        for (ResourceEntry entry : entries) {
            pathList.add(entry.getPath());
        }
        this.resPaths = pathList.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
        this.watchService = initWatchService();
        initWorkRoot();
    }

    public ResourceWatcher(String... resPath) {
        // Without an architecture, fire only dispatches events.
        this.architecture = null;
        this.resPaths = resPath;
        this.watchService = initWatchService();
        initWorkRoot();
    }

    private WatchService initWatchService() {
        try {
            return FileSystems.getDefault().newWatchService();
        } catch (IOException e) {
            throw new RuntimeException("[Resource] Init WatchService failed.", e);
        }
    }

    private void initWorkRoot() {
        // Reads the work root from module config; called after the watch service is created.
        this.workRoot = ResourceModuleContext.getConfig().getWorkRoot();
        this.workRoot = RepositoryUtils.formatWindowsSeparator(this.workRoot);
    }

    /**
     * 循环 {@link WatchService#poll()}, 将拿到的 WatchKey 中的事件交给工作线程异步处理,
     * 之后调用 {@link WatchKey#reset()} 并开始下一次循环.
     */
    @Override
    public void run() {
        try {
            while (true) {
                // Non-blocking poll; null ends this run, so an event can wait up to one 3-second
                // period.
                WatchKey key = watchService.poll();
                if (key == null) {
                    break;
                }
                for (WatchEvent<?> event : key.pollEvents()) {
                    // OVERFLOW means events were lost; nothing is rescanned.
                    if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                        FineLoggerFactory.getLogger().info("[Resource] WatchEvent:{} is ignored.", event.kind());
                        continue;
                    }
                    // Resolved on the poller thread because the event name is relative to the
                    // key's directory; an unknown key throws and ends this run.
                    Path eventPath = getEventPath(key, event);
                    FineLoggerFactory.getLogger().info("[Resource] WatchEvent:{} of {} is watched.",
                            event.kind(), eventPath);
                    WORKER_SERVICE.execute(() -> process(key, event, eventPath));
                }
                // Without reset the key stops queuing events, and that directory goes silent.
                key.reset();
            }
        } catch (ClosedWatchServiceException e) {
            // Expected after stop() closes the service while a run is in progress.
            FineLoggerFactory.getLogger().info("[Resource] Watcher is stopped. Exception message: {}.", e.getMessage());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void start() {
        // started is set only at the end, so a call that returns early for lack of paths lets
        // check() try again.
        if (started) {
            // 重复执行 start 方法, 不能 re-init 实例变量
            return;
        }
        if (ArrayUtils.isEmpty(resPaths)) {
            FineLoggerFactory.getLogger().error("[Resource] No path to watch.");
            return;
        }
        // The work root and its parent are watched one level deep; resource paths are watched
        // recursively.
        registerWorkRoot();
        for (String resPath : resPaths) {
            String fullPath = StableUtils.pathJoin(workRoot, resPath);
            registerRecursively(watchService, Paths.get(fullPath));
        }
        // Initial delay 0, period 3000 ms; a fixed-rate schedule never overlaps runs.
        MAIN_SERVICE.scheduleAtFixedRate(this, 0, 3000, TimeUnit.MILLISECONDS);
        FineLoggerFactory.getLogger().info("[Resource] Resource watcher start watching {}, " +
                "manual modification will be processed automatically.", workRoot);
        this.started = true;
    }

    @Override
    public void stop() {
        try {
            // shutdown lets queued worker tasks finish, but they then run against a closed watch
            // service, and their failures are logged.
            MAIN_SERVICE.shutdown();
            WORKER_SERVICE.shutdown();
            watchService.close();
            watchKeyMap.clear();
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void check() {
        if (started) {
            FineLoggerFactory.getLogger().info("[Resource] Watcher is already started, " +
                    "it runs automatically without triggering #check().");
        } else {
            start();
        }
    }

    /**
     * Runs on the worker thread, one event at a time.
     */
    private void process(WatchKey key, WatchEvent<?> event, Path path) {
        // 只处理 ResourcePaths 认定为资源的路径, 其他的一律忽略
        if (!shouldProcess(path)) {
            FineLoggerFactory.getLogger().info("[Resource] WatchEvent:{} of {} is ignored.", event.kind(), path);
            return;
        }
        try {
            if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                // For a new directory, the walk registers it and its subdirectories and fires
                // CREATED for every file found, which covers files written before the
                // registration.
                if (Files.isDirectory(path)) {
                    registerAndFireCreatedRecursively(watchService, path);
                } else if (Files.exists(path)) {
                    fire(ModificationEvent.CREATED,
                            new DiffElement(0, getResourcePath(path), Files.readAllBytes(path)));
                }
            } else if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                if (Files.isDirectory(path)) {
                    watchKeyMap.values().remove(path);
                }
                // Fired whether a file or a directory was deleted; type 1 carries no content.
                fire(ModificationEvent.DELETED, new DiffElement(1, getResourcePath(path)));
            } else if (event.kind() == StandardWatchEventKinds.ENTRY_MODIFY) {
                // MODIFY on a directory is skipped, since a directory is modified whenever its
                // children change.
                if (Files.exists(path) && !Files.isDirectory(path)) {
                    fire(ModificationEvent.UPDATED,
                            new DiffElement(2, getResourcePath(path), Files.readAllBytes(path)));
                }
            } else {
                // watcher 只注册上面3种事件
                FineLoggerFactory.getLogger().error("[Resource] WatchEvent is {}, ignored.", event);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e,
                    "[Resource] Process {}:{} failed: {}", event.kind(), event.context());
        }
    }

    /**
     * 根据 ResourcePaths 判断是否处理, 隐藏文件不处理.
     * @param path 变更路径
     * @return Boolean
     */
    private boolean shouldProcess(Path path) {
        try {
            // Hidden paths are skipped; when the path is already gone, isHidden may throw
            // NoSuchFileException, and then only the resource check decides, so deleted resources
            // still get reported.
            return !Files.isHidden(path) && ResourcePaths.isResource(getResourcePath(path));
        } catch (NoSuchFileException e) {
            return ResourcePaths.isResource(getResourcePath(path));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error("[Resource] Can not recognize this path for reason:", e);
            return false;
        }
    }

    private Path getEventPath(WatchKey key, WatchEvent<?> event) {
        // Only keys registered through this class are in the map.
        Path root = watchKeyMap.get(key);
        if (root == null) {
            throw new IllegalArgumentException("[Resource] Unknown watchKey " + key);
        }
        return Paths.get(root.toFile().getAbsolutePath(), event.context().toString());
    }

    /**
     * With workRoot /srv/app/WEB-INF, the path /srv/app/WEB-INF/reportlets/a.cpt gives
     * reportlets/a.cpt, /srv/app/x.txt gives ../x.txt, and the work root itself gives an empty
     * string.
     */
    private String getResourcePath(Path path) {
        String absPath = RepositoryUtils.formatWindowsSeparator(path.toString());
        if (StringUtils.equals(absPath, workRoot)) {
            return "";
        }
        String parentPath = RepositoryUtils.formatWindowsSeparator(Paths.get(workRoot).getParent().toString());
        // 位于 workRoot 父目录下而不在 workRoot 内的路径, 以相对路径 ../ 表示
        if (!absPath.contains(workRoot) && absPath.contains(parentPath)) {
            return "../" + path.toString().substring(parentPath.length() + 1);
        }
        return path.toString().substring(workRoot.length() + 1);
    }

    /**
     * Listeners are notified before the architecture is changed; type codes 0, 1 and 2 match those
     * built in process.
     */
    private void fire(Event<DiffElement> event, DiffElement element) {
        if (architecture == null) {
            FineLoggerFactory.getLogger().info("[Resource] No architecture found for {}, be aware.", workRoot);
            EventDispatcher.fire(event, element);
            return;
        }
        String path = RepositoryUtils.formatWindowsSeparator(element.getPath());
        switch (element.getType()) {
            case 0:
                EventDispatcher.fire(event, element);
                architecture.add(path);
                FineLoggerFactory.getLogger().info("[Resource] File {} is created", path);
                break;
            case 1:
                EventDispatcher.fire(event, element);
                architecture.remove(path);
                FineLoggerFactory.getLogger().info("[Resource] {} is removed", path);
                break;
            case 2:
                EventDispatcher.fire(event, element);
                architecture.refresh(path);
                FineLoggerFactory.getLogger().info("[Resource] {} is updated", path);
                break;
            // Other type codes are logged and neither dispatched nor applied.
            default:
                FineLoggerFactory.getLogger().info("[Resource] {} event of DiffElement: {} will not be fired.",
                        element.getTypeName(), element.getPath());
                break;
        }
    }

    /**
     * The parent is registered too, so changes beside the work root, such as the root itself
     * appearing, produce events; neither level is recursive.
     */
    private void registerWorkRoot() {
        try {
            String parent = ResourceIOUtils.getParent(workRoot);
            if (parent != null) {
                watchKeyMap.put(Paths.get(parent)
                        .register(watchService, WATCH_EVENT_KINDS), Paths.get(parent));
            }
            watchKeyMap.put(Paths.get(workRoot)
                    .register(watchService, WATCH_EVENT_KINDS), Paths.get(workRoot));
        } catch (NoSuchFileException e) {
            FineLoggerFactory.getLogger().info("[Resource] {} is not exist now, it will be watched once created.",
                    e.getMessage());
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Registers root and every directory beneath it; a missing root is skipped without logging.
     */
    private void registerRecursively(WatchService watchService, Path root) {
        try {
            Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    WatchKey key = dir.register(watchService, WATCH_EVENT_KINDS);
                    watchKeyMap.put(key, dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (NoSuchFileException ignored) {
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Like registerRecursively, but it also fires CREATED with the contents of each regular file
     * it visits.
     */
    private void registerAndFireCreatedRecursively(WatchService watchService, Path root) {
        try {
            if (Files.exists(root)) {
                Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                        WatchKey key = dir.register(watchService, WATCH_EVENT_KINDS);
                        watchKeyMap.put(key, dir);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        fire(ModificationEvent.CREATED,
                                new DiffElement(0, getResourcePath(file), Files.readAllBytes(file)));
                        return FileVisitResult.CONTINUE;
                    }
                });
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * offer 改为阻塞式的 put.
     * 若队列已满, 会等待直到有空位, 被中断时返回 false.
     */
    private static class OfferBlockingLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {
        public OfferBlockingLinkedBlockingQueue(int capacity) {
            super(capacity);
        }

        @Override
        public boolean offer(@NotNull E e) {
            try {
                super.put(e);
                return true;
            } catch (InterruptedException ex) {
                FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
                return false;
            }
        }
    }
}
