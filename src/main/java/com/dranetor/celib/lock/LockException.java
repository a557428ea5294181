/*
 * Defines the lock error types: each passes a string array and a cause to BaseException, and the
 * nested subclasses report a bad timeout, a refused read-to-write change, or a release or
 * downgrade without a hold.
 */
package com.dranetor.celib.lock;

import com.dranetor.celib.exception.BaseException;

public class LockException extends BaseException
{
    public LockException(String strings[], Exception exception)
    {
        super(strings, exception);
    }

    public static class InvalidTimeoutException extends LockException
    {
        public InvalidTimeoutException(int timeout)
        {
            // The rejected timeout becomes the only message argument, so a timeout of -2 gives the
            // array {"-2"}.
            super(new String[] { Integer.toString(timeout) }, null);
        }
    }

    public static class UpgradeException extends LockException
    {
        public UpgradeException()
        {
            super(null, null);
        }
    }

    public static class NotLockedException extends LockException
    {
        public NotLockedException()
        {
            super(null, null);
        }
    }

}
