/*
 * Applies the built-in log4j defaults on start and copies an optional throwable stack depth from
 * them into FineLogProperties. It then registers the FRLogger and a DefaultDBMeter; stop resets
 * the logger factory and removes the meter.
 */
package com.fr.log.activator;

import com.fr.general.FRLogger;
import com.fr.general.log.Log4jConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.measure.DBMeterFactory;
import com.fr.module.Activator;
import com.fr.record.DefaultDBMeter;
import com.fr.stable.StringUtils;
import com.fr.general.log.FineLogProperties;
import org.apache.log4j.PropertyConfigurator;

import java.util.Properties;

public class DefaultLogActivator extends Activator {
    @Override
    public void start() {
        Properties defaultConfig = Log4jConfig.getDefaultConfig();
        PropertyConfigurator.configure(defaultConfig);
        String stackDepth = (String) defaultConfig.get("log4j.logger.com.fr.log.throwable.stack.depth");
        if (!StringUtils.isEmpty(stackDepth)) {
            // A non-numeric depth value makes Integer.parseInt throw NumberFormatException out of
            // start.
            FineLogProperties.getInstance().setStackDepth(Integer.parseInt(stackDepth));
        }
        FineLoggerFactory.registerLogger(FRLogger.getLogger());
        DBMeterFactory.register(new DefaultDBMeter());
    }

    @Override
    public void stop() {
        FineLoggerFactory.reset();
        DBMeterFactory.remove();
    }
}
