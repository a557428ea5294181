package com.dranetor.celib.lock;

import java.util.List;

/**
 * Lock held by threads listed in a fixed array in arrival order; the entry at index 0 is at the
 * head and a writer proceeds only there. Each thread has at most one entry, found by identity.
 */
public class SimpleReadWriteLock
{
    private final static boolean debug = false;
    private final static int MAX_ENTRIES = 1000;

    public static void initialize() {
    }


    /**
     * Never assigned elsewhere here and always null.
     */
    private static List emptyList = null;

    static class Holder
    {
        static final int READER = 0;
        static final int WRITER = 1;

        Thread owner;
        int    mode;
        int    acquires;

        String note;

        /**
         * The debug flag is accepted but not stored; acquires starts at 0 and is raised only once
         * the lock is granted.
         */
        Holder(Thread owner, int mode, boolean debug) {
            this.owner = owner;
            this.mode = mode;
            this.acquires = 0;
        }

        public String toString() {
            return (mode == Holder.READER ? "READER" : "WRITER" ) + " "
                  + owner.toString() + " acquires: " + acquires
                + (note != null ? "\n" + note : "");
        }
    }


    public static class ReadToWriteUpgradeException extends RuntimeException {
        ReadToWriteUpgradeException() {super();}
        ReadToWriteUpgradeException(String message) {super(message);}
    }

    /**
     * Attempts to add an entry to the list when the list is full
     */
    public static class LockLimitException extends RuntimeException {
    }

    /**
     * Holds at most MAX_ENTRIES (1000) threads at once; one more waiting or holding thread throws
     * LockLimitException.
     */
    private Holder[] entries = new Holder[MAX_ENTRIES];
    private int count = 0;

    public synchronized void printState() {
        System.out.println("State of: " + this);
        for (int i=0; i < count; ++i) {
            System.out.println(entries[i]);
        }
    }


    /**
     * Returns true if the calling thread current holds a read lock, otherwise
     * returns false
     */
    public synchronized boolean holdsReadLock() {
        int index = indexOfThread(Thread.currentThread());
        if (index == -1) {
            return false;
        }
        return entries[index].mode == Holder.READER;
    }


    /**
     * Returns true if the calling thread current holds a write lock, otherwise
     * returns false
     */
    public synchronized boolean holdsWriteLock() {
        int index = indexOfThread( Thread.currentThread() );
        if (index == -1) {
            return false;
        }
        return entries[index].mode == Holder.WRITER;
    }


    /**
     * Creates a new lock.
     */
    public SimpleReadWriteLock() {
    }


    public void lockRead() {
        acquireRead(false);
    }

    public synchronized void acquireRead(boolean timed) {
        Holder holder;
        Thread thread = Thread.currentThread();
        // A thread already listed keeps its existing entry and mode, so a writer taking a read
        // lock just adds another hold.
        int index = indexOfThread(thread);
        if (index == -1) {
            holder = new Holder(thread, Holder.READER, timed);
            addEntry(holder);

        } else {
            holder = entries[index];
        }

        while (true) {
            // proceed unless a writer is at the head of the list and this
            // thread is not
            if (findWriter() != 0
                || (indexOfThread(thread) == 0))
            {
                ++holder.acquires;
                break;
            } else { // Blocks until unlock() notifies.
                try {
                    // Interruption is swallowed and the loop re-checks, so this call cannot be
                    // interrupted out of waiting.
                    wait();
                } catch ( Exception e ) {}
            }
        }
    }


    public void lockWrite() {
        acquireWrite(false);
    }


    public synchronized void acquireWrite(boolean timed) {
        Holder holder;
        Thread thread = Thread.currentThread();

        int index = indexOfThread(thread);
        if (index == -1) {
            holder = new Holder(thread, Holder.WRITER, timed);
            addEntry(holder);
        } else {
            holder = entries[index];
            // A reader may not take the write lock; it must unlock fully first or this throws.
            if (holder.mode == Holder.READER) {
                throw new ReadToWriteUpgradeException();
            }
            holder.mode = Holder.WRITER;
        }

        while (true) {
            // the writer proceeds only once it is at the head of the list
            if (indexOfThread(thread) == 0) {
                ++holder.acquires;
                break;
            } else { // Blocks until unlock() notifies.
                try {
                    wait();
                } catch ( Exception e ) {}
            }
        }
    }



    public synchronized void unlock() {
        try {

            // A thread with no entry gets index -1, the array access throws, and the catch below
            // prints a message and throws IllegalMonitorStateException.
            int index = indexOfThread( Thread.currentThread() );
            Holder holder = entries[index];
            --holder.acquires;

            // The entry leaves the list only when every hold is released; nested locks need
            // matching unlocks.
            if ( holder.acquires == 0 ) {
                removeEntry( index );
            }

            index = findReader();
            // Moves the first reader to the head when one exists and is not already there, so
            // readers get ahead of any writer queued before them, unless the head writer still holds.
            if (index > 0 && !(entries[0].mode == Holder.WRITER && entries[0].acquires > 0)) {
                Holder reader = entries[index];
                removeEntry( index );
                insertEntry( reader, 0 ); // moves the first reader to the head
            }
            // Wakes every waiter, since each re-checks its own condition.
            notifyAll();
        } catch (Exception e) {
            System.out.println("Exception thrown in ReadWriteLock.unlock");
            throw new IllegalMonitorStateException("unlock without a hold");
        }
    }




    /**
     * @throws LockLimitException
     */
    private void addEntry(Holder holder) {
        if (count == entries.length) {
            throw new LockLimitException();
        }
        entries[count++] = holder;
    }


    /**
     * Inserts Holder at array position {index}.  Moves existing items greater
     * than {index} down one position.
     */
    private void insertEntry(Holder holder, int index) {
        if (count == entries.length) {
            throw new LockLimitException();
        }
        // Shifts entries [index, count) right by one; e.g. count 3, index 0 moves 3 entries.
        System.arraycopy(entries, index, entries, index+1, count-index);
        entries[index] = holder;
        ++count;
    }


    private void removeEntry( int index) {
        // Shifts entries after index left by one and drops the last slot from use; the old
        // reference stays in the array.
        System.arraycopy(entries, index+1, entries, index, count-index-1);
        --count;
    }




    /**
     * Returns the index of the first reader, otherwise -1
     */
    private int findReader() {
          for (int i=0; i < count; ++i) {
              if (entries[i].mode == Holder.READER) {
                  return i;
              }
          }
          return -1;
    }


    /**
     * Returns the index of the first writer, otherwise Integer.MAX_VALUE.
     */
    private int findWriter() {
        for (int i=0; i < count; ++i) {
            if (entries[i].mode == Holder.WRITER) {
                return i;
            }
        }
        return Integer.MAX_VALUE;

    }

    /**
     * Finds a holder by thread. Returns its index in the list or -1.
     */
    private int indexOfThread(Thread thread) {
        for (int i=0; i < count; ++i) {
            if (entries[i].owner == thread) {
                return i;
            }
        }
        return -1;
    }


}
