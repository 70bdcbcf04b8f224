/*
 * Sends messages to a java.util.logging logger at WARNING level; isOutput lets callers skip
 * messages the logger would drop.
 */
package org.jpedal.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * writes problems to the log
 */
public class LogWriter {

    private static final Logger LOG = Logger.getLogger(LogWriter.class.getName());

    public static boolean isOutput() {
        return LOG.isLoggable(Level.WARNING);
    }

    public static void writeLog(final String message) {
        LOG.warning(message);
    }
}
