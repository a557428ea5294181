/*
 * Reads and writes URLs that begin "osca:iiop:" followed by a host written with a leading "//".
 * parseScheme accepts only that exact scheme and returns the index just past its colon. parseHierPart
 * keeps both slashes in hierPart and stops at the next '/'. Properties use ',' as the delimiter for
 * both packing and reading.
 */
package com.dranetor.celib.url;

import com.dranetor.celib.exception.LibraryException;
import com.dranetor.celib.properties.PropertyBagWriter;
import com.dranetor.celib.properties.PropertyStream;
import com.dranetor.celib.properties.URLPacker;
import com.dranetor.celib.properties.UrlUnpacker;
import com.dranetor.celib.uri.AbstractUri;
import com.dranetor.celib.uri.UriFormatException;

import java.io.IOException;
import java.io.Writer;

public class IiopFormat extends AbstractUri
{

    private static final String IIOP_SCHEME = "osca:iiop";

    public IiopFormat(String urlstring)
      throws LibraryException
    {
        super(urlstring);
    }

    /**
     * Stores host with the same "//" prefix that parseHierPart keeps, and adds one property under
     * the given key.
     */
    public IiopFormat(String host, Integer id, String value)
    {
        scheme = IIOP_SCHEME;
        hierPart = "//" + host;
        getProperties().addItem(id, value, 0);
    }

    protected PropertyBagWriter newPropertyFormatter()
    {
        return new URLPacker(',');
    }

    protected PropertyStream newPropertyReader()
    {
        return new UrlUnpacker(',');
    }

    protected int parseScheme(String s, int i)
      throws LibraryException
    {
        if(!s.regionMatches(i, IIOP_SCHEME, 0, IIOP_SCHEME.length()) || s.charAt(i + IIOP_SCHEME.length()) != ':')
            throw new UriFormatException.MalformedUriException(s);
        scheme = IIOP_SCHEME;
        return i + IIOP_SCHEME.length() + 1;
    }

    protected int parseHierPart(String s, int i)
      throws LibraryException
    {
        if(s.charAt(i) != '/' || s.charAt(i + 1) != '/')
            throw new UriFormatException.MalformedUriException(s);
        int k = s.indexOf('/', i + 2);
        if(k == -1)
            k = s.length();
        hierPart = s.substring(i, k);
        return Math.min(k + 1, s.length());
    }

    protected void writeHierPart(Writer writer, boolean propertiesFollow)
      throws IOException
    {
        writer.write(hierPart);
        if(propertiesFollow)
            writer.write('/');
    }

}
