/*
 * Decodes a percent-encoded string by pulling it through PercentDecodingReader one char at a time
 * until read returns -1, then joining the chars. Read errors reach the caller as IOException.
 */
package com.dranetor.celib.properties;

import com.dranetor.celib.encoding.PercentDecodingReader;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Decodes the percent-encoded values that UrlUnpacker reads.
 */
class UrlDecoder
{
    static String decode(String s) throws IOException
    {
        Reader reader = new PercentDecodingReader(new StringReader(s));
        StringBuilder out = new StringBuilder();
        for (int c = reader.read(); c != -1; c = reader.read())
            out.append((char) c);
        return out.toString();
    }
}
