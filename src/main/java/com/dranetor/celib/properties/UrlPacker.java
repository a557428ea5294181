/*
 * Turns a PropertyBag into the string form that UrlUnpacker reads. The mock class-name property,
 * if present, is written first and followed by '?'. Then come name=value pairs joined by the
 * separator, taken from ordinary and hidden properties in allIterator order and filtered through
 * FlagFilter.shouldSkip. String values and container properties are percent-encoded; containers
 * are written by calling write again with this packer on a PercentEncodingWriter around the same
 * Writer, so a nested bag reads back as one value. pack collects the output in a StringWriter and
 * returns it as a String.
 */
package com.dranetor.celib.properties;

import com.dranetor.celib.util.DateConverter;
import com.dranetor.celib.encoding.PercentEncodingWriter;
import com.dranetor.celib.trace.Logger;
import com.dranetor.celib.trace.LoggerFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;

/**
 * Class used to create a packed URL from a PropertyBag. Packing a parent
 * property which is a property bag includes the packing of children property
 * bags as well.
 * <p>
 * The packed String is an optional class name followed by '?', then
 * name=value pairs joined by the separator.
 */

public class UrlPacker implements PropertyBagWriter {
    // trace manager
    private static final Logger logger = LoggerFactory.getLogger("com.dranetor.celib.properties.ObURLPacker");

    /**
     * The separator field for this packer
     */
    private char separator = '&';

    /**
     * Resolved once at class load through IDHelper.toId. UrlUnpacker uses the same constant, so
     * packing and unpacking agree on the id.
     */
    public static final Integer mockClassNameId = IDHelper
            .toId("SI_ADMIN_MOCK_PROPERTY_CLASS_NAME");

    /*
     * (non-Javadoc)
     *
     * @see com.dranetor.celib.properties.PropertyPacker#getPacker()
     */
    public PropertyPacker getPacker() {
        // Returning this means nested bags are packed with the same separator.
        return this;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dranetor.celib.properties.PropertyPacker#pack(com.dranetor.celib.properties.PropertyBag, int, int, boolean)
     */
    public Object pack(PropertyBag pb, int flagsToIgnore, int flagsToBeMatched, boolean allowGlobalMask) {
        StringWriter writer = new StringWriter();
        write(pb, flagsToIgnore, flagsToBeMatched, allowGlobalMask, writer);
        return writer.toString();
    }

    public UrlPacker() {
    }

    public UrlPacker(char separator) {
        this.separator = separator;
    }

    public void write(PropertyBag pb, int flagsToIgnore, int flagsToBeMatched, boolean allowGlobalMask,
            Writer outWriter) {
        try {
            // string values and nested bags go through this encoding writer
            Writer encodingWriter = new PercentEncodingWriter(outWriter);
            Property mockProp = pb.getItem(mockClassNameId);
            int i = 0;
            // The total counts every property, including ones the filter later skips, and it
            // drives the separator decisions.
            int propertiesTotalCount = pb.size() + pb.hiddenValues().size();
            if (mockProp != null) {
                String className = (String) mockProp.getValue();
                // The class name is written without consulting the flag filter.
                outWriter.write(className);

                // a '?' follows the class name even if no other properties follow, so that the
                // unpacker reads it as a class name
                outWriter.write('?');
                ++i; // increment the counter for the mock property
            }

            for (Iterator it = pb.allIterator(); it.hasNext();) {
                Property next = (Property) it.next();
                int flags = next.getFlags();
                if (FlagFilter.shouldSkip(flagsToIgnore, flagsToBeMatched, flags)) {
                    continue;
                }

                // Example: a class name plus properties a and b gives a total of 3 and i = 1 after
                // the name. a gets a separator (1 < 2) and i becomes 2, while b gets none,
                // producing Cls?a=1&b=2.
                boolean addDelim = (i < (propertiesTotalCount - 1));

                // The mock property was already written before the loop, so here it is passed over
                // without advancing i.
                if (!next.getID().equals(UrlPacker.mockClassNameId)) {
                    String nextID = IDHelper.toName(next.getID());
                    outWriter.write(nextID);
                    outWriter.write('=');
                    // if value is a property bag, write out the
                    // property bag as a packed value
                    if (next.isContainer()) {
                        PropertyBag subBag = next.getPropertyBag();
                        PropertyPacker packer = this.getPacker();
                        // Unless allowGlobalMask is true, a nested bag is written with both masks
                        // set to 0.
                        int subBagFlagsToIgnore = (allowGlobalMask ? flagsToIgnore : 0);
                        int subBagFlagsToBeMatched = (allowGlobalMask ? flagsToBeMatched : 0);
                        // If packer is a PropertyBagWriter, write directly to the stream
                        if (packer instanceof PropertyBagWriter) {
                            PropertyBagWriter subBagWriter = (PropertyBagWriter) packer;
                            subBagWriter.write(subBag, subBagFlagsToIgnore, subBagFlagsToBeMatched,
                                    allowGlobalMask, encodingWriter);
                        } else {
                            encodingWriter.write(packer.pack(subBag, subBagFlagsToIgnore, subBagFlagsToBeMatched,
                                    allowGlobalMask).toString());
                        }
                    } else {
                        // A null value, or a type not listed below, leaves nothing after '='.
                        Object nextValue = next.getValue();
                        if (nextValue == null) {
                            // null values are written as empty
                        } else if (nextValue instanceof Integer) {
                            outWriter.write(nextValue.toString());
                        } else if (nextValue instanceof Long) {
                            outWriter.write(nextValue.toString());
                        } else if (nextValue instanceof Boolean) {
                            boolean isTrue = ((Boolean) nextValue).booleanValue();
                            // Booleans become the single characters '1' and '0'.
                            char boolChar = isTrue ? '1' : '0';
                            outWriter.write(boolChar);
                        } else if (nextValue instanceof Double) {
                            outWriter.write(nextValue.toString());
                        } else if (nextValue instanceof String) {
                            encodingWriter.write((String) nextValue);
                        } else if (nextValue instanceof Date) {
                            Date dateVal = (Date) nextValue;
                            // Dates are written as the double from DateConverter.toOleDate in
                            // Double.toString form.
                            double doleDate = DateConverter.toOleDate(dateVal, null);
                            String doleDateStr = Double.toString(doleDate);
                            outWriter.write(doleDateStr);
                        }
                    }
                    if (addDelim) {
                        outWriter.write(separator);
                    }
                    i++; // increment for this property
                } // is the internal mock class name
            } // is a property overriding the mask

        } catch (IOException e) {
            // An IOException from the Writer is logged and rethrown, so a caller sees output that
            // stopped partway.
            logger.error("packToStream(): shouldn't happen", e);
            throw new UncheckedIOException(e);
        }
    }

    public void writeRange(PropertyBag pb, int flagsToIgnore, int flagsToBeMatched, boolean allowGlobalMask,
            Writer outWriter, int start, int end) {
        // The range bounds are ignored, and the call goes to the five-argument write.
        write(pb, flagsToIgnore, flagsToBeMatched, allowGlobalMask, outWriter);
    }

    public Object packRange(PropertyBag pb, int flagsToIgnore, int flagsToBeMatched, boolean allowGlobalMask,
            int start, int stop) {
        // The range bounds are ignored here as well.
        return pack(pb, flagsToIgnore, flagsToBeMatched, allowGlobalMask);
    }

} // end class UrlPacker
