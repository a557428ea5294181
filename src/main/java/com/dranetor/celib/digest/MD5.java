package com.dranetor.celib.digest;

import com.dranetor.celib.exception.GeneralException;
import com.dranetor.celib.trace.Logger;
import com.dranetor.celib.trace.LoggerFactory;

/**
 * Implementation of the MD5 message digest as described in RFC1321.
 */
public class MD5
{
  /**
   * Trace logger instance.
   */
  private static final Logger logger = LoggerFactory.getLogger(MD5.class.getName());

  /**
   * Fixed number of bits per byte.
   */

  private static final int BITS_PER_BYTE = 8;

  /**
   * Initial value of the A reg as per RFC1321
   */
  private static final long initA = toUnsigned(0x67452301L);

  /**
   * Initial value of the B reg as per RFC1321
   */
  private static final long initB = toUnsigned(0xefcdab89L);

  /**
   * Initial value of the C reg as per RFC1321
   */
  private static final long initC = toUnsigned(0x98badcfeL);

  /**
   * Initial value of the D reg as per RFC1321
   */
  private static final long initD = toUnsigned(0x10325476L);

  /**
   * Constants used in every round of transformation as defined in RFC1321
   */
  private static final long[] roundConstants = new long[]{
    toUnsigned(0xd76aa478L), toUnsigned(0xe8c7b756L), toUnsigned(0x242070dbL), toUnsigned(0xc1bdceeeL), toUnsigned(0xf57c0fafL), toUnsigned(0x4787c62aL), toUnsigned(0xa8304613L), toUnsigned(0xfd469501L),
    toUnsigned(0x698098d8L), toUnsigned(0x8b44f7afL), toUnsigned(0xffff5bb1L), toUnsigned(0x895cd7beL), toUnsigned(0x6b901122L), toUnsigned(0xfd987193L), toUnsigned(0xa679438eL), toUnsigned(0x49b40821L),
    toUnsigned(0xf61e2562L), toUnsigned(0xc040b340L), toUnsigned(0x265e5a51L), toUnsigned(0xe9b6c7aaL), toUnsigned(0xd62f105dL), toUnsigned(0x02441453L), toUnsigned(0xd8a1e681L), toUnsigned(0xe7d3fbc8L),
    toUnsigned(0x21e1cde6L), toUnsigned(0xc33707d6L), toUnsigned(0xf4d50d87L), toUnsigned(0x455a14edL), toUnsigned(0xa9e3e905L), toUnsigned(0xfcefa3f8L), toUnsigned(0x676f02d9L), toUnsigned(0x8d2a4c8aL),
    toUnsigned(0xfffa3942L), toUnsigned(0x8771f681L), toUnsigned(0x6d9d6122L), toUnsigned(0xfde5380cL), toUnsigned(0xa4beea44L), toUnsigned(0x4bdecfa9L), toUnsigned(0xf6bb4b60L), toUnsigned(0xbebfbc70L),
    toUnsigned(0x289b7ec6L), toUnsigned(0xeaa127faL), toUnsigned(0xd4ef3085L), toUnsigned(0x04881d05L), toUnsigned(0xd9d4d039L), toUnsigned(0xe6db99e5L), toUnsigned(0x1fa27cf8L), toUnsigned(0xc4ac5665L),
    toUnsigned(0xf4292244L), toUnsigned(0x432aff97L), toUnsigned(0xab9423a7L), toUnsigned(0xfc93a039L), toUnsigned(0x655b59c3L), toUnsigned(0x8f0ccc92L), toUnsigned(0xffeff47dL), toUnsigned(0x85845dd1L),
    toUnsigned(0x6fa87e4fL), toUnsigned(0xfe2ce6e0L), toUnsigned(0xa3014314L), toUnsigned(0x4e0811a1L), toUnsigned(0xf7537e82L), toUnsigned(0xbd3af235L), toUnsigned(0x2ad7d2bbL), toUnsigned(0xeb86d391L)
  };

  /**
   * Padding sequence for the last block(if needed)
   */
  private static final byte[] padding = new byte[]{
    (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
  };

  /**
   * This a an implementation signature of RFC1321
   *
   * @param msg  the bytes to hash
   * @param nBytes The number of bytes to hash
   * @return the digest
   * @throws GeneralException if there is an out-of-bound error
   */
  public static Digest digest2(byte[] msg, int nBytes) throws GeneralException{
    // verify the parameters
    int msgLength = msg.length;
    // Block offsets below are measured back from msg.length, so nBytes has to equal the array
    // length for the right bytes to be read.
    logger.assertTrue(nBytes == msgLength, "digest(): nBytes should equal to AIX_WebLogic_VM_Workaround_int");

    // This counts down by 64 per block. The spill branch resets it to 64 so that one extra pass
    // writes the length block.
    int bytesProcessed = nBytes; // number of message bytes still to be processed
    // For nBytes = 3 this is 24, written into the final block as a 64-bit little-endian count.
    long msgLengthInBits = (long) bytesProcessed * BITS_PER_BYTE; // message size in bits
    long msgPrePadded; // a place holder
    int paddingIndex = 0; // next byte of the padding sequence to be used

    // initialize four registers
    long a = initA;
    long b = initB;
    long c = initC;
    long d = initD;

    // loop until necessary bits are processed
    while (bytesProcessed >= 0) {
      long[] matrix = new long[16]; // 16 * 32 = 512

      // Loop and get 64 bytes
      byte[] block = new byte[64];

      int bufferIndex = 0;
      int nToCopy;

      if (bytesProcessed < 64) {
        // The last block needs 8 free bytes for the 64-bit length, so a remainder of 0 to 55 bytes
        // finishes here. For nBytes = 3 the block is 3 message bytes, 0x80, 52 zero bytes, and
        // then 24 (the bit length) as 8 little-endian bytes.
        if (bytesProcessed < 56) { // this would be the last block to process which will have to be padded

          nToCopy = bytesProcessed;
          // The source offset msg.length - bytesProcessed is the next unread byte only while
          // nBytes equals msg.length. With a remainder of 0 this copies nothing.
          bufferIndex = copyBytes(block, msg, bufferIndex, msg.length - bytesProcessed, nToCopy);

          // pad with "1000...000"
          nToCopy = 64 - bytesProcessed - 8; // - 8 so room is left for bit counter
          // paddingIndex is 0 for a single final block, or 1 to 8 after a spill block. So the
          // marker is written exactly once, and the read stops at most at 8 + 56 = 64, inside the
          // padding table.
          bufferIndex = copyBytes(block, padding, bufferIndex, paddingIndex, nToCopy);

          // append original message length
          nToCopy = 4;
          msgPrePadded = msgLengthInBits & 0xFFFFFFFF;
          // The low 32 bits of the bit count go first and the high 32 bits follow, forming a
          // little-endian 64-bit length. toLittleEndianBytes keeps only the low 32 bits, so each
          // half is shifted into place before the call.
          bufferIndex = copyBytes(block, toLittleEndianBytes(msgPrePadded), bufferIndex, 0, nToCopy);

          // the second half word holds the high 32 bits of the count
          msgPrePadded = msgLengthInBits >>> 32 & 0xFFFFFFFF;
          copyBytes(block, toLittleEndianBytes(msgPrePadded), bufferIndex, 0, nToCopy);
        }
        else { // no room left for the bit counter: pad this block, the counter follows in a new block

          nToCopy = bytesProcessed;
          bufferIndex = copyBytes(block, msg, bufferIndex, msg.length - bytesProcessed, nToCopy);

          // pad with "1000...000"
          nToCopy = 64 - bytesProcessed;
          // The 0x80 marker lands right after the last message byte. Here 64 - bytesProcessed is 1
          // to 8.
          copyBytes(block, padding, bufferIndex, paddingIndex, nToCopy);

          // the next block continues the padding where this one stopped
          paddingIndex += nToCopy;

          // Forcing 64 makes the decrement below leave 0, so one more pass builds a block of zero
          // padding plus the length. For nBytes = 60 the first block ends 0x80, 0, 0, 0 and the
          // second holds 56 zeros and the value 480.
          bytesProcessed = 64;
        }
      }
      else { // there are still 512 bit more message to be processed
        copyBytes(block, msg, bufferIndex, msg.length - bytesProcessed, 64);
      }
      // The loop runs while bytesProcessed >= 0, so an exact multiple of 64 still gets a final
      // padding block, and so does an empty message. The pass that writes the length always drives
      // the count negative and ends the loop.
      bytesProcessed -= 64;

      /** Now get 16 words for the matrix from the 512 bit block**/
      bytesToWords(block, matrix);

      /** process each 16 word (512bit) block **/

      /* Save A as AA, B as BB, C as CC, and D as DD */
      long preA = a;
      long preB = b;
      long preC = c;
      long preD = d;

      /*************** Round 1 ******************************************/
      //  [abcd k s i]    a = b + ((a + F(b,c,d) + X[k] + T[i]) <<< s).
      //  [ABCD  0  7  1]  [DABC  1 12  2]  [CDAB  2 17  3]  [BCDA  3 22  4]
      //  [ABCD  4  7  5]  [DABC  5 12  6]  [CDAB  6 17  7]  [BCDA  7 22  8]
      //  [ABCD  8  7  9]  [DABC  9 12 10]  [CDAB 10 17 11]  [BCDA 11 22 12]
      //  [ABCD 12  7 13]  [DABC 13 12 14]  [CDAB 14 17 15]  [BCDA 15 22 16]

      a = transformF(a, b, c, d, matrix[0], 7, roundConstants[0]);
      // Each call reads registers written by the calls before it. So the call order and the
      // rotating argument order (abcd, dabc, cdab, bcda) must follow the table exactly; reordering
      // changes the digest.
      d = transformF(d, a, b, c, matrix[1], 12, roundConstants[1]);
      c = transformF(c, d, a, b, matrix[2], 17, roundConstants[2]);
      b = transformF(b, c, d, a, matrix[3], 22, roundConstants[3]);

      a = transformF(a, b, c, d, matrix[4], 7, roundConstants[4]);
      d = transformF(d, a, b, c, matrix[5], 12, roundConstants[5]);
      c = transformF(c, d, a, b, matrix[6], 17, roundConstants[6]);
      b = transformF(b, c, d, a, matrix[7], 22, roundConstants[7]);

      a = transformF(a, b, c, d, matrix[8], 7, roundConstants[8]);
      d = transformF(d, a, b, c, matrix[9], 12, roundConstants[9]);
      c = transformF(c, d, a, b, matrix[10], 17, roundConstants[10]);
      b = transformF(b, c, d, a, matrix[11], 22, roundConstants[11]);

      a = transformF(a, b, c, d, matrix[12], 7, roundConstants[12]);
      d = transformF(d, a, b, c, matrix[13], 12, roundConstants[13]);
      c = transformF(c, d, a, b, matrix[14], 17, roundConstants[14]);
      b = transformF(b, c, d, a, matrix[15], 22, roundConstants[15]);

      checkHighBit(a);
      checkHighBit(b);
      checkHighBit(c);
      checkHighBit(d);

      /*************** Round 2 ********************************************/
      //  [abcd k s i]    a = b + ((a + G(b,c,d) + X[k] + T[i]) <<< s).
      //  [ABCD  1  5 17]  [DABC  6  9 18]  [CDAB 11 14 19]  [BCDA  0 20 20]
      //  [ABCD  5  5 21]  [DABC 10  9 22]  [CDAB 15 14 23]  [BCDA  4 20 24]
      //  [ABCD  9  5 25]  [DABC 14  9 26]  [CDAB  3 14 27]  [BCDA  8 20 28]
      //  [ABCD 13  5 29]  [DABC  2  9 30]  [CDAB  7 14 31]  [BCDA 12 20 32]

      a = transformG(a, b, c, d, matrix[1], 5, roundConstants[16]);
      d = transformG(d, a, b, c, matrix[6], 9, roundConstants[17]);
      c = transformG(c, d, a, b, matrix[11], 14, roundConstants[18]);
      b = transformG(b, c, d, a, matrix[0], 20, roundConstants[19]);

      a = transformG(a, b, c, d, matrix[5], 5, roundConstants[20]);
      d = transformG(d, a, b, c, matrix[10], 9, roundConstants[21]);
      c = transformG(c, d, a, b, matrix[15], 14, roundConstants[22]);
      b = transformG(b, c, d, a, matrix[4], 20, roundConstants[23]);

      a = transformG(a, b, c, d, matrix[9], 5, roundConstants[24]);
      d = transformG(d, a, b, c, matrix[14], 9, roundConstants[25]);
      c = transformG(c, d, a, b, matrix[3], 14, roundConstants[26]);
      b = transformG(b, c, d, a, matrix[8], 20, roundConstants[27]);

      a = transformG(a, b, c, d, matrix[13], 5, roundConstants[28]);
      d = transformG(d, a, b, c, matrix[2], 9, roundConstants[29]);
      c = transformG(c, d, a, b, matrix[7], 14, roundConstants[30]);
      b = transformG(b, c, d, a, matrix[12], 20, roundConstants[31]);

      checkHighBit(a);
      checkHighBit(b);
      checkHighBit(c);
      checkHighBit(d);

      /*************** Round 3 ********************************************/
      //  [abcd k s i]    a = b + ((a + H(b,c,d) + X[k] + T[i]) <<< s).
      //  [ABCD  5  4 33]  [DABC  8 11 34]  [CDAB 11 16 35]  [BCDA 14 23 36]
      //  [ABCD  1  4 37]  [DABC  4 11 38]  [CDAB  7 16 39]  [BCDA 10 23 40]
      //  [ABCD 13  4 41]  [DABC  0 11 42]  [CDAB  3 16 43]  [BCDA  6 23 44]
      //  [ABCD  9  4 45]  [DABC 12 11 46]  [CDAB 15 16 47]  [BCDA  2 23 48]

      a = transformH(a, b, c, d, matrix[5], 4, roundConstants[32]);
      d = transformH(d, a, b, c, matrix[8], 11, roundConstants[33]);
      c = transformH(c, d, a, b, matrix[11], 16, roundConstants[34]);
      b = transformH(b, c, d, a, matrix[14], 23, roundConstants[35]);

      a = transformH(a, b, c, d, matrix[1], 4, roundConstants[36]);
      d = transformH(d, a, b, c, matrix[4], 11, roundConstants[37]);
      c = transformH(c, d, a, b, matrix[7], 16, roundConstants[38]);
      b = transformH(b, c, d, a, matrix[10], 23, roundConstants[39]);

      a = transformH(a, b, c, d, matrix[13], 4, roundConstants[40]);
      d = transformH(d, a, b, c, matrix[0], 11, roundConstants[41]);
      c = transformH(c, d, a, b, matrix[3], 16, roundConstants[42]);
      b = transformH(b, c, d, a, matrix[6], 23, roundConstants[43]);

      a = transformH(a, b, c, d, matrix[9], 4, roundConstants[44]);
      d = transformH(d, a, b, c, matrix[12], 11, roundConstants[45]);
      c = transformH(c, d, a, b, matrix[15], 16, roundConstants[46]);
      b = transformH(b, c, d, a, matrix[2], 23, roundConstants[47]);

      checkHighBit(a);
      checkHighBit(b);
      checkHighBit(c);
      checkHighBit(d);

      /*************** Round 4 ********************************************/
      //  [abcd k s i]    a = b + ((a + I(b,c,d) + X[k] + T[i]) <<< s).
      //  [ABCD  0  6 49]  [DABC  7 10 50]  [CDAB 14 15 51]  [BCDA  5 21 52]
      //  [ABCD 12  6 53]  [DABC  3 10 54]  [CDAB 10 15 55]  [BCDA  1 21 56]
      //  [ABCD  8  6 57]  [DABC 15 10 58]  [CDAB  6 15 59]  [BCDA 13 21 60]
      //  [ABCD  4  6 61]  [DABC 11 10 62]  [CDAB  2 15 63]  [BCDA  9 21 64]

      a = transformI(a, b, c, d, matrix[0], 6, roundConstants[48]);
      d = transformI(d, a, b, c, matrix[7], 10, roundConstants[49]);
      c = transformI(c, d, a, b, matrix[14], 15, roundConstants[50]);
      b = transformI(b, c, d, a, matrix[5], 21, roundConstants[51]);

      a = transformI(a, b, c, d, matrix[12], 6, roundConstants[52]);
      d = transformI(d, a, b, c, matrix[3], 10, roundConstants[53]);
      c = transformI(c, d, a, b, matrix[10], 15, roundConstants[54]);
      b = transformI(b, c, d, a, matrix[1], 21, roundConstants[55]);

      a = transformI(a, b, c, d, matrix[8], 6, roundConstants[56]);
      d = transformI(d, a, b, c, matrix[15], 10, roundConstants[57]);
      c = transformI(c, d, a, b, matrix[6], 15, roundConstants[58]);
      b = transformI(b, c, d, a, matrix[13], 21, roundConstants[59]);

      a = transformI(a, b, c, d, matrix[4], 6, roundConstants[60]);
      d = transformI(d, a, b, c, matrix[11], 10, roundConstants[61]);
      c = transformI(c, d, a, b, matrix[2], 15, roundConstants[62]);
      b = transformI(b, c, d, a, matrix[9], 21, roundConstants[63]);

      checkHighBit(a);
      checkHighBit(b);
      checkHighBit(c);
      checkHighBit(d);

      // now add AA to A
      a = addUnsigned(a, preA);
      // now add BB to B
      b = addUnsigned(b, preB);
      // now add CC to C
      c = addUnsigned(c, preC);
      // now add DD to D
      d = addUnsigned(d, preD);

      checkHighBit(a);
      checkHighBit(b);
      checkHighBit(c);
      checkHighBit(d);
    }// while

    // done

    checkHighBit(a);
    checkHighBit(b);
    checkHighBit(c);
    checkHighBit(d);

    Digest retval = new Digest();

    // The digest is a, b, c, d, each written least significant byte first, filling bytes 0 to 15.
    // For a = 0x67452301, bytes 0 to 3 are 01 23 45 67.
    byte[] aSpecial = toLittleEndianBytes(a);
    retval.setBytes(aSpecial, 0, aSpecial.length);
    byte[] bSpecial = toLittleEndianBytes(b);
    retval.setBytes(bSpecial, 4, bSpecial.length);
    byte[] cSpecial = toLittleEndianBytes(c);
    retval.setBytes(cSpecial, 8, cSpecial.length);
    byte[] dSpecial = toLittleEndianBytes(d);
    retval.setBytes(dSpecial, 12, dSpecial.length);

    return retval;
  }

  /******************************* static methods ***************************************/

  /**
   * Probes whether a long is negative; the result is not used.
   *
   * @param value
   */
  private static void checkHighBit(long value) {
    if (value < 0) {
      boolean cond = true;
    }
    else {
      boolean cond = false;
    }
  }

  /**
   * This method is a safe version of System.arraycopy() and it copies nCount bytes from src to dest.
   *
   * @param dest   destiantion array
   * @param src    source array
   * @param iDest  start index of dest array
   * @param iSrc   start index of src array
   * @param nCount number of bytes to copy
   * @return index of the next available position of dest array - basically, iDest + nCount
   * @throws GeneralException An array out of bound error has occurred
   */
  private static int copyBytes(byte[] dest, byte[] src, int iDest, int iSrc, int nCount)
          throws GeneralException {
    try {
      for (int i = 0; i < nCount; ++i) {
        // On an out-of-range index, the bytes copied before it stay in dest when the
        // GeneralException is thrown.
        dest[iDest + i] = src[iSrc + i];
      }
      // The returned index lets callers chain several copies into the same block.
      return iDest + nCount;
    }
    catch (Exception e) {
      throw new GeneralException(
              new String[]{"MD5::CopyBuffer: out of range access."}, e);
    }
  }

  /**
   * Method F as per RFC1321
   *
   * @param x
   * @param y
   * @param z
   * @return (x and y) or (not x and z)
   */
  private static long funcF(long x, long y, long z) {
    // ~x on a long also sets bits 32 to 63, so it is masked with toUnsigned first. This keeps the
    // result in [0, 2^32).
    return wrap32(wrap32(x & y) | wrap32(toUnsigned(~x) & z));
  }

  /**
   * Method G as per RFC1321
   *
   * @param x
   * @param y
   * @param z
   * @return (x and z) or (y and not z)
   */
  private static long funcG(long x, long y, long z) {
    // ~z is masked for the same reason as in funcF. Without the mask, high ones would leak into
    // the OR.
    return wrap32(wrap32(x & z) | wrap32(y & toUnsigned(~z)));
  }

  /**
   * Method H as per RFC1321
   *
   * @param x
   * @param y
   * @param z
   * @return x xor y xor z
   */
  private static long funcH(long x, long y, long z) {
    return wrap32(x ^ (wrap32(y ^ z)));
  }

  /**
   * Method I as per RFC1321
   *
   * @param x
   * @param y
   * @param z
   * @return y xor (x or not z)
   */
  private static long funcI(long x, long y, long z) {
    // ~z is masked so the OR cannot carry ones into bits 32 to 63 before the XOR.
    return wrap32(y ^ (wrap32(x | toUnsigned(~z))));
  }

  /**
   * This is a round transformation that call method F. The semantic of the round transformation is:
   * <p/>
   * a = b + ((a + F(b,c,d) + x + t) <<< s)
   *
   * @param a
   * @param b
   * @param c
   * @param d
   * @param x
   * @param s
   * @param t
   * @return New value of a:  b + ((a + F(b,c,d) + x + t) <<< s)
   */
  private static long transformF(long a, long b, long c, long d, long x, long s, long t) {
    // The sum is wrapped to 32 bits before the rotate, so the bits rotated in come from the 32-bit
    // word; the final add wraps again.
    return addUnsigned(b, rotateLeft(addUnsigned(a, addThree(funcF(b, c, d), x, t)), s));
  }

  /**
   * This is a round transformation that call method G. The semantic of the round transformation is:
   * <p/>
   * a = b + ((a + G(b,c,d) + x + t) <<< s)
   *
   * @param a
   * @param b
   * @param c
   * @param d
   * @param x
   * @param s
   * @param t
   * @return New value of a:  b + ((a + G(b,c,d) + x + t) <<< s)
   */
  private static long transformG(long a, long b, long c, long d, long x, long s, long t) {
    return addUnsigned(b, rotateLeft(addUnsigned(a, addThree(funcG(b, c, d), x, t)), s));
  }

  /**
   * This is a round transformation that call method H. The semantic of the round transformation is:
   * <p/>
   * a = b + ((a + H(b,c,d) + x + t) <<< s)
   *
   * @param a
   * @param b
   * @param c
   * @param d
   * @param x
   * @param s
   * @param t
   * @return New value of a:  b + ((a + H(b,c,d) + x + t) <<< s)
   */
  private static long transformH(long a, long b, long c, long d, long x, long s, long t) {
    return addUnsigned(b, rotateLeft(addUnsigned(a, addThree(funcH(b, c, d), x, t)), s));
  }

  /**
   * This is a round transformation that call method I. The semantic of the round transformation is:
   * <p/>
   * a = b + ((a + I(b,c,d) + x + t) <<< s)
   *
   * @param a
   * @param b
   * @param c
   * @param d
   * @param x
   * @param s
   * @param t
   * @return New value of a:  b + ((a + I(b,c,d) + x + t) <<< s)
   */
  private static long transformI(long a, long b, long c, long d, long x, long s, long t) {
    return addUnsigned(b, rotateLeft(addUnsigned(a, addThree(funcI(b, c, d), x, t)), s));
  }

  /**
   * This method rotates the 32-bit word x to the left by n bits.
   *
   * @param x The word to left-rotation
   * @param n number of bits to be left-rotated
   * @return x left-rortated left by n bits
   */
  private static long rotateLeft(long x, long n) {
    // This is valid only for x in [0, 2^32) and n in 1..31. toUnsigned drops the bits shifted past
    // bit 31, and x >>> (32 - n) brings them back in at the bottom. For x = 0x80000001 and n = 1
    // the result is 0x00000003.
    return wrap32(toUnsigned(x << (int) n) | (x >>> (int) (32 - n)));
  }

  /**
   * This method returns the little endian byte format of a word.
   *
   * @param x
   * @return little endian byte format of a word x
   */
  private static byte[] toLittleEndianBytes(long x) {
    byte[] retval = new byte[4];

    // Only the low 32 bits of x are written; higher bits are dropped.
    retval[0] = (byte) (x & 0xFF);
    retval[1] = (byte) ((x >>> 8) & 0xFF);
    retval[2] = (byte) ((x >>> 16) & 0xFF);
    retval[3] = (byte) ((x >>> 24) & 0xFF);

    return retval;
  }

  /**
   * Compute a 32bit integer from a 4 byte array
   *
   * @param bytes
   * @return the 32-bit word
   * @throws GeneralException array out of bound error has occured
   */
  private static long bytesToWord(byte[] bytes)
          throws GeneralException {
    try {
      // Each byte is masked with 0xFF because Java bytes are signed. For example, {0x01, 0x02,
      // 0x03, 0x04} gives 0x04030201.
      return ((long) bytes[0] & 0xFF) |
              (((long) bytes[1] & 0xFF) << 8) |
              (((long) bytes[2] & 0xFF) << 16) |
              (((long) bytes[3] & 0xFF) << 24);
    }
    catch (Exception e) {
      throw new GeneralException(
              new String[]{"MD5::FourBytesToInt: out of range access."}, e);
    }
  }

  /**
   * Given a 512 bit byte array, return the matrix whose each element is a 32bit word in the byte array in little-endian fomart.
   *
   * @param block  the source bytes
   * @param matrix the destination array
   * @throws GeneralException array out of bound error has occured
   */
  private static void bytesToWords(byte[] block, long[] matrix)
          throws GeneralException {
    byte[] fourbytes;

    try {
      fourbytes = new byte[4];
      for (int i = 0; i < 16; ++i) // 512 bit -> 16 32-bit block
      {
        // Word i comes from block bytes 4i to 4i+3. For example, matrix[1] is built from bytes 4
        // to 7 in little-endian order.
        copyBytes(fourbytes, block, 0, i * 4, 4);
        matrix[i] = bytesToWord(fourbytes);
      }
    }

    catch (Exception e) {
      throw new GeneralException(
              new String[]{"MD5::BytesToInt: out of range access."}, e);
    }
  }

  /**
   * Add up two 32-bit numbers and return its mod 2^32
   *
   * @param x the first number (as a long)
   * @param y the second number
   * @return x + y mod 2^32
   */
  private static long addUnsigned(long x, long y) {
    // With both inputs below 2^32 the sum stays below 2^33, and one wrap returns it to range.
    return wrap32(x + y);
  }

  /**
   * Add up three 32-bit numbers and return its mod 2^32
   *
   * @param x the first number (as a long)
   * @param y the second number
   * @param z the third number
   * @return x + y + z mod 2^32
   */
  private static long addThree(long x, long y, long z) {
    return addUnsigned(addUnsigned(x, y), z);
  }

  /**
   * Given a long number x, return its low 32 bits as a non-negative number.
   *
   * @param x the long number
   * @return the low 32 bits of x
   */
  private static long toUnsigned(long x) {
    return x & 0x00000000FFFFFFFFL;
  }

  /**
   * given a long number x, return x % (2^32)
   *
   * @param x the numeber to wrap
   */

  private static long wrap32(long x) {
    // For a non-negative x this remainder equals masking the low 32 bits. For example, 0xFFFFFFFF
    // + 2 gives 1.
    return x % (0xFFFFFFFFL + 1);
  }

}// end of class
