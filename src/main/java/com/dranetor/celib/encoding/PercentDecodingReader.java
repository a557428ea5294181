package com.dranetor.celib.encoding;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Decodes percent encoded text.
 *
 * We use the form style encoding version '+' for spaces, and %uXXXX for
 * characters above 0xff.
 *
 */
public class PercentDecodingReader
    extends FilterReader
{
    public PercentDecodingReader(Reader r)
    {
        super(r);
    }


    public int read() throws IOException
    {
        int last = in.read();
        if(last == (int)'+')
        {
            return (int)' ';
        }
        else if(last == (int)'%')
        {
            last = in.read(); // first digit, or the 'u'
            //
            // %uXXXX carries four hex digits, %XX two
            //
            final int MAX_DIGITS = 3;
            // width is the index of the top hex digit, matching the writer: 1 reads two digits and
            // MAX_DIGITS (3) reads four after 'u'.
            int width = 1;
            if(last == (int)'u')
            {
                last = in.read();
                width = MAX_DIGITS;
            }
            int number = 0;

            //
            // combine the hex digits, four bits at a time
            //
            int tdigit;
            for(int k = width; k >= 0; --k)
            {
                // Maps '0'-'9' to 0-9 and 'A'-'F' to 10-15; e.g. "%4A" gives 0x4A. Only upper-case
                // hex maps this way, as the writer emits.
                tdigit = last - 48;

                if(tdigit > 9)
                {
                    tdigit -=7;
                }
                number |= (tdigit << (k*4));

                if(k > 0)
                {
                    last = in.read();
                }
            }
            // Returns a whole decoded character, so one read() may consume up to six input
            // characters.
            return number;

        }
        else
        {
            return last;
        }
    }



    public int read(char [] b, int off, int len)
        throws IOException
    {
        int jj = 0;
        int i;
        for(i = 0 ; i < len; ++i)
        {
            final char tch = (char)read();
            // End of stream (-1) cast to char equals (char)-1, which is also how the input char
            // U+FFFF arrives, so that char ends the read too.
            if(tch==(char)-1)
            {
                if(jj == 0)
                    return -1;
                else
                    return jj;
            }
            else
            {
                b[off + i] = tch;
            }
            ++jj;
        }
        // Returns len when the buffer filled completely before end of stream.
        return i;
    }
}
