package com.dranetor.celib.digest;

import com.dranetor.celib.exception.GeneralException;

import java.util.Arrays;

/**
 * The class encapsulates the message digest
 */
public class Digest
{
  /**
   * Length of this digest
   */
  private static final int DIGEST_LENGTH = 16;

  /**
   * Hex digit coded in char
   */
  private static final char[] HEX_DIGITS = {
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
  };

  /**
   * the byte array holding the digest
   */
  private byte[] bytes;

  /**
   * Constructs a digest of 128-bit long
   */
  public Digest()
  {
    bytes = new byte[DIGEST_LENGTH];
    for (int i = 0; i < DIGEST_LENGTH; ++i) {
      bytes[i] = 0;
    }
  }

  /**
   * Returns the length of this digest.
   *
   * @return the int representing the length
   */
  public int length()
  {
    return Digest.DIGEST_LENGTH;
  }

  /**
   * Returns the ith  byte of this digest where i is given.
   *
   * @param i the index
   * @return the byte at i-th position
   * @throws GeneralException if there is an out of bound error
   */
  public byte byteAt(int i) throws GeneralException
  {
    try {
      return bytes[i];
    }

    catch (Exception e) {
      throw new GeneralException(
          new String[]{"Digest: out of range access."}, e);
    }
  }

  /**
   * Copies byteCount bytes of src into this digest, starting at startIndex.
   *
   * @param src    source byte]
   * @param startIndex start index
   * @param byteCount number of bytes to copy
   * @throws GeneralException An array out of bound error has occurred
   */
  public void setBytes(byte[] src, int startIndex, int byteCount)
      throws GeneralException
  {
    try {
      for (int i = 0; i < byteCount; ++i) {
        // This reads src from index 0 and writes from startIndex. Bytes copied before an
        // out-of-range index stay written.
        bytes[startIndex + i] = src[i];
      }
    }
    catch (Exception e) {
      throw new GeneralException(
          new String[]{"Digest: out of range access."}, e);
    }
  }

  /**
   * Returns the hex representation of this digest.
   */
  public String toString()
  {
    StringBuffer retval = new StringBuffer();
    for (int i = 0; i < DIGEST_LENGTH; ++i) {
      // Masking with 0xFF undoes sign extension, so the byte 0xFF gives 255, that is msb 15 and
      // lsb 15, written "ff". The output is always 32 lowercase hex characters.
      int msb = (bytes[i] & 0x000000FF) / 16;
      int lsb = (bytes[i] & 0x000000FF) % 16;
      retval.append(HEX_DIGITS[msb]);
      retval.append(HEX_DIGITS[lsb]);
    }
    return retval.toString();
  }

  /**
   * Compares c1 and c2. o1 and o2 must be digest
   * @param c1
   * @param c2
   * @return -1 if d1 < d2, 0 if d1 == d2, 1 if d1 >> d2
   */
  public int compare(Object c1, Object c2) throws GeneralException {
      if (c1 instanceof  Digest && c2 instanceof Digest)
      {
          for(int i = 0; i < Digest.DIGEST_LENGTH; i++) {
              // byteAt returns signed Java bytes, so 0x80 to 0xFF order before 0x00 to 0x7F. The
              // first differing byte from index 0 decides.
              if (((Digest)c1).byteAt(i) < ((Digest)c2).byteAt(i)) {
                  return -1;
              }
              else if ( ((Digest)c1).byteAt(i)  > ((Digest)c2).byteAt(i)) {
                  return 1;
              }
          }
          return 0;
      }
      else {
          // When either argument is not a Digest, the result comes from c1's compareTo. c1 must
          // then be Comparable, or a ClassCastException follows.
          return ((Comparable)c1).compareTo(c2);
      }
  }

    public boolean equals(Object object) {
        try {
             if (!(object instanceof Digest)) {
                 return false;
             } else {
                 return (0 == compare(this, object));
             }
        } catch (Exception e) {
            // Any exception from compare, including a failed byteAt, makes the objects count as
            // unequal instead of propagating.
            return false;
        }
    }

    // Equal digests hold equal bytes, so they hash alike.
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

}//end of class

/* vim: set expandtab tw=87 : */
