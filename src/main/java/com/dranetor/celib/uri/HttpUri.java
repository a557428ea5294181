/*
 * Parses and writes http URIs: the scheme must be exactly "http", the hier part runs from "//" up
 * to the first '?', and the rest is left to the base class as raw properties.
 */
package com.dranetor.celib.uri;

import com.dranetor.celib.exception.LibraryException;

import java.io.IOException;
import java.io.Writer;

public class HttpUri extends AbstractUri {
   public HttpUri(String rawUri) throws LibraryException {
      super(rawUri);
   }

   protected int parseScheme(String rawUri, int offset) throws LibraryException {
      int pos = super.parseScheme(rawUri, offset);
      if (!this.scheme.equals("http")) {
         throw new UriFormatException.MalformedUriException(rawUri);
      } else {
         return pos;
      }
   }

   protected int parseHierPart(String rawUri, int offset) throws LibraryException {
      if (rawUri.startsWith("//", offset)) {
         // The query after '?' becomes the raw property text, and the '?' itself is skipped.
         int iQuery = rawUri.indexOf('?', offset + 2);
         int iProp;
         // Without a '?', both offsets equal the length, so the raw properties become an empty
         // string.
         if (iQuery == -1) {
            iQuery = rawUri.length();
            iProp = iQuery;
         } else {
            iProp = iQuery + 1;
         }

         this.hierPart = rawUri.substring(offset, iQuery);
         return iProp;
      } else {
         throw new UriFormatException.MalformedUriException(rawUri);
      }
   }

   protected void writeHierPart(Writer writer, boolean propertiesFollow) throws IOException {
      writer.write(this.hierPart);
      if (propertiesFollow) {
         // Writes the '?' back only when properties will follow.
         writer.write('?');
      }

   }
}
