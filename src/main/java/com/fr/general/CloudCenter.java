/*
 * Singleton that fetches a flat key/value configuration map from a list of remote endpoints and
 * answers lookups from it, unless the server is considered offline. The online state is a lazily
 * computed cached flag. It is read from the config module when that module runs, otherwise from a
 * temp-directory properties file when the designer starts, and is true by default. A config
 * listener drops the flag so it is recomputed. Construction registers that listener and schedules
 * a fetch on a single-thread executor, and each lookup made before a successful load schedules
 * another. Only one fetch is pending at a time, and scheduling stops after five failures. Plugin
 * SiteTransformers can answer a kind before the loaded map is consulted.
 */
package com.fr.general;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.general.http.HttpToolbox;
import com.fr.invoke.Reflect;
import com.fr.invoke.ReflectException;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleRole;
import com.fr.stable.CodeUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.SiteTransformer;
import com.fr.stable.os.AbstractOperatingSystem;
import com.fr.stable.os.OperatingSystem;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import javax.annotation.Nullable;
import org.apache.commons.lang3.time.StopWatch;
import com.fr.value.AtomicClearableLazyValue;
import com.fr.value.ClearableLazyValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.AccessController;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

import sun.security.action.GetPropertyAction;

/**
 * 云配置信息中心，从云端获取配置信息，并读取服务器线上离线状态。
 */
public class CloudCenter extends SiteCenter {

    private static final String TAG = "SiteCenter";
    /**
     * The number of failed loadConfig runs after which fetch stops scheduling and shuts the
     * executor down.
     */
    private static final int TRY_LIMIT = 5;
    private static final ZoneId UTC_8_ZONE_ID = ZoneId.of("UTC+8");
    private static final DateTimeFormatter DTF = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.CHINA);

    private static final AbstractOperatingSystem os = OperatingSystem.getOperatingSystem();

    /**
     * Any failure while reading the state is swallowed and leaves the default of true, so errors
     * count as online.
     */
    private static final ClearableLazyValue<Boolean> isConnectToFineServer = new AtomicClearableLazyValue<Boolean>() {
        @Override
        @NotNull
        protected Boolean compute() {
            boolean connected = true;
            try {
                if (ModuleRole.Config.isRunning()) {
                    connected = CloudCenterConfig.getInstance().isOnline();
                } else if (com.fr.module.ModuleContext.isDesignerStartup()) {
                    connected = readOnline();
                }
            } catch (Throwable ignore) {
            }
            FineLoggerFactory.getLogger().debug(connected ? "CloudCenter is connected to Example Service" : "CloudCenter is disconnected to Example Service");
            return connected;
        }
    };
    /**
     * Holds at most one pending fetch under TAG; putIfAbsent on this map keeps concurrent callers
     * from scheduling twice.
     */
    private final ConcurrentHashMap<String, FutureTask<Boolean>> fetchSiteData = new ConcurrentHashMap<String, FutureTask<Boolean>>(1);
    private final ExecutorService es;
    private static final String[] SITE_SOURCE = {
            "https://cloud.vendor.example/config",
            "https://cloud.vendor.example:8443/config",
            "http://cloud.vendor.example/config",
            "http://cloud.vendor.example:8090/config",
    };
    /**
     * Declared after the static fields that construction and loading use, such as
     * isConnectToFineServer and SITE_SOURCE, so they are initialized before the constructor runs;
     * moving this line above them would leave them null.
     */
    private static final CloudCenter INSTANCE = new CloudCenter();

    public static CloudCenter getInstance() {
        return INSTANCE;
    }
    /**
     * Replaced as a whole on a successful load and assigned before the volatile loadSuccess flag
     * is set; until then it is empty, so lookups return null.
     */
    private Map<String, String> map = new HashMap<String, String>(0);
    private volatile boolean loadSuccess = false;
    /**
     * Counts only failed loads; a successful load does not reset it.
     */
    private final AtomicInteger retry = new AtomicInteger(0);

    private final StopWatch watch = new StopWatch();

    private CloudCenter() {
        // One worker thread means loadConfig runs never overlap, which the shared StopWatch and
        // map assignment rely on.
        this.es = com.fr.module.ModuleContext.getExecutor().newSingleThreadExecutor(new NamedThreadFactory("CloudCenter"));
        prepare();
    }

    private void listenConfig() {
        CloudCenterConfig.register(new CloudCenterConfig.Listener() {
            @Override
            public void changeOnline() {
                // Dropping the cached value makes the next isDisable call recompute the online
                // state.
                isConnectToFineServer.drop();
            }
        });
    }

    private void prepare() {
        listenConfig();
        // The listener is registered before this check, so a server that starts offline can still
        // come online and fetch on a later lookup.
        if (isDisable()) {
            return;
        }
        if (loadSuccess) {
            return;
        }
        fetch();
    }

    public boolean isDisable() {
        return !isConnectToFineServer.getValue();
    }

    /**
     * Tries each endpoint in order, HTTPS before HTTP, and stops at the first non-blank response
     * that parses as a string map; success also shuts the executor down, since later lookups no
     * longer fetch.
     */
    private boolean loadConfig() {
        watch.reset();
        watch.start();
        for (String site : SITE_SOURCE) {
            String response = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", generateToken());
                params.put("os", os.getType().getName());
                params.put("arch", os.getArch().getName());
                params.put("jdk", "" + CommonUtils.getMajorJavaVersion());
                params.put("client", Client.parse().toString());
                Properties properties = readMarket();
                String username = properties.getProperty("username");
                // A missing passport file or key sends an empty string rather than omitting the
                // parameter.
                params.put("username", username == null ? "" : username);
                String activeKey = properties.getProperty("activeKey");
                params.put("ak", activeKey == null ? "" : activeKey);
                response = HttpToolbox.post(
                        site + "?edition=" +
                                ProductConstants.VERSION +
                                "&build=" + GeneralUtils.readBuildNO() + ProductConstants.BRANCH.toHttpQuery(),
                        params
                );
            } catch (IOException e) {
                // An I/O failure leaves response null, so the loop moves on to the next endpoint.
                FineLoggerFactory.getLogger().debug(e.getMessage(), e);
            }
            if (StringUtils.isNotBlank(response)) {
                try {
                    map = new ObjectMapper().readValue(response, new TypeReference<Map<String, String>>() {
                    });
                    loadSuccess = true;
                    watch.stop();
                    es.shutdown();
                    FineLoggerFactory.getLogger().info("Load cloud config spend time {} ms", watch.getTime());
                    return true;
                } catch (IOException e) {
                    // An unparsable response is logged and the next endpoint is tried, leaving the
                    // previous map in place.
                    FineLoggerFactory.getLogger().debug("Parser text error:" + e.getMessage(), e);
                }
            }
        }
        watch.stop();
        // Every endpoint failed; the calling task counts this as one retry.
        return false;
    }

    private void fetch() {
        if (isDisable()) {
            return;
        }
        // Schedules only when no fetch is pending and fewer than TRY_LIMIT loads have failed;
        // after the fifth failure retry is 5, so the else branch runs instead.
        if (fetchSiteData.get(TAG) == null && retry.get() < TRY_LIMIT) {

            Callable<Boolean> task = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    if (!loadConfig()) {
                        retry.incrementAndGet();
                    }
                    // The entry is removed so that later lookups can schedule again; the task
                    // returns true whatever the outcome.
                    fetchSiteData.remove(TAG);
                    return true;
                }
            };
            final FutureTask<Boolean> finalConnectionTask = new FutureTask<Boolean>(task);
            // If another thread inserted its task first, this task is discarded without ever
            // running.
            if (fetchSiteData.putIfAbsent(TAG, finalConnectionTask) == null) {
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        finalConnectionTask.run();
                    }
                });
            }
        } else {
            // retry cannot pass TRY_LIMIT, because a task is scheduled only below the limit and
            // only one is pending at a time, so equality is enough.
            if (retry.get() == TRY_LIMIT) {
                es.shutdown();
            }
        }
    }

    @Nullable
    private String acquireByKind(String kind) {
        if (isDisable()) {
            return StringUtils.EMPTY;
        }
        // Transformers take priority over the loaded map; they are collected in a HashSet, so when
        // several match, which one answers is not fixed.
        for (SiteTransformer transformer : getTransformers()) {
            if (transformer.match(kind)) {
                return transformer.transform(kind);
            }
        }
        if (!loadSuccess) {
            // The fetch is asynchronous, so this call still reads the current, possibly empty,
            // map; a newly loaded value shows up only on later calls.
            fetch();
        }
        return map.get(kind);
    }

    @Override
    public String acquireUrlByKind(String kind, String defaultUrl) {
        if (isDisable()) {
            return StringUtils.EMPTY;
        }
        String value = acquireByKind(kind);
        // The emptiness test keeps a whitespace-only value as it is, unlike the one-argument form,
        // which turns blanks into an empty string.
        if (StringUtils.isEmpty(value)) {
            return defaultUrl;
        } else {
            return value;
        }
    }

    @Override
    public String acquireUrlByKind(String kind) {
        String value = acquireByKind(kind);
        if (StringUtils.isBlank(value)) {
            return StringUtils.EMPTY;
        }
        return value;
    }

    public String acquireConf(String kind, String defaultValue) {
        // When offline, only a default that is an online URL is blanked out; a local default is
        // still returned, because acquireByKind gives an empty string and the default is used.
        if (isDisable() && IOUtils.isOnlineUrl(defaultValue)) {
            return StringUtils.EMPTY;
        }
        String value = acquireByKind(kind);
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    public String acquireConf(String key) {
        String value = acquireByKind(key);
        if (StringUtils.isBlank(value)) {
            return StringUtils.EMPTY;
        }
        return value;
    }

    private Set<SiteTransformer> getTransformers() {
        // Built fresh on every call from the extra class manager and the marked objects, with
        // duplicates merged by the Set's equality.
        Set<SiteTransformer> transformers = new HashSet<SiteTransformer>();
        ExtraClassManagerProvider extraClassManager = StableFactory.getExtraClassManager();
        if (extraClassManager != null) {
            transformers.addAll(extraClassManager.getArray("SiteTransformer"));
        }
        Collections.addAll(transformers, StableFactory.getMarkedObjectsFromCollection("SiteTransformer", SiteTransformer.class));
        return transformers;
    }

    private String generateToken() {
        // The MD5 of the current date in UTC+8, formatted as yyyy-MM-dd, so the token changes once
        // a day at midnight in that zone.
        return CodeUtils.md5Encode(DTF.format(LocalDate.now(UTC_8_ZONE_ID)), "", "MD5");
    }

    private Properties readMarket() {
        // The temp directory is read as a privileged action, and the file sits under
        // market/passport.properties inside it.
        File tmpFile = new File(AccessController.doPrivileged(new GetPropertyAction("java.io.tmpdir")));
        return readTmpFile(StableUtils.pathJoin(tmpFile.getAbsolutePath(), "market", "passport.properties"));
    }

    private static boolean readOnline() {
        File tmpFile = new File(AccessController.doPrivileged(new GetPropertyAction("java.io.tmpdir")));
        // A missing file or missing key yields "true", so the designer counts as online unless the
        // file says otherwise.
        return Boolean.parseBoolean(
                readTmpFile(StableUtils.pathJoin(tmpFile.getAbsolutePath(), "cloudcenter", "cloudcenter.properties"))
                        .getProperty("online", "true"));
    }

    private static Properties readTmpFile(String filePath) {
        Properties properties = new Properties();
        try (
                FileInputStream stream = new FileInputStream(new File(filePath))
        ) {
            properties.load(stream);
        } catch (IOException ignore) {
        }
        return properties;
    }

    private enum Client {
        SERVER("server"),
        REPORT("report"),
        DESIGNER("designer"),
        BI("bi"),
        UNKNOWN("unknown");

        private final String text;

        Client(String text) {
            this.text = text;
        }

        /**
         * Probes marker classes in the order designer, BI, report, and the first that resolves
         * decides; a ReflectException counts as the class being absent, no match gives SERVER, and
         * any other Throwable gives UNKNOWN.
         */
        public static Client parse() {
            Class client = null;
            try {
                try {
                    // 检测 designer
                    client = Reflect.on("com.fr.start.Designer").get();
                } catch (ReflectException ignore) {
                }
                if (client != null) {
                    return DESIGNER;
                }
                try {
                    // 检测 bi
                    client = Reflect.on("com.finebi.web.constant.FineWebConstant").get();
                } catch (ReflectException ignore) {
                }
                if (client != null) {
                    return BI;
                }
                try {
                    // 检测 report
                    client = Reflect.on("com.fr.report.report.Report").get();
                } catch (ReflectException ignore) {
                }
                if (client != null) {
                    return REPORT;
                }
                // 默认为服务端
                return SERVER;
            } catch (Throwable ignore) {
                // 任何异常导致都需要返回 Unknown
                return UNKNOWN;
            }
        }

        @Override
        public String toString() {
            // This text is what loadConfig sends as the client parameter.
            return text;
        }
    }
}
