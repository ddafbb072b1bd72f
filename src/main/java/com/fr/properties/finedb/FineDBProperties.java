package com.fr.properties.finedb;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.option.DBOption;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The connection options of the configuration database.
 * <p>
 * Options are Hibernate property names without the "hibernate." prefix, for example
 * {@code connection.url}, {@code connection.driver_class}, {@code connection.username},
 * {@code dialect}. They are read from {@code config/db.properties} in the home folder, then from
 * system properties named {@code finedb.<option>}, which win. Without a {@code connection.url}
 * the default option is used: an embedded H2 database in {@code embed/finedb} of the home folder.
 * Tables are created or updated to match the entities unless {@code hbm2ddl.auto} says otherwise.
 */
public class FineDBProperties {

    private static final String PROPERTY_FILE = "config" + File.separator + "db.properties";
    private static final String SYSTEM_PREFIX = "finedb.";
    private static final String URL = "connection.url";

    private static final FineDBProperties INSTANCE = new FineDBProperties();

    private volatile DBOption option;
    private volatile boolean usingDefaultOption;

    public static FineDBProperties getInstance() {
        return INSTANCE;
    }

    private FineDBProperties() {
    }

    /**
     * Read once, then kept until {@link #clear()}.
     */
    public synchronized DBOption get() {
        if (option == null) {
            load();
        }
        return option;
    }

    /**
     * True when no option was given, so the embedded database is used.
     */
    public boolean isUsingDefaultOption() {
        get();
        return usingDefaultOption;
    }

    /**
     * Forgets the options; the next {@link #get()} reads them again.
     */
    public synchronized void clear() {
        option = null;
    }

    private void load() {
        String home = new File(WorkContext.getCurrent().getPath()).getAbsolutePath();
        Properties raw = new Properties();
        readFile(new File(home, PROPERTY_FILE), raw);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(SYSTEM_PREFIX)) {
                raw.setProperty(name.substring(SYSTEM_PREFIX.length()), System.getProperty(name));
            }
        }
        usingDefaultOption = !raw.containsKey(URL);
        if (usingDefaultOption) {
            String path = new File(home, "embed" + File.separator + "finedb" + File.separator + "db").getAbsolutePath();
            raw.setProperty("connection.driver_class", "org.h2.Driver");
            // VALUE is a keyword in H2 2, and config entities have a column of that name.
            raw.setProperty(URL, "jdbc:h2:file:" + path + ";NON_KEYWORDS=VALUE");
            raw.setProperty("connection.username", "sa");
            raw.setProperty("connection.password", "");
            raw.setProperty("dialect", "org.hibernate.dialect.H2Dialect");
        }
        setIfAbsent(raw, "hbm2ddl.auto", "update");
        // The tenant storage flushes outside a transaction.
        setIfAbsent(raw, "allow_update_outside_transaction", "true");
        // Pool options that the scheduler's connections to this database take over: the wait for
        // a free connection in milliseconds, and whether a connection is checked by the query
        // when it is taken.
        setIfAbsent(raw, "maxWait", "10000");
        setIfAbsent(raw, "testOnBorrow", "false");
        setIfAbsent(raw, "validationQuery", "SELECT 1");
        option = new DBOption(raw);
    }

    private static void readFile(File file, Properties raw) {
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            raw.load(in);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    private static void setIfAbsent(Properties raw, String name, String value) {
        if (!raw.containsKey(name)) {
            raw.setProperty(name, value);
        }
    }
}
