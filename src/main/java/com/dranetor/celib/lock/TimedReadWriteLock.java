package com.dranetor.celib.lock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * A ticket based Lock that supports read and write modes with optional
 * timeouts. Any number of threads may hold a read lock at the same time,
 * but only one thread may hold a write lock.  Tickets are granted in the
 * order they were issued.
 *
 * A thread may lock again a lock it already holds; each hold must be
 * released by unlock().  A thread holding a read lock cannot lock for
 * write.  Do NOT unlock if the lock returned false!
 */
public class TimedReadWriteLock
    implements ReadWriteLockable
{
    /** Read mode of a ticket lock. */
    private static final int READ_MODE = 1;

    /** Write mode of a ticket lock. */
    private static final int WRITE_MODE = 2;

    /** Queue of write tickets; readers wait on its head. */
    private WaitQueue readQueue;

    /** Queue of read tickets; writers wait on its head. */
    private WaitQueue writeQueue;

    /** Next ticket to give out. */
    private long nextTicket;

    /**
     * This ThreadLocal object is a map from lock to the LockTicket the
     * current thread holds on it.
     */
    private static ThreadLocal threadHolds = new ThreadLocal();

    /**
     * Creates a new TimedReadWriteLock object.
     */
    public TimedReadWriteLock()
    {
        readQueue = new WaitQueue();
        writeQueue = new WaitQueue();
        nextTicket = Long.MIN_VALUE + 1;
    }

    /**
     * Gets a read lock.
     *
     * If this thread already has a write lock, then the read lock isn't really
     * required, but can be acquired anyway.
     *
     * @return A boolean indicating whether the lock was granted.
     */
    public boolean lockRead() throws LockException
    {
        return lockRead(-1);
    }

    /**
     * Gets a read lock.
     *
     *
     * @param timeout  Maximum time to wait for the lock to be acquired,
     *                 specified in milliseconds. If set to 0, then this method
     *                 does not block. If set to -1, then the method does not
     *                 timeout.
     *
     * @return A boolean indicating whether the lock was granted.
     */
    public boolean lockRead(int timeout) throws LockException
    {
        if (timeout < -1)
        {
            // Only -1 (wait forever), 0 (do not block) and positive millisecond values are
            // accepted.
            throw new LockException.InvalidTimeoutException(timeout);
        }
        // Look up the ticket this thread already holds on this lock
        LockTicket ticket = null ;
        Map threadMap = (Map)threadHolds.get();
        if (threadMap != null)
        {
            ticket = (LockTicket)threadMap.get(this);
        }
        // A thread that already holds the lock in either mode takes another hold without
        // synchronizing or queueing.
        if (ticket != null && ticket.holds > 0)
        {
            ticket.holds++;
            return true ;
        }

        synchronized (this)
        {
            // first lock by this thread, so issue a ticket
            if (ticket == null)
            {
                if (threadMap == null)
                {
                    threadMap = new HashMap();
                    threadHolds.set(threadMap);
                }
                // mode is READ_MODE...
                ticket = new LockTicket(READ_MODE, nextTicket++);
                threadMap.put(this, ticket);
                writeQueue.enqueue(ticket);
            }

            long localticket = ticket.ticket;
            long startTime = System.currentTimeMillis();
            do
            {
                long writeLowest = Long.MIN_VALUE;
                LockTicket tlocktickWrite = readQueue.peekFirst();
                if (tlocktickWrite != null)
                {
                    writeLowest = tlocktickWrite.ticket;
                }
                // No write lock OR write with higher ticket
                if (writeLowest == Long.MIN_VALUE || writeLowest > localticket)
                {
                    ticket.holds++;
                    ticket.granted = true;
                    return true;
                }
                if (timeout == 0)
                {
                    // Non-blocking failure takes the ticket back off the tail; this ticket was
                    // just enqueued and the lock was held throughout.
                    threadMap.remove(this);
                    writeQueue.pollLast();
                    return false;
                }
                try
                {
                    if (timeout == -1)
                    {
                        wait();
                    }
                    else
                    {
                        // Waits only the time left, e.g. timeout 100 with 30 ms gone waits 70 ms.
                        // At least 1 ms, since wait(0) waits until notified and a negative delay
                        // throws.
                        wait(Math.max(1, timeout - Math.abs(System.currentTimeMillis() - startTime)));
                    }
                }
                catch (InterruptedException ie)
                {
                    // Ignored; the loop condition decides whether to
                    // keep waiting.
                }
            }
            while (timeout == -1 || (startTime + timeout) > System.currentTimeMillis());
            // On timeout the ticket stays in the queue but is marked cancelled. Waiters are
            // notified because a cancelled head may unblock them.
            threadMap.remove(this);
            writeQueue.markCancelled(ticket);
            notifyAll();
            return false;
        }
    }

    /**
     * Acquires a write lock.
     *
     * If the current thread already has a read lock then throws an
     * UpgradeException.
     *
     * @return A boolean indicating whether the lock was granted.
     */
    public boolean lockWrite() throws LockException
    {
        return lockWrite(-1);
    }

    /**
     * Acquires a write lock.
     *
     *
     * If the current thread already has a read lock then throws an
     * UpgradeException.
     *
     * @param timeout  Maximum time to wait for the lock to be acquired,
     *                 specified in milliseconds. If set to 0, then this method
     *                 does not block. If set to -1, then the method does not
     *                 timeout.
     *
     * @return A boolean indicating whether the lock was granted.
     */
    public boolean lockWrite(int timeout) throws LockException
    {
        if (timeout < -1)
        {
            throw new LockException.InvalidTimeoutException(timeout);
        }
        // Look up the ticket this thread already holds on this lock
        LockTicket ticket = null;
        Map threadMap = (Map)threadHolds.get();
        if (threadMap != null)
        {
            ticket = (LockTicket)threadMap.get(this);
        }
        // A thread whose read was granted cannot take the write lock; a thread with a granted
        // write only gains another hold.
        if (ticket != null && ticket.granted)
        {
            if (ticket.mode == READ_MODE)
            {
                throw new LockException.UpgradeException();
            }
            else
            { // Already holds the write lock.  NOT Blocking
                ticket.holds++;
                return true;
            }
        }

        synchronized (this)
        {
            // first lock by this thread, so issue a ticket
            if (ticket == null)
            {
                if (threadMap == null)
                {
                    threadMap = new HashMap();
                    threadHolds.set(threadMap);
                }
                ticket = new LockTicket(WRITE_MODE, nextTicket++);
                threadMap.put(this, ticket);
                readQueue.enqueue(ticket);
            }

            long localticket = ticket.ticket;
            long startTime = System.currentTimeMillis();
            do
            {
                LockTicket tlocktickRead = writeQueue.peekFirst();
                long readLowest = Long.MIN_VALUE;
                if (tlocktickRead != null)
                {
                    readLowest = tlocktickRead.ticket;
                }
                // No read lock OR read with higher ticket AND first write
                if ( (readLowest == Long.MIN_VALUE || readLowest > localticket)
                     && readQueue.peekFirst() == ticket)
                {
                    ticket.holds++;
                    ticket.granted = true;
                    return true;
                }
                if (timeout == 0)
                {
                    threadMap.remove(this);
                    // Removes the tail ticket, which is this one because it was enqueued under
                    // this monitor with no wait in between.
                    readQueue.pollLast();
                    return false;
                }
                try
                {
                    if (timeout ==-1)
                    {
                        wait();
                    }
                    else
                    {
                        wait(Math.max(1, timeout - Math.abs(System.currentTimeMillis() - startTime)));
                    }
                }
                catch (InterruptedException ie)
                {
                    // Ignored; the loop condition decides whether to
                    // keep waiting.
                }
            }
            while (timeout == -1 || (startTime + timeout) > System.currentTimeMillis());
            threadMap.remove(this);
            readQueue.markCancelled(ticket);
            notifyAll();
            return false;
        }
    }

    /**
     * Upgrades the current lock owned by this thread to an exclusive mode
     * lock.
     *
     * NOT IMPLEMENTED
     *
     * @return True if successful
     *
     * @throws LockException.UpgradeException always
     */
    public boolean upgradeLock() throws LockException
    {
        return upgradeLock(-1);
    }

    /**
     * Upgrades the current lock owned by this thread to an exclusive mode
     * lock.
     *
     * NOT IMPLEMENTED
     *
     * @param timeout  Maximum time to wait for the lock to be acquired,
     *                 specified in milliseconds. If set to 0, then this method
     *                 does not block. If set to -1, then the method does not
     *                 timeout.
     *
     * @return A boolean indicating whether the lock was granted.
     *
     * @throws LockException.UpgradeException always
     */
    public boolean upgradeLock(int timeout) throws LockException
    {
        // Upgrades are not supported; callers must unlock and then take the write lock.
        throw new LockException.UpgradeException();
    }
    /**
     * Downgrades the current lock owned by this thread to a shared mode lock.
     *
     * If the Lock is already in shared mode, no operation is performed.  If
     * the Lock is in exclusive mode, the lock type is changed.  The ticket
     * remains the same and waiting threads are notified.
     *
     * @throws LockException.NotLockedException if no lock has been locked
     *                                          by this thread
     * @return always true
     */
    public boolean downgradeLock() throws LockException
    {
        LockTicket ticket = null;
        Map threadMap = (Map) threadHolds.get();
        if (threadMap != null)
        {
            ticket = (LockTicket) threadMap.get(this);
        }
        if (ticket == null)
        {
            throw new LockException.NotLockedException();
        }

        // Downgrading a read ticket does nothing and still returns true.
        if (ticket.mode == WRITE_MODE)
        {
            synchronized (this)
            {
                ticket.mode = READ_MODE;
                // The write ticket heads readQueue while held, so dequeue removes it. The ticket
                // then moves to the front of the read queue with its number unchanged, and waiting
                // readers with later tickets may proceed.
                readQueue.dequeue();
                writeQueue.requeueFirst(ticket);
                notifyAll();
            }
        }

        return true;
    }


    /**
     * Releases one hold of the current thread's lock.
     */
    public void unlock() throws LockException
    {
        LockTicket ticket = null;
        Map threadMap = (Map) threadHolds.get();
        if (threadMap != null)
        {
            ticket = (LockTicket) threadMap.get(this);
        }
        if (ticket == null)
        {
            throw new LockException.NotLockedException();
        }
        // The ticket is removed from the thread's map and from its queue only when the last hold
        // is released.
        if (--ticket.holds != 0)
        {
            return;
        }
        threadMap.remove(this);
        synchronized (this)
        {
            if (ticket.mode == READ_MODE)
            {
                writeQueue.markCancelled(ticket);
            }
            else
            {
                readQueue.markCancelled(ticket);
            }
            notifyAll();
        }
    }

    /**
     * Wait queue for locks.
     *
     * Tickets are not removed when cancelled but only marked; the queue
     * compacts itself from time to time.
     */
    public static class WaitQueue
    {
        /** List of all locks.  Locks may be cancelled. */
        private LinkedList entries;
        /** Number of cancelled locks. */
        private int cancelledCount;

        /** Compact when more than this many tickets are cancelled. */
        private static final int COMPACT_THRESHOLD = 20;

        /**
         * Construct a new WaitQueue object.
         */
        public WaitQueue()
        {
            entries = new LinkedList();
            cancelledCount = 0;
        }

        /**
         * Enqueue a ticket.
         *
         * @pre ticket not cancelled
         * @pre ticket not in list
         */
        public void enqueue(LockTicket ticket)
        {
            compactIfNeeded();
            entries.addLast(ticket);
        }

        /**
         * Dequeue a ticket.
         *
         * @return The dequeued LockTicket or null if none exist
         */
        public LockTicket dequeue()
        {
            compactIfNeeded();
            // Bounded by the starting size so every entry is visited at most once; cancelled
            // tickets passed over are dropped and uncounted.
            for (int i = entries.size(); i > 0; --i)
            {
                LockTicket ticket = (LockTicket) entries.removeFirst();
                if (!ticket.cancelled)
                {
                    return ticket;
                }
                else
                {
                    --cancelledCount;
                }
            }
            return null;
        }

        /**
         * Peek at the first ticket.
         *
         * @return The first LockTicket or null
         */
        public LockTicket peekFirst()
        {
            compactIfNeeded();
            // Cancelled tickets at the head are discarded as found, so the head returned is always
            // a live ticket.
            for (int i = entries.size(); i > 0; --i)
            {
                LockTicket ticket = (LockTicket) entries.getFirst();
                if (!ticket.cancelled)
                {
                    return ticket;
                }
                else
                {
                    entries.removeFirst();
                    --cancelledCount;
                }
            }
            return null;
        }

        public LockTicket peekLast() {
            compactIfNeeded();
            for (int i = entries.size(); i > 0; --i)
            {
                LockTicket ticket = (LockTicket) entries.getLast();
                if (!ticket.cancelled)
                {
                    return ticket;
                }
                else
                {
                    entries.removeLast();
                    --cancelledCount;
                }
            }
            return null;
        }

        public LockTicket pollLast() {
            compactIfNeeded();
            for (int i = entries.size(); i > 0; --i)
            {
                LockTicket ticket = (LockTicket) entries.removeLast();
                if (!ticket.cancelled)
                {
                    return ticket;
                }
                else
                {
                    --cancelledCount;
                }
            }
            return null;
        }

        /**
         * Places a ticket at the head of the list.  The ticket is not
         * removed first, so it must not already be in the list.
         *
         * @pre ticket not cancelled
         * @pre ticket not in list
         *
         */
        public void requeueFirst(LockTicket ticket)
        {
            compactIfNeeded();
            entries.addFirst(ticket);
        }

        /**
         * Mark a ticket as cancelled.
         *
         * @pre ticket in list
         */
        public void markCancelled(LockTicket ticket)
        {
            ticket.cancelled = true;
            ++cancelledCount;
            compactIfNeeded();
        }

        /**
         * Compacts the queue if more than COMPACT_THRESHOLD tickets, or more
         * than half of the queue, are cancelled.
         */
        private void compactIfNeeded()
        {
            // E.g. 21 cancelled of any size, or 3 cancelled of 5 entries, both trigger a
            // compaction.
            if (cancelledCount > COMPACT_THRESHOLD
                || (cancelledCount > entries.size() / 2))
            {
                removeCancelled();
            }
        }


        /**
         * Removes all cancelled locks.
         */
        private void removeCancelled()
        {
            Iterator i = entries.iterator();
            while (i.hasNext())
            {
                if (((LockTicket) i.next()).cancelled)
                {
                    i.remove();
                }
            }
            // Safe to reset only because the loop above removed every cancelled ticket.
            cancelledCount = 0;
        }

    }

    /**
     * Individual Lock definition.
     *
     * A LockTicket is issued to all parties wishing to lock.
     *
     *  ===  mode ===
     * The type of lock the ticket represents.
     *
     *  ===  holds ===
     * Keeps track of how many locks are owned by the lock ticket.
     *
     *  ===  granted ===
     * Whether the lock ticket has already been granted.
     *
     */
    public static class LockTicket
    {
        /** Ticket number given to this lock. */
        final long ticket;

        /** Mode of lock.  Can be READ_MODE or WRITE_MODE */
        int mode;

        /** How many times mode has been locked. */
        int holds;

        /** Determines whether a lock is granted or not. */
        boolean granted;

        /** If true, this lock has been cancelled and can be ignored. */
        private boolean cancelled;

        public LockTicket(long ticket)
        {
            // Mode 0 is neither READ_MODE nor WRITE_MODE.
            this(0, ticket);
        }

        public LockTicket(int mode, long ticket)
        {
            this.mode = mode;
            holds = 0;
            granted = false;
            this.ticket = ticket;
            cancelled = false;
        }
    }

}
