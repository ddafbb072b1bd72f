/*
 * Starts and stops the scheduler module. Under a cluster lock it opens a session on the
 * configuration database, detects the SQL dialect from the live connection and initializes
 * QuartzContext with the database properties, then fires SchedulerEvent.START. prepare registers
 * the scheduler-thread tenant provider and the Quartz persistence entities with the module; stop
 * fires STOP and then destroys the context.
 */
package com.fr.scheduler;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.lock.ClusterLock;
import com.fr.config.BaseDBEnv;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.scheduler.quartz.entity.QuartzBlobTriggers;
import com.fr.scheduler.quartz.entity.QuartzCalendars;
import com.fr.scheduler.quartz.entity.QuartzCronTriggers;
import com.fr.scheduler.quartz.entity.QuartzFiredTriggers;
import com.fr.scheduler.quartz.entity.QuartzJobDetail;
import com.fr.scheduler.quartz.entity.QuartzJobLocks;
import com.fr.scheduler.quartz.entity.QuartzJobTriggers;
import com.fr.scheduler.quartz.entity.QuartzPausedTriggersGRPS;
import com.fr.scheduler.quartz.entity.QuartzScheduleState;
import com.fr.scheduler.quartz.entity.QuartzSimpleTriggers;
import com.fr.scheduler.quartz.entity.QuartzSimpropTriggers;
import com.fr.scheduler.tenant.ScheduleThreadCurrentTenantProvider;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.constant.BaseDBConstant;
import com.fr.stable.db.session.DBSession;
import com.fr.tenant.context.provider.CurrentTenantKey;
import com.fr.tenant.context.provider.CurrentTenantProvider;
import org.hibernate.jdbc.AbstractWork;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class SchedulerActivator extends Activator implements Prepare {

    @Override
    public void start() {
        // The lock is keyed on this activator, so only one holder at a time runs scheduler
        // initialization; finally releases it even after a failure.
        ClusterLock lock = ClusterBridge.getLockFactory().get(this);
        try {
            lock.lock();

            DBContext context = BaseDBEnv.getDBContext();

            // Startup needs the configuration database context; this exception is caught below and
            // only logged, so START is not fired.
            if (context == null) {
                throw new IllegalArgumentException("ConfigDBActivator must start before SchedulerActivator");
            }

            DBSession session = context.openSession();
            // The dialect is derived from the session's actual JDBC connection, so Quartz is set
            // up for the database that is really in use.
            session.doWork(new AbstractWork() {

                @Override
                public void execute(Connection connection) throws SQLException {
                    Dialect dialect = DialectFactory.generateDialect(connection);

                    Properties prop = context.getDBProperties();
                    QuartzContext.getInstance().initScheduler(prop, dialect);
                }
            });

            session.closeSession();

            // Fired only after initialization returns without an exception.
            EventDispatcher.fire(SchedulerEvent.START);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }


    @Override
    public void stop() {
        // STOP is dispatched while the Quartz context still exists; destroy follows.
        EventDispatcher.fire(SchedulerEvent.STOP);
        QuartzContext.getInstance().destroy();
    }


    @Override
    public void prepare() {
        addMutable(CurrentTenantKey.KEY, new CurrentTenantProvider[]{ScheduleThreadCurrentTenantProvider.INSTANCE});

        // The Quartz table entities are registered under the base DB entity key, so persistence
        // for the scheduler's own tables goes through the shared configuration database.
        addMutable(BaseDBConstant.BASE_ENTITY_KEY,
                QuartzJobDetail.class,
                QuartzJobTriggers.class,
                QuartzSimpropTriggers.class,
                QuartzCronTriggers.class,
                QuartzBlobTriggers.class,
                QuartzCalendars.class,
                QuartzSimpleTriggers.class,
                QuartzFiredTriggers.class,
                QuartzPausedTriggersGRPS.class,
                QuartzScheduleState.class,
                QuartzJobLocks.class);
    }
}
