package com.fr.update.runner;

import com.fr.update.base.UpdateTaskAttr;
import com.fr.update.base.UpdateTaskTypes;
import com.fr.update.bridge.BasicUpdateBridge;
import com.fr.update.cron.CronUpdateTask;
import com.fr.update.delayUpdate.DelayUpdateAttr;
import com.fr.update.delayUpdate.DelayUpdateTask;
import com.fr.update.factory.DefaultTaskFactory;
import com.fr.update.factory.UpdateTaskCreator;
import com.fr.update.task.UpdateTask;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

public class DelayTaskRunnerTest {

    /**
     * A delayed task without a delay is left out, and the tasks after it still run.
     */
    @Test
    public void aTaskWithoutDelayDoesNotStopTheOthers() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        BasicUpdateBridge.getInstance().registerTaskFactory(UpdateTaskTypes.Default, attr -> new UpdateTaskCreator() {
            @Override
            public UpdateTask launchTask() {
                return null;
            }

            @Override
            public CronUpdateTask cronTask() {
                return null;
            }

            @Override
            public DelayUpdateTask delayTask() {
                return new DelayUpdateTask() {
                    @Override
                    public DelayUpdateAttr getAttr() {
                        return attr.getSourcePath().equals("none") ? null : attr;
                    }

                    @Override
                    public String key() {
                        return attr.getSourcePath();
                    }

                    @Override
                    public void before() {
                    }

                    @Override
                    public void execute() {
                        ran.countDown();
                    }

                    @Override
                    public void finish() {
                    }
                };
            }
        });
        try {
            for (String path : new String[]{"none", "some"}) {
                UpdateTaskAttr attr = UpdateTaskAttr.readProp("delay=true\ndelayTime=0".getBytes());
                attr.setSourcePath(path);
                BasicUpdateBridge.getInstance().getLoader().load(attr);
            }
            new DelayTaskRunner().run();
            assertTrue(ran.await(5, TimeUnit.SECONDS));
        } finally {
            BasicUpdateBridge.getInstance().registerTaskFactory(UpdateTaskTypes.Default, new DefaultTaskFactory());
        }
    }
}
