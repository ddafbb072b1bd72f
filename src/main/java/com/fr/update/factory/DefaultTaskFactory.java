package com.fr.update.factory;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.update.base.FineUpdateUnit;
import com.fr.update.base.UpdateTaskAttr;
import com.fr.update.cron.CronUpdateTask;
import com.fr.update.delayUpdate.DelayUpdateAttr;
import com.fr.update.delayUpdate.DelayUpdateTask;
import com.fr.update.task.UpdateTask;

/**
 * The tasks of a Default update copy the files of the update's folder (all but its
 * {@code update.properties}) into the workspace, at the same paths relative to the folder.
 * The update's key is its folder's name.
 */
public class DefaultTaskFactory implements UpdateTaskFactory {

    @Override
    public UpdateTaskCreator create(final UpdateTaskAttr attr) {
        return new UpdateTaskCreator() {
            @Override
            public UpdateTask launchTask() {
                return new CopyTask(attr);
            }

            @Override
            public CronUpdateTask cronTask() {
                return new CopyTask(attr);
            }

            @Override
            public DelayUpdateTask delayTask() {
                return new CopyTask(attr);
            }
        };
    }

    private static class CopyTask implements CronUpdateTask, DelayUpdateTask {

        private final UpdateTaskAttr attr;

        CopyTask(UpdateTaskAttr attr) {
            this.attr = attr;
        }

        @Override
        public String key() {
            return ResourceIOUtils.getName(attr.getSourcePath());
        }

        @Override
        public DelayUpdateAttr getAttr() {
            return attr;
        }

        @Override
        public void before() {
        }

        @Override
        public void execute() {
            copy(attr.getSourcePath(), "");
        }

        @Override
        public void finish() {
            FineLoggerFactory.getLogger().info("[Resource] update {} done", key());
        }

        private static void copy(String from, String to) {
            for (String name : ResourceIOUtils.list(from)) {
                String source = StableUtils.pathJoin(from, name);
                String target = to.isEmpty() ? name : StableUtils.pathJoin(to, name);
                if (ResourceIOUtils.isDirectory(source)) {
                    copy(source, target);
                } else if (!(to.isEmpty() && FineUpdateUnit.UPDATE_PROPERTIES.equals(name))) {
                    ResourceIOUtils.write(target, ResourceIOUtils.readBytes(source));
                }
            }
        }
    }
}
