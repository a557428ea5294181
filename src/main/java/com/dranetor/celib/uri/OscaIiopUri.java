/*
 * Handles URIs with the two-part scheme "osca:iiop", which the base scheme parser cannot take
 * because it stops at the first colon. The hier part is "//" plus the text up to the first ';',
 * stored as a string. The rest is property text, read and written with ',' as the separator. On
 * output, ';' is written between the hier part and the properties only when property text is
 * non-empty.
 */
package com.dranetor.celib.uri;

import com.dranetor.celib.exception.LibraryException;
import com.dranetor.celib.properties.PropertyBagWriter;
import com.dranetor.celib.properties.PropertyStream;
import com.dranetor.celib.properties.URLPacker;
import com.dranetor.celib.properties.UrlUnpacker;

import java.io.IOException;
import java.io.Writer;

public class OscaIiopUri extends AbstractUri {
   private static final String SCHEME = "osca:iiop";

   public OscaIiopUri(String rawUri) throws LibraryException {
      super(rawUri);
   }

   /**
    * getProperties creates an empty bag here because rawProperties is null, and port and objectKey
    * are added to it.
    */
   public OscaIiopUri(String host, Integer port, String objectKey) {
      this.scheme = SCHEME;
      this.hierPart = "//" + host;
      this.getProperties().addItem(port, objectKey, 0);
   }

   protected PropertyBagWriter newPropertyFormatter() {
      return new URLPacker(',');
   }

   protected PropertyStream newPropertyReader() {
      return new UrlUnpacker(',');
   }

   protected int parseScheme(String rawUri, int offset) throws LibraryException {
      if (rawUri.regionMatches(offset, SCHEME, 0, SCHEME.length()) && rawUri.charAt(offset + SCHEME.length()) == ':') {
         this.scheme = SCHEME;
         return offset + SCHEME.length() + 1;
      } else {
         throw new UriFormatException.MalformedUriException(rawUri);
      }
   }

   protected int parseHierPart(String rawUri, int offset) throws LibraryException {
      if (rawUri.charAt(offset) == '/' && rawUri.charAt(offset + 1) == '/') {
         // ';' splits the hier part from the properties. When it is absent, the returned offset
         // is length.
         int iProp = rawUri.indexOf(';', offset + 2);
         if (iProp == -1) {
            iProp = rawUri.length();
         }

         // The stored hier part keeps its leading "//", which writeHierPart writes back unchanged.
         this.hierPart = rawUri.substring(offset, iProp);
         return Math.min(iProp + 1, rawUri.length());
      } else {
         throw new UriFormatException.MalformedUriException(rawUri);
      }
   }

   protected void writeHierPart(Writer writer, boolean propertiesFollow) throws IOException {
      writer.write(this.hierPart);
      if (propertiesFollow) {
         writer.write(';');
      }

   }
}
