/*
 * Exception type for URI text that cannot be parsed; MalformedUriException passes the offending
 * string as the only message argument to LibraryException, with no nested exception.
 */
package com.dranetor.celib.uri;

import com.dranetor.celib.exception.LibraryException;

public class UriFormatException extends LibraryException {
   public UriFormatException(String[] args, Exception nestedExc) {
      super(args, nestedExc);
   }

   public static class MalformedUriException extends UriFormatException {
      public MalformedUriException(String rawUri) {
         super(new String[]{rawUri}, null);
      }
   }
}
