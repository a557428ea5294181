package com.dranetor.celib.util;

import java.util.Base64;

/**
 * Decodes binary property values packed as Base64 text.
 */
public class BinaryConverter
{
    public static byte[] decode(String text)
    {
        return Base64.getDecoder().decode(text);
    }
}
