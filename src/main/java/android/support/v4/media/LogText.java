package android.support.v4.media;

import logging.Logger;

/**
 * Small string and logging helpers the compiler outlined from their callers (CompatHelper holds
 * the same two under the names logError and concatInt).
 */
public final class LogText {

    /**
     * Appends the exception message to the caller's builder, so the builder keeps that text, and
     * logs the result under tag. A null message appends "null".
     */
    public static void logError(Exception exception, StringBuilder message, Logger logger, String tag) {
        message.append(exception.getMessage());
        logger.log(tag, message.toString());
    }

    /**
     * The text followed by the number, for example ("index = ", 3) gives "index = 3".
     */
    public static String concatInt(String text, int value) {
        return text + value;
    }
}
