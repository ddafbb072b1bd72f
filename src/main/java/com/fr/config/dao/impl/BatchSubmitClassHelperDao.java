/*
 * Wraps another ClassHelperDao. While SyncUtils reports a batch in progress, saves are held in the
 * per-transaction pool named ClassHelper_Batch and are not written at once. Reads check that pool
 * before the wrapped DAO, so pending changes are visible within the batch. The constructor
 * registers the instance with the transactor. onSubmit flushes the pool in one database session
 * through a handler chosen by JDBC driver, and clean undoes the registration.
 */
package com.fr.config.dao.impl;

import com.fr.config.dao.ClassHelperDao;
import com.fr.config.dao.HibernateTemplate;
import com.fr.config.entity.ClassHelper;
import com.fr.config.submit.ClassHelperHandlers;
import com.fr.config.utils.SyncUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.session.DBSession;
import com.fr.store.CleanCapable;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import org.hibernate.jdbc.AbstractWork;
import com.fr.transaction.SyncManager;
import com.fr.transaction.TransactorFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BatchSubmitClassHelperDao implements ClassHelperDao, BatchSubmitListener, CleanCapable {
    /**
     * Delegate that serves every call the batch pool does not answer.
     */
    private ClassHelperDao classHelperDao;

    public BatchSubmitClassHelperDao(ClassHelperDao classHelperDao) {
        this.classHelperDao = classHelperDao;

        TransactorFactory.getTransactor().add(this);
    }

    @Override
    public ClassHelper select(String id) {
        //进行批量提交,每一次的修改都要记录下来
        if (SyncUtils.getStatus()) {

            // The pool is keyed by ClassHelper id, as saveOrUpdate fills it; a hit returns the
            // pending copy, and a miss falls through to the stored one.
            Map<String, ClassHelper> pool = (Map<String, ClassHelper>) SyncManager.getResource("ClassHelper_Batch");
            assert pool != null;

            ClassHelper ch = pool.get(id);

            if (ch != null) {
                return ch;
            }
        }

        return classHelperDao.select(id);
    }

    @Override
    public boolean saveOrUpdate(ClassHelper classHelper) {
        //使用批量提交把更改都记录下来
        if (SyncUtils.getStatus()) {
            Map<Object, ClassHelper> pool = (Map<Object, ClassHelper>) SyncManager.getResource("ClassHelper_Batch");

            assert pool != null;

            // A later save with the same id replaces the pending one, so only the last version per
            // id reaches onSubmit.
            pool.put(classHelper.getId(), classHelper);

            // Reports success before anything is written; database errors show up only when
            // onSubmit runs.
            return true;
        }

        return classHelperDao.saveOrUpdate(classHelper);
    }

    @Override
    public boolean deletePrefix(String prefix) {
        // Deletes bypass the pool even during a batch and go straight to the delegate.
        return classHelperDao.deletePrefix(prefix);
    }

    @Override
    public boolean delete(String k) {
        return classHelperDao.delete(k);
    }

    @Override
    public List<ClassHelper> find(String prefix) {
        List<ClassHelper> list = new LinkedList<ClassHelper>();
        if (SyncUtils.getStatus()) {

            Map<String, ClassHelper> pool = (Map<String, ClassHelper>) SyncManager.getResource("ClassHelper_Batch");

            assert pool != null;

            // Pending entries whose id starts with the prefix come first; for example, prefix
            // "a.b" matches key "a.b.c". Stored results from the delegate are appended after them.
            for (Map.Entry<String, ClassHelper> entry : pool.entrySet()) {
                if (entry.getKey().startsWith(prefix)) {
                    list.add(entry.getValue());
                }
            }
        }

        list.addAll(classHelperDao.find(prefix));

        return list;
    }

    @Override
    public void onSubmit() {
        final Map<Object, ClassHelper> pool = (Map<Object, ClassHelper>) SyncManager.getResource("ClassHelper_Batch");

        assert pool != null;

        //统一执行sql语句
        HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder holder) {
                final DBSession dbSession = (DBSession) holder.getResource();

                try {
                    dbSession.doWork(new AbstractWork() {
                        public void execute(Connection conn) throws SQLException {
                            // The driver name, or null when no metadata is returned, selects the
                            // ClassHelperHandlers handler that processes all pooled helpers on
                            // this connection.
                            DatabaseMetaData metaData = conn.getMetaData();
                            String databaseName = null;
                            if (metaData != null) {
                                databaseName = metaData.getDriverName();
                            }
                            ClassHelperHandlers.getHandler(databaseName).process(conn, pool.values());
                        }
                    });
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().debug("cannot execute save", e);
                    // Logged only at debug level, then rethrown unchecked so the caller of
                    // doInServer sees the failure.
                    throw new RuntimeException(e);
                }

                return true;
            }
        });
    }

    /**
     * 需要实现的清理环境
     *
     */
    @Override
    public void clean() {
        //remove注册在transactor中的对象，ClassHelperDao
        TransactorFactory.getTransactor().remove(this);
    }
}
