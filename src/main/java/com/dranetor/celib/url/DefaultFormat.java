/*
 * Supplies the format methods for URLs that have no scheme or host part. Both parse methods
 * consume nothing, and the header and body writers write nothing. Properties are packed with
 * UrlPacker and read back with UrlUnpacker. The new-property accessors read and store a single
 * string under UrlPacker.mockClassNameId.
 */
package com.dranetor.celib.url;

import com.dranetor.celib.exception.LibraryException;
import com.dranetor.celib.properties.Property;
import com.dranetor.celib.properties.PropertyBagWriter;
import com.dranetor.celib.properties.PropertyStream;
import com.dranetor.celib.properties.UrlPacker;
import com.dranetor.celib.properties.UrlUnpacker;
import com.dranetor.celib.uri.AbstractUri;

import java.io.IOException;
import java.io.Writer;

public class DefaultFormat extends AbstractUri
{

    public DefaultFormat()
    {
    }

    public DefaultFormat(String urlstring)
      throws LibraryException
    {
        super(urlstring);
    }

    public String getNewProperty()
    {
        return getProperties().getString(UrlPacker.mockClassNameId);
    }

    public void setNewProperty(String s)
    {
        getProperties().addItem(UrlPacker.mockClassNameId, s, Property.HIDDEN);
    }

    protected PropertyBagWriter newPropertyFormatter()
    {
        return new UrlPacker();
    }

    protected PropertyStream newPropertyReader()
    {
        return new UrlUnpacker();
    }

    protected int parseScheme(String s, int i)
      throws LibraryException
    {
        // Returns the start index unchanged, so no characters are consumed as a scheme.
        return i;
    }

    protected int parseHierPart(String s, int i)
      throws LibraryException
    {
        // Likewise consumes no characters as a host.
        return i;
    }

    protected void writeHierPart(Writer writer, boolean propertiesFollow)
      throws IOException
    {
    }

    protected void writeScheme(Writer writer)
      throws IOException
    {
    }
}
