package com.fr.general;

import com.fr.general.log.FineLogProperties;
import com.fr.general.log.MessageFormatter;
import com.fr.log.AbstractFineLogger;
import com.fr.log.LogLevel;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The logger that writes through log4j (logger {@code com.fr}). Messages use {@code {}}
 * placeholders; a throwable is written with at most {@link FineLogProperties#getStackDepth()}
 * frames per cause when that is not negative.
 */
public class FRLogger extends AbstractFineLogger {

    private static final String FQCN = AbstractFineLogger.class.getName();
    private static final FRLogger INSTANCE = new FRLogger();
    private static final Pattern FRAME = Pattern.compile("^(\\s+)at ");
    private static final Pattern MORE = Pattern.compile("^(\\s*)\\.\\.\\. (\\d+) more$");

    private final Logger logger = Logger.getLogger("com.fr");

    private FRLogger() {
    }

    public static FRLogger getLogger() {
        return INSTANCE;
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    protected void log(LogLevel logLevel, Throwable e, String msg, Object... args) {
        Level level = Level.toLevel(logLevel.name());
        if (logger.getLoggerRepository().isDisabled(level.toInt()) || !level.isGreaterOrEqual(logger.getEffectiveLevel())) {
            return;
        }
        MessageFormatter.FormattingTuple tuple = MessageFormatter.arrayFormat(msg, args);
        Throwable cause = e != null ? e : tuple.getThrowable();
        int depth = FineLogProperties.getInstance().getStackDepth();
        if (cause == null || depth < 0) {
            logger.log(FQCN, level, tuple.getMessage(), cause);
            return;
        }
        String[] lines = new ThrowableInformation(cause, logger).getThrowableStrRep();
        ThrowableInformation trimmed = new ThrowableInformation(trim(lines, depth));
        logger.callAppenders(new LoggingEvent(FQCN, logger, System.currentTimeMillis(), level, tuple.getMessage(),
                Thread.currentThread().getName(), trimmed, NDC.get(), null, null));
    }

    /**
     * Keeps at most depth frames of each trace section (the throwable, each cause, each
     * suppressed one); the frames left out are counted in a "... n more" line.
     */
    static String[] trim(String[] lines, int depth) {
        List<String> kept = new ArrayList<String>();
        int frames = 0;
        int skipped = 0;
        String indent = "\t";
        for (String line : lines) {
            Matcher frame = FRAME.matcher(line);
            if (frame.find()) {
                if (frames < depth) {
                    kept.add(line);
                    frames++;
                } else {
                    skipped++;
                    indent = frame.group(1);
                }
                continue;
            }
            Matcher more = MORE.matcher(line);
            if (more.matches()) {
                // Frames shared with the enclosing trace join those left out here.
                skipped += Integer.parseInt(more.group(2));
                indent = more.group(1);
                continue;
            }
            addMore(kept, indent, skipped);
            frames = 0;
            skipped = 0;
            kept.add(line);
        }
        addMore(kept, indent, skipped);
        return kept.toArray(new String[0]);
    }

    private static void addMore(List<String> kept, String indent, int skipped) {
        if (skipped > 0) {
            kept.add(indent + "... " + skipped + " more");
        }
    }
}
