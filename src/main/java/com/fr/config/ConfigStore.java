package com.fr.config;

import com.fr.config.constant.Constant;
import com.fr.config.dao.ClassHelperDao;
import com.fr.config.dao.EntityDao;
import com.fr.config.dao.HibernateTemplate;
import com.fr.config.dao.impl.BatchSubmitClassHelperDao;
import com.fr.config.dao.impl.BatchSubmitEntityDao;
import com.fr.config.dao.impl.HibernateClassHelperDao;
import com.fr.config.dao.impl.HibernateEntityDao;
import com.fr.config.entity.ClassHelper;
import com.fr.config.entity.Entity;
import com.fr.config.holder.ResidentCacheEvent;
import com.fr.config.holder.ResidentCacheEventType;
import com.fr.config.utils.ResidentCacheInterestKeys;
import com.fr.config.utils.SyncUtils;
import com.fr.stable.db.DBContext;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.transaction.Configurations;
import com.fr.transaction.SyncManager;
import com.fr.transaction.TransactorFactory;
import com.fr.transaction.WorkerAdaptor;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The stored settings of the configurations, as the holders see them.
 * <p>
 * Settings are rows of fine_conf_entity (id, text) and, for objects, rows of fine_conf_classname
 * (id, class name); an id is a path such as "NameSpace.setting.key". The rows of a name space are
 * read from FineDB on first use and then held in memory (the name space is resident, see
 * {@link ResidentCacheInterestKeys}). Inside a transaction, saves are pooled by the batch submit
 * DAOs and removals noted; reads on that thread see them. {@link #commit()} writes them in one
 * database transaction and then updates the memory copy.
 * <p>
 * Without a running FineDB that has the configuration entities, settings live in memory only,
 * until FineDB starts. A new FineDB context starts with nothing resident, so settings are read
 * again from it.
 */
public final class ConfigStore {

    private static final String ENTITY_POOL = "Entity_Batch";
    private static final String CLASS_HELPER_POOL = "ClassHelper_Batch";
    private static final String DELETES = "Config_Deletes";
    private static final char LAST = Character.MAX_VALUE;

    private static volatile Store store = new Store(null);
    private static volatile Daos daos;

    private ConfigStore() {
    }

    /**
     * @return the text stored at the id, or null
     */
    public static String getValue(String id) {
        Store s = load(id);
        if (SyncUtils.getStatus()) {
            Entity pooled = entityPool().get(id);
            if (pooled != null) {
                return text(pooled.getValue());
            }
            if (isDeleted(id)) {
                return null;
            }
        }
        return s.values.get(id);
    }

    /**
     * @return the class name stored at the id, or null
     */
    public static String getClassName(String id) {
        Store s = load(id);
        if (SyncUtils.getStatus()) {
            ClassHelper pooled = classHelperPool().get(id);
            if (pooled != null) {
                return text(pooled.getClassName());
            }
            if (isDeleted(id)) {
                return null;
            }
        }
        return s.classes.get(id);
    }

    /**
     * @return the texts stored at the ids that start with the prefix, by id
     */
    public static SortedMap<String, String> getValues(String prefix) {
        Store s = load(prefix);
        SortedMap<String, String> found = new TreeMap<String, String>(s.values.subMap(prefix, prefix + LAST));
        if (SyncUtils.getStatus()) {
            removeDeleted(found);
            for (Entity pooled : entityPool().values()) {
                if (pooled.getId().startsWith(prefix)) {
                    found.put(pooled.getId(), text(pooled.getValue()));
                }
            }
        }
        return found;
    }

    /**
     * @return the class names stored at the ids that start with the prefix, by id
     */
    public static SortedMap<String, String> getClassNames(String prefix) {
        Store s = load(prefix);
        SortedMap<String, String> found = new TreeMap<String, String>(s.classes.subMap(prefix, prefix + LAST));
        if (SyncUtils.getStatus()) {
            removeDeleted(found);
            for (ClassHelper pooled : classHelperPool().values()) {
                if (pooled.getId().startsWith(prefix)) {
                    found.put(pooled.getId(), text(pooled.getClassName()));
                }
            }
        }
        return found;
    }

    /**
     * Runs a change in the open transaction, or in a transaction of its own when none is open.
     */
    public static void write(final Runnable change) {
        if (SyncUtils.getStatus()) {
            change.run();
            return;
        }
        Configurations.update(new WorkerAdaptor() {
            @Override
            public void run() {
                change.run();
            }
        });
    }

    /**
     * Saves a text at the id, in the open transaction.
     */
    public static void putValue(String id, String text) {
        requireTransaction();
        load(id);
        daos().batchEntities.saveOrUpdate(new Entity(id, text));
    }

    /**
     * Saves a class name at the id, in the open transaction.
     */
    public static void putClassName(String id, String className) {
        requireTransaction();
        load(id);
        daos().batchClassHelpers.saveOrUpdate(new ClassHelper(id, className));
    }

    /**
     * Removes, in the open transaction, what is stored at the path and below it ("path.*") in
     * both tables, including what the transaction saved there so far.
     */
    public static void deleteTree(String path) {
        requireTransaction();
        load(path);
        removeTree(entityPool().keySet().iterator(), path);
        removeTree(classHelperPool().keySet().iterator(), path);
        deletes().add(path);
    }

    /**
     * Stores what the open transaction saved and removed: in FineDB as one database transaction
     * (removals first, then the batch submit of the pools), then in the memory copy. A failure is
     * thrown and leaves both as they were.
     */
    public static void commit() {
        final Set<String> deletes = deletes();
        Map<Object, Entity> entities = entityPool();
        Map<Object, ClassHelper> classHelpers = classHelperPool();
        if (deletes.isEmpty() && entities.isEmpty() && classHelpers.isEmpty()) {
            return;
        }
        Store s = store();
        if (s.context != null) {
            final Daos d = daos();
            HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
                @Override
                public Boolean doInServer(ResourceHolder holder) {
                    for (String path : deletes) {
                        d.entities.delete(path);
                        d.entities.deletePrefix(path + ".");
                        d.classHelpers.delete(path);
                        d.classHelpers.deletePrefix(path + ".");
                    }
                    TransactorFactory.getTransactor().submit();
                    return true;
                }
            });
        }
        for (String path : deletes) {
            s.values.remove(path);
            s.values.subMap(path + ".", path + "." + LAST).clear();
            s.classes.remove(path);
            s.classes.subMap(path + ".", path + "." + LAST).clear();
        }
        for (ResidentCacheEvent event : ResidentCacheInterestKeys.getEvents()) {
            Entity saved = entities.get(event.getId());
            if (saved != null && event.getType() == ResidentCacheEventType.ADD
                    && ResidentCacheInterestKeys.isInterested(event.getKey())) {
                s.values.put(saved.getId(), text(saved.getValue()));
            }
        }
        for (ClassHelper saved : classHelpers.values()) {
            if (ResidentCacheInterestKeys.isInterested(nameSpace(saved.getId()))) {
                s.classes.put(saved.getId(), text(saved.getClassName()));
            }
        }
    }

    /**
     * Reads a name space again from FineDB.
     *
     * @return whether its stored settings differ from those held before
     */
    public static boolean reload(String nameSpace) {
        Store s = store();
        if (s.context == null) {
            return false;
        }
        String prefix = nameSpace + ".";
        boolean resident;
        Map<String, String> values;
        Map<String, String> classes;
        synchronized (s) {
            resident = ResidentCacheInterestKeys.isInterested(nameSpace);
            values = new TreeMap<String, String>(s.values.subMap(prefix, prefix + LAST));
            classes = new TreeMap<String, String>(s.classes.subMap(prefix, prefix + LAST));
            ResidentCacheInterestKeys.removeInterestKey(nameSpace);
        }
        load(prefix);
        return resident && (!values.equals(s.values.subMap(prefix, prefix + LAST))
                || !classes.equals(s.classes.subMap(prefix, prefix + LAST)));
    }

    /**
     * Makes the name space of the id resident, reading its rows from FineDB when it is not.
     */
    private static Store load(String id) {
        Store s = store();
        String nameSpace = nameSpace(id);
        if (!ResidentCacheInterestKeys.isInterested(nameSpace)) {
            synchronized (s) {
                if (!ResidentCacheInterestKeys.isInterested(nameSpace)) {
                    if (s.context != null) {
                        fill(s, nameSpace + ".");
                    }
                    ResidentCacheInterestKeys.addInterestKey(nameSpace);
                }
            }
        }
        return s;
    }

    private static void fill(Store s, String prefix) {
        Daos d = daos();
        List<Entity> entities = d.entities.find(prefix);
        List<ClassHelper> classHelpers = d.classHelpers.find(prefix);
        s.values.subMap(prefix, prefix + LAST).clear();
        s.classes.subMap(prefix, prefix + LAST).clear();
        for (Entity entity : entities) {
            s.values.put(entity.getId(), text(entity.getValue()));
        }
        for (ClassHelper classHelper : classHelpers) {
            s.classes.put(classHelper.getId(), text(classHelper.getClassName()));
        }
    }

    /**
     * The memory copy for the FineDB context in use; a new one when the context changed.
     */
    private static Store store() {
        DBContext context = currentContext();
        Store s = store;
        if (s.context != context) {
            synchronized (ConfigStore.class) {
                s = store;
                if (s.context != context) {
                    ResidentCacheInterestKeys.clear();
                    s = new Store(context);
                    store = s;
                }
            }
        }
        return s;
    }

    /**
     * @return the running FineDB context when it has the configuration entities, else null
     */
    private static DBContext currentContext() {
        DBContext context = BaseDBEnv.getDBContext();
        if (context == null || !context.isRunning()) {
            return null;
        }
        Set<Class> classes = context.getEntityClasses();
        return classes.contains(Entity.class) && classes.contains(ClassHelper.class) ? context : null;
    }

    private static Daos daos() {
        Daos d = daos;
        if (d == null) {
            synchronized (ConfigStore.class) {
                if (daos == null) {
                    daos = new Daos();
                }
                d = daos;
            }
        }
        return d;
    }

    private static String nameSpace(String id) {
        int dot = id.indexOf('.');
        return dot < 0 ? id : id.substring(0, dot);
    }

    /**
     * A null read from the database (an empty text, to some) reads as the null marker.
     */
    private static String text(String stored) {
        return stored == null ? Constant.NULL_VALUE : stored;
    }

    private static boolean inTree(String id, String path) {
        return id.equals(path) || id.startsWith(path + ".");
    }

    private static boolean isDeleted(String id) {
        for (String path : deletes()) {
            if (inTree(id, path)) {
                return true;
            }
        }
        return false;
    }

    private static void removeDeleted(SortedMap<String, String> found) {
        for (String path : deletes()) {
            removeTree(found.keySet().iterator(), path);
        }
    }

    private static void removeTree(Iterator<?> ids, String path) {
        while (ids.hasNext()) {
            if (inTree(String.valueOf(ids.next()), path)) {
                ids.remove();
            }
        }
    }

    private static void requireTransaction() {
        if (!SyncUtils.getStatus()) {
            throw new IllegalStateException("Configuration settings are stored inside Configurations.update");
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Entity> entityPool() {
        Map<Object, Entity> pool = (Map<Object, Entity>) SyncManager.getResource(ENTITY_POOL);
        return pool == null ? Collections.<Object, Entity>emptyMap() : pool;
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, ClassHelper> classHelperPool() {
        Map<Object, ClassHelper> pool = (Map<Object, ClassHelper>) SyncManager.getResource(CLASS_HELPER_POOL);
        return pool == null ? Collections.<Object, ClassHelper>emptyMap() : pool;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> deletes() {
        Set<String> deletes = (Set<String>) SyncManager.getResource(DELETES);
        if (deletes == null) {
            if (!SyncUtils.getStatus()) {
                return Collections.emptySet();
            }
            deletes = new LinkedHashSet<String>();
            SyncManager.bindResource(DELETES, deletes);
        }
        return deletes;
    }

    /**
     * The rows held in memory for one FineDB context (none for memory only).
     */
    private static final class Store {
        private final DBContext context;
        private final ConcurrentNavigableMap<String, String> values = new ConcurrentSkipListMap<String, String>();
        private final ConcurrentNavigableMap<String, String> classes = new ConcurrentSkipListMap<String, String>();

        Store(DBContext context) {
            this.context = context;
        }
    }

    /**
     * The DAOs: straight ones for reading and removing, batch ones (registered with the
     * transactor) for saving.
     */
    private static final class Daos {
        private final EntityDao entities = new HibernateEntityDao();
        private final ClassHelperDao classHelpers = new HibernateClassHelperDao();
        private final BatchSubmitEntityDao batchEntities = new BatchSubmitEntityDao(entities);
        private final BatchSubmitClassHelperDao batchClassHelpers = new BatchSubmitClassHelperDao(classHelpers);
    }
}
