package com.dranetor.celib.lock;

/**
 * A Lock that supports read, write, and upgrade modes. Any number of
 * threads may acquire a read lock at the same time, but only one thread
 * may acquire a write lock.
 */
public interface ReadWriteLockable
{
    /**
     * Gets a read lock.
     *
     * If this thread already has a write lock, then the read lock isn't really
     * required, but can be acquired anyway.
     *
     * @return A boolean indicating whether the lock was granted.
     */
    boolean lockRead()
        throws LockException;

    /**
     * Gets a read lock.
     *
     *
     * @param    timeout Maximum time to wait for the lock to be acquired,
     *                   specified in milliseconds. If set to 0, then this
     *                   method does not block. If set to -1, then the method
     *                   does not timeout.
     * @return A boolean indicating whether the lock was granted.
     */
    boolean lockRead(int timeout)
        throws LockException;

    /**
     * Acquires a write lock.
     *
     * If the current thread already has a read lock then throws
     * an UpgradeException.
     *
     * @return A boolean indicating whether the lock was granted.
     */
    boolean lockWrite()
        throws LockException;

    /**
     * Acquires a write lock.
     *
     *
     * If the current thread already has a read lock then throws
     * an UpgradeException.
     *
     * @param    timeout Maximum time to wait for the lock to be acquired,
     *                    specified in milliseconds. If set to 0, then this
     *                    method does not block. If set to -1, then the method
     *                    does not timeout.
     * @return A boolean indicating whether the lock was granted.
     *
     */
    boolean lockWrite(int timeout)
        throws LockException;

    /**
     * Upgrades a read mode lock to a write mode lock.
     *
     * @return A boolean indicating whether the lock was granted.
     */
    boolean upgradeLock()
        throws LockException;

    /**
     * Upgrades a read mode lock to a write mode lock.
     *
     * @param  timeout Maximum time to wait for the lock to be acquired,
     *                 specified in milliseconds. If set to 0, then this
     *                 method does not block. If set to -1, then the method
     *                 does not timeout.
     * @return A boolean indicating whether the lock was granted.
     */
    boolean upgradeLock(int timeout)
        throws LockException;


    /**
     * Downgrades a write mode lock to a read mode lock.
     *
     * If the current thread already has a read lock then do nothing.
     * If the current thread has no lock then throws a LockException.
     */
    boolean downgradeLock()
        throws LockException;


    /**
     * Releases one hold of the current thread's lock.
     */
    void unlock()
        throws LockException;

}
