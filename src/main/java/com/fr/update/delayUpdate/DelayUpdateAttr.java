package com.fr.update.delayUpdate;

/**
 * How long after the start a delayed task runs: an amount and the name of a
 * {@link java.util.concurrent.TimeUnit}.
 */
public interface DelayUpdateAttr {

    String getDelayTime();

    String getTimeUnit();
}
