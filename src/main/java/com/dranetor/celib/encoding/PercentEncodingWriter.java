package com.dranetor.celib.encoding;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Implements percent encoding.
 *
 * We use the form style encoding version '+' for spaces, and %uXXXX for
 * characters above 0xff.
 *
 */
public class PercentEncodingWriter
    extends FilterWriter
{
    public PercentEncodingWriter(Writer w)
    {
        super(w);
    }
    //
    // letters, digits and "{}-_*" are written unchanged
    //
    public void write(int i) throws IOException
    {
        // Spaces become '+', so a literal '+' must be escaped, and it is, because '+' is not in
        // the allowed set.
        if(i == (int)' ')
        {
            out.write((int)'+');
        }
        else if( (i >= (int)'A' && i <= (int)'Z') ||
                 (i >= (int)'a' && i <= (int)'z') ||
                 (i >= (int)'0' && i <= (int)'9') ||
                 (i == (int)'{') ||
                 (i == (int)'}') ||
                 (i == (int)'-') ||
                 (i == (int)'_')  ||
                 (i == (int)'*') )
        {
           out.write(i);
        }
        else
        {
            // first, escape
            out.write('%');

            // width is the index of the top hex digit: 1 gives two digits (%XX); 3 gives four
            // digits after 'u' (%uXXXX).
            int width = 1;
            if(i > 0xff)
            {
                width = 3;
                out.write('u');
            }

            //
            // write the character as upper case hex digits,
            // four bits at a time
            //
            int tdigit;
            for(int k = width; k >= 0; --k)
            {
                // Masks hex digit k and shifts it to the bottom, then adds 48 to reach '0'. Values
                // over '9' get 7 more to land on 'A'-'F'; e.g. 0xE9 writes "%E9".
                tdigit = (((i & (0x0000f000 >> (((3-k)*4)) )) >> (k*4))+48);
                if(tdigit>57) // if it's a letter
                    tdigit+=7;

                out.write(tdigit);
            }

        }
    }

    public void write(char[] cbuf, int off, int len)
        throws IOException
    {
        // Each char goes through write(int), so the whole range is encoded the same way.
        for(int i = off; i < off+len; ++i)
        {
            write((int)(cbuf[i]));
        }
    }

    public void write(String s, int off, int len)
        throws IOException
    {
        for(int i = off; i < off+len; ++i)
        {
            write((int)(s.charAt(i)));
        }
    }
}
