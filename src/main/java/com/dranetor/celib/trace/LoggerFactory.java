package com.dranetor.celib.trace;

/**
 * Hands out the library's trace loggers by name.
 */
public class LoggerFactory
{
    public static Logger getLogger(String name)
    {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }
}
