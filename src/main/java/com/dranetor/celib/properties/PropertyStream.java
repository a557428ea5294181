/*
 * Describes packed property input as an Iterator whose elements are Entry records (id, value,
 * flags, extraFlags), which PropertyBag.merge turns into Property objects. initialize2 binds a
 * stream to its source before iteration. getFactory lets a bag record how to make further streams
 * of the same kind.
 */
package com.dranetor.celib.properties;

import java.util.Iterator;

/**
 * Basic interface for reading properties from a packed form.
 * Iterating yields Entry objects.
 */

public interface PropertyStream extends Iterator {

    /**
     * Individual value.
     */
    public static class Entry {
        public Integer id;
        public Object value;
        public int flags;
        /**
         * -1 marks an entry built without extraFlags; merge passes it to
         * PropertyFactory.makeProperty unchanged.
         */
        public int extraFlags = -1;

        /**
         * Empty Entry
         */
        public static final Entry EMPTY =  new Entry();

        /**
         * Private constructor to create Entry.EMPTY.
         */
        private Entry() {
        }

        /**
         * Constructor
         * @param id
         * @param value
         * @param flags
         */
        public Entry(Integer id, Object value, int flags) {
            // This constructor leaves extraFlags at -1.
            this.id = id;
            this.value = value;
            this.flags = flags;
        }

        /**
         * Constructor
         * @param id
         * @param value
         * @param flags
         * @param extraFlags
         */
        public Entry(Integer id, Object value, int flags, int extraFlags) {
            this.id = id;
            this.value = value;
            this.flags = flags;
            this.extraFlags = extraFlags;
        }

    }  // end class Entry

    /*
     * Factory to create streams of the same kind.
     */
    public interface StreamFactory {
        /**
         * Returns a fresh stream that still needs initialize2 before it is iterated.
         */
        public PropertyStream create();
    }

    /*
     * Initialize the stream with a source -- for example, this could be a URL.
     */
    public void initialize2(Object src);

    /*
     * Retrieve the factory that creates streams of this kind.
     */
    public StreamFactory getFactory();

}  // end interface PropertyStream
