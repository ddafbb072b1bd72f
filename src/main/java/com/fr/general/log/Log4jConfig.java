package com.fr.general.log;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.project.ProjectConstants;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The log4j 1.2 configuration of the program. The defaults write to the console and to a file
 * under the home's {@code logs/} folder that rolls over daily; the home's
 * {@code config/log4j.properties}, when present, is laid over them.
 */
public final class Log4jConfig {

    private static final String LOG_FILE_NAME = "server.log";
    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p [%t] %C{1}:%L - %m%n";

    private Log4jConfig() {
    }

    /**
     * The defaults: level INFO to the console and, once a home is chosen, to
     * {@code <home>/logs/server.log}. The configuration resets log4j first, so applying it drops
     * whatever an earlier configuration set.
     */
    public static Properties getDefaultConfig() {
        Properties props = new Properties();
        props.setProperty("log4j.reset", "true");
        props.setProperty("log4j.appender.console", "org.apache.log4j.ConsoleAppender");
        props.setProperty("log4j.appender.console.Target", "System.out");
        props.setProperty("log4j.appender.console.layout", "org.apache.log4j.PatternLayout");
        props.setProperty("log4j.appender.console.layout.ConversionPattern", PATTERN);
        String home = WorkContext.getCurrent().getPath();
        if (StringUtils.isEmpty(home)) {
            // No home yet: there is no logs folder to write to.
            props.setProperty("log4j.rootLogger", "INFO, console");
            return props;
        }
        File logFile = new File(new File(home, ProjectConstants.LOGS_NAME), LOG_FILE_NAME);
        props.setProperty("log4j.rootLogger", "INFO, console, file");
        props.setProperty("log4j.appender.file", "org.apache.log4j.DailyRollingFileAppender");
        props.setProperty("log4j.appender.file.File", logFile.getAbsolutePath());
        props.setProperty("log4j.appender.file.DatePattern", "'.'yyyy-MM-dd");
        props.setProperty("log4j.appender.file.Append", "true");
        props.setProperty("log4j.appender.file.Encoding", "UTF-8");
        props.setProperty("log4j.appender.file.layout", "org.apache.log4j.PatternLayout");
        props.setProperty("log4j.appender.file.layout.ConversionPattern", PATTERN);
        return props;
    }

    /**
     * The defaults with the home's {@code config/log4j.properties} laid over them; only the
     * defaults when the file is missing or cannot be read.
     */
    public static Properties getUserConfig() {
        Properties props = getDefaultConfig();
        String home = WorkContext.getCurrent().getPath();
        if (StringUtils.isEmpty(home)) {
            return props;
        }
        File file = new File(new File(home, ProjectConstants.CONFIG_DIRECTORY), ProjectConstants.LOG4J_FILE);
        if (!file.isFile()) {
            return props;
        }
        Properties user = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            user.load(in);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error("Cannot read " + file.getAbsolutePath() + ": " + e.getMessage(), e);
            return props;
        }
        props.putAll(user);
        return props;
    }
}
