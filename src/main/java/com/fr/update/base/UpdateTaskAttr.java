package com.fr.update.base;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.update.delayUpdate.DelayUpdateAttr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The attributes of an update, read from its {@code update.properties}: {@code type} (a name of
 * {@link UpdateTaskTypes}, Default when absent), the switches {@code launch}, {@code cron} and
 * {@code delay} (whether the update has a task run at the start, on a schedule, after a delay),
 * and for the delay {@code delayTime} and {@code timeUnit}.
 */
public class UpdateTaskAttr implements DelayUpdateAttr {

    private UpdateTaskType type;
    private boolean launchUpdate;
    private boolean cronUpdate;
    private boolean delayUpdate;
    private String delayTime;
    private String timeUnit;
    private String sourcePath;

    private UpdateTaskAttr() {
    }

    /**
     * Null when there are no bytes, they are no properties or they name an unknown type.
     */
    public static UpdateTaskAttr readProp(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        Properties props = new Properties();
        try {
            props.load(new ByteArrayInputStream(bytes));
        } catch (IOException | IllegalArgumentException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
        UpdateTaskAttr attr = new UpdateTaskAttr();
        String type = props.getProperty("type");
        try {
            attr.type = StringUtils.isEmpty(type) ? UpdateTaskTypes.Default : UpdateTaskTypes.valueOf(type.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        attr.launchUpdate = Boolean.parseBoolean(props.getProperty("launch"));
        attr.cronUpdate = Boolean.parseBoolean(props.getProperty("cron"));
        attr.delayUpdate = Boolean.parseBoolean(props.getProperty("delay"));
        attr.delayTime = props.getProperty("delayTime");
        attr.timeUnit = props.getProperty("timeUnit");
        return attr;
    }

    public UpdateTaskType getType() {
        return type;
    }

    public boolean isLaunchUpdate() {
        return launchUpdate;
    }

    public boolean isCronUpdate() {
        return cronUpdate;
    }

    public boolean isDelayUpdate() {
        return delayUpdate;
    }

    @Override
    public String getDelayTime() {
        return delayTime;
    }

    @Override
    public String getTimeUnit() {
        return timeUnit;
    }

    /**
     * The update's folder, relative to the workspace.
     */
    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
}
