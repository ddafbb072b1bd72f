/*
 * Wraps another EntityDao. While SyncUtils reports a batch in progress, saved entities are held in
 * the per-transaction pool named Entity_Batch, and reads check that pool first. Every save whose
 * id interests the resident cache also queues an ADD event through ResidentCacheInterestKeys. The
 * constructor registers the instance with the transactor. onSubmit writes all pooled entities in
 * one database session through a handler chosen by JDBC driver, and clean removes the
 * registration.
 */
package com.fr.config.dao.impl;

import com.fr.config.dao.EntityDao;
import com.fr.config.dao.HibernateTemplate;
import com.fr.config.entity.Entity;
import com.fr.config.holder.ResidentCacheEvent;
import com.fr.config.holder.ResidentCacheEventType;
import com.fr.config.submit.EntityHandlers;
import com.fr.config.utils.ResidentCacheInterestKeys;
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

public class BatchSubmitEntityDao implements EntityDao, BatchSubmitListener, CleanCapable {
    private EntityDao entityDao;

    public BatchSubmitEntityDao(EntityDao entityDao){
        this.entityDao = entityDao;

        TransactorFactory.getTransactor().add(this);
    }

    @Override
    public boolean saveOrUpdate(Entity entity) {
        // Non-null only when the id matches a key the resident cache is interested in. The ADD
        // event is queued before the batch check, so it is queued whether the entity is pooled or
        // written directly.
        ResidentCacheEvent resCache = ResidentCacheInterestKeys.truncateMessage(entity.getId());

        //如果id中包含了常驻缓存中的id, 并向队列中添加一个add事件.
        if (resCache != null) {
            resCache.setType(ResidentCacheEventType.ADD);
            ResidentCacheInterestKeys.addPutEvent(resCache);
        }

        //根据状态判断是否需要batch
        if (SyncUtils.getStatus()) {
            // Keyed by entity id, so repeated saves of one id keep only the latest Entity until
            // onSubmit.
            Map<Object, Entity> pool = (Map<Object, Entity>) SyncManager.getResource("Entity_Batch");

            assert pool != null;

            pool.put(entity.getId(), entity);

            // Success is reported before the write; failures appear only when onSubmit runs.
            return true;
        }

        return entityDao.saveOrUpdate(entity);
    }

    @Override
    public Entity select(String id) {
        if (SyncUtils.getStatus()) {

            Map<Object, Entity> pool = (Map<Object, Entity>) SyncManager.getResource("Entity_Batch");
            assert pool != null;

            // A pooled entity shadows the stored one for the rest of the batch.
            Entity entity = pool.get(id);

            if (entity != null) {
                return entity;
            }
        }

        return entityDao.select(id);
    }

    @Override
    public List<Entity> find(String prefix) {
        List<Entity> list = new LinkedList<Entity>();

        if (SyncUtils.getStatus()) {

            Map<Object, Entity> pool = (Map<Object, Entity>) SyncManager.getResource("Entity_Batch");

            assert pool != null;

            for (Map.Entry<Object, Entity> entry : pool.entrySet()) {
                // Keys are entity ids put there by saveOrUpdate, so the String cast holds; pool
                // matches come before the delegate's results.
                if (((String) entry.getKey()).startsWith(prefix)) {
                    list.add(entry.getValue());
                }
            }
        }

        list.addAll(entityDao.find(prefix));

        return list;
    }

    @Override
    public boolean delete(String k) {
        // Deletes are never pooled and reach the delegate at once, even inside a batch.
        return entityDao.delete(k);
    }

    @Override
    public boolean deletePrefix(String prefix) {
        return entityDao.deletePrefix(prefix);
    }

    @Override
    public void onSubmit() {
        // All pending entities are written in one session at submit time, not one by one.
        final Map<Object, Entity> pool = (Map<Object, Entity>) SyncManager.getResource("Entity_Batch");

        assert pool != null;

        //batch submit
        HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {

            @Override
            public Boolean doInServer(ResourceHolder holder) {
                DBSession dbSession = (DBSession) holder.getResource();

                try {
                    dbSession.doWork(new AbstractWork() {
                        public void execute(Connection conn) throws SQLException {
                            String databaseName = null;
                            DatabaseMetaData metaData = conn.getMetaData();
                            if (metaData != null) {
                                // The driver name, or null when no metadata is returned, picks the
                                // EntityHandlers handler that writes the pooled entities on this
                                // connection.
                                databaseName = metaData.getDriverName();
                            }

                            EntityHandlers.getHandler(databaseName).process(conn, pool.values());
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
        //remove注册在transactor中的对象，entity
        TransactorFactory.getTransactor().remove(this);
    }
}
