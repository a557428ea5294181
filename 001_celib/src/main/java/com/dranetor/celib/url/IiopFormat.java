/*
 * Reads and writes URLs that begin "osca:iiop:" followed by a host written with a leading "//".
 * parseScheme accepts only that exact scheme and returns the index just past its colon. parseHost
 * keeps both slashes in host and stops at the next '/'. Properties use ',' as the delimiter for
 * both packing and reading.
 */
package com.dranetor.celib.url;

import com.dranetor.celib.exception.ParsingException;
import com.dranetor.celib.properties.DelimitedUrlPacker;
import com.dranetor.celib.properties.PropertyBagWriter;
import com.dranetor.celib.properties.PropertyReader;
import com.dranetor.celib.properties.PropertyStream;

import java.io.IOException;
import java.io.Writer;

public class IiopFormat extends BaseFormat
{

    private static final String IIOP_SCHEME = "osca:iiop";

    public IiopFormat(String urlstring)
      throws ParsingException
    {
        super(urlstring);
    }

    /**
     * Stores host with the same "//" prefix that parseHost keeps, and adds one property under the
     * given key.
     */
    public IiopFormat(String s, Integer integer, String s1)
    {
        scheme = "osca:iiop";
        host = "//" + s;
        getProperties().addItem(integer, s1, 0);
    }

    protected PropertyBagWriter createPropertyList()
    {
        return new DelimitedUrlPacker(',');
    }

    protected PropertyStream createPropertyReader()
    {
        return new PropertyReader(',');
    }

    protected int parseScheme(String s, int i)
      throws ParsingException
    {
        if(!s.regionMatches(i, "osca:iiop", 0, "osca:iiop".length()) || s.charAt(i + "osca:iiop".length()) != ':')
            throw new UrlExceptions.MalformedUrlException(s);
        scheme = "osca:iiop";
        return i + "osca:iiop".length() + 1;
    }

    protected int parseHost(String s, int i)
      throws ParsingException
    {
        if(s.charAt(i) != '/' || s.charAt(i + 1) != '/')
            throw new UrlExceptions.MalformedUrlException(s);
        int k = s.indexOf('/', i + 2);
        if(k == -1)
            k = s.length();
        host = s.substring(i, k);
        return k + 1;
    }

    protected void writeBody(Writer writer, boolean flag)
      throws IOException
    {
        writer.write(host);
        // 47 is '/'.
        if(flag)
            writer.write(47);
    }

}
