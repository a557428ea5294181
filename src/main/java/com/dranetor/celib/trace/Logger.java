package com.dranetor.celib.trace;

import java.util.logging.Level;

/**
 * Trace logger handing on to java.util.logging. A failed assertion is logged as an error and
 * does not throw.
 */
public class Logger
{
    private final java.util.logging.Logger log;

    Logger(java.util.logging.Logger log)
    {
        this.log = log;
    }

    public boolean isDebugEnabled()
    {
        return log.isLoggable(Level.FINE);
    }

    public void debug(String message)
    {
        log.fine(message);
    }

    public void error(String message, Throwable t)
    {
        log.log(Level.SEVERE, message, t);
    }

    public void assertNotNull(Object o, String name)
    {
        assertTrue(o != null, name + " should not be null");
    }

    public void assertTrue(boolean condition, String message)
    {
        if (!condition)
            log.severe("assertion failed: " + message);
    }
}
