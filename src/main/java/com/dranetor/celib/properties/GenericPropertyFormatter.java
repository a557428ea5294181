/*
 * Emits a bag's single string property at VALUE_KEY as the whole text, and serves as its own
 * packer. pack and packRange collect write's output in a StringWriter, and all four output paths
 * end in write.
 */
package com.dranetor.celib.properties;

import com.dranetor.celib.trace.Logger;
import com.dranetor.celib.trace.LoggerFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Writes the string property under VALUE_KEY as the whole text, unencoded. The range methods
 * ignore their bounds.
 */
public class GenericPropertyFormatter implements PropertyBagWriter
{
    private static final Logger logger = LoggerFactory.getLogger("com.dranetor.celib.properties.GenericPropertyFormatter");

    /**
     * GenericPropertyReader stores its text under this same key, so reading and then writing gives
     * the text back.
     */
    public static final Integer VALUE_KEY = Integer.valueOf(0);

    public PropertyPacker getPacker()
    {
        return this;
    }

    public Object pack(PropertyBag bag, int flagsToIgnore, int flagsToBeMatched, boolean recurse)
    {
        StringWriter sw = new StringWriter();
        write(bag, flagsToIgnore, flagsToBeMatched, recurse, sw);
        return sw.toString();
    }

    public Object packRange(PropertyBag bag, int flagsToIgnore, int flagsToBeMatched, boolean recurse, int start, int stop)
    {
        return pack(bag, flagsToIgnore, flagsToBeMatched, recurse);
    }

    public void write(PropertyBag bag, int flagsToIgnore, int flagsToBeMatched, boolean recurse, Writer writer)
    {
        String value = bag.getString(VALUE_KEY);
        try {
            // A missing value writes nothing, so pack returns an empty string.
            if (value != null)
                writer.write(value);
        } catch (IOException e) {
            // The error is logged and not rethrown, so a failing writer gives the caller no
            // exception.
            logger.error("write(): shouldn't happen", e);
        }
    }

    public void writeRange(PropertyBag bag, int flagsToIgnore, int flagsToBeMatched, boolean recurse, Writer writer, int start, int stop)
    {
        write(bag, flagsToIgnore, flagsToBeMatched, recurse, writer);
    }
}
