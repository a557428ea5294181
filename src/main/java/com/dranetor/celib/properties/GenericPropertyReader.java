/*
 * Yields a whole text as one stream entry at GenericPropertyFormatter.VALUE_KEY with flags 0. next
 * clears the text, so hasNext turns false after that one entry.
 */
package com.dranetor.celib.properties;

/**
 * Reads a whole text as one string property under GenericPropertyFormatter.VALUE_KEY.
 */
public class GenericPropertyReader implements PropertyStream
{
    private static final PropertyStream.StreamFactory FACTORY = GenericPropertyReader::new;

    private String text;

    public void initialize2(Object src)
    {
        // A null source makes a stream with no entries.
        text = (String) src;
    }

    public StreamFactory getFactory()
    {
        return FACTORY;
    }

    public boolean hasNext()
    {
        return text != null;
    }

    public Object next()
    {
        Entry entry = new Entry(GenericPropertyFormatter.VALUE_KEY, text, 0);
        text = null;
        return entry;
    }
}
