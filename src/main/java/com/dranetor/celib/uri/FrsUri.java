package com.dranetor.celib.uri;

import com.dranetor.celib.exception.LibraryException;
import com.dranetor.celib.trace.Logger;
import com.dranetor.celib.trace.LoggerFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class FrsUri extends AbstractUri {
   private static final Logger LOG = LoggerFactory.getLogger("com.dranetor.celib.uri.FrsURL");
   private static final String SCHEME = "frs";
   private String host;
   private String path;

   public FrsUri(String rawUri) throws LibraryException {
      super(rawUri);
   }

   /**
    * Both arguments must be non-null. One trailing slash is stripped from host and a leading slash
    * is ensured on path so writeHierPart can join them directly: host "h/" and path "p" give
    * "//h/p".
    */
   public FrsUri(String host, String path) {
      this.scheme = SCHEME;
      this.hierPart = null;
      if (host.endsWith("/")) {
         this.host = host.substring(0, host.length() - 1);
      } else {
         this.host = host;
      }

      if (!path.startsWith("/")) {
         this.path = "/" + path;
      } else {
         this.path = path;
      }

   }

   public boolean hasHostAndPath() {
      return this.host != null && this.path != null;
   }

   public String getHost() {
      return this.host;
   }

   public String getPath2() {
      return this.path;
   }

   /**
    * Built from host and path on each call, because parseHierPart and the host/path constructor
    * leave the hierPart field null.
    */
   public String getHierPart() {
      StringWriter sw = new StringWriter();

      try {
         this.writeHierPart(sw, false);
      } catch (IOException e) {
         LOG.error("getPath(): this shouldn't happen", e);
      }

      return sw.getBuffer().toString();
   }

   public void setHost(String host) {
      this.host = host;
   }

   public void setPath(String path) {
      this.path = path;
   }

   /**
    * Parses the value as "//host/path" from offset 0 and updates host and path. When parsing
    * throws LibraryException, it is discarded and host and path keep their previous values.
    */
   public void setHierPart(String hierPart) {
      try {
         this.parseHierPart(hierPart, 0);
      } catch (LibraryException e) {
      }

   }

   /**
    * The base method sets scheme from the text before the first colon; this then rejects any
    * scheme other than "frs", compared case-sensitively.
    */
   protected int parseScheme(String rawUri, int offset) throws LibraryException {
      int pos = super.parseScheme(rawUri, offset);
      if (!this.scheme.equals(SCHEME)) {
         throw new UriFormatException.MalformedUriException(rawUri);
      } else {
         return pos;
      }
   }

   protected int parseHierPart(String rawUri, int offset) throws LibraryException {
      if (rawUri.charAt(offset) == '/' && rawUri.charAt(offset + 1) == '/') {
         int iPath = rawUri.indexOf('/', offset + 2);
         if (iPath == -1) {
            throw new UriFormatException.MalformedUriException(rawUri);
         } else {
            this.host = rawUri.substring(offset + 2, iPath);
            this.path = rawUri.substring(iPath);
            this.hierPart = null;
            // Returning the length hands parseRawProperties an empty string.
            return rawUri.length();
         }
      } else {
         throw new UriFormatException.MalformedUriException(rawUri);
      }
   }

   protected void writeHierPart(Writer writer, boolean propertiesFollow) throws IOException {
      // Nothing is written between host and path; the separator comes from the path's leading
      // slash.
      writer.write("//");
      writer.write(this.host);
      writer.write(this.path);
   }
}
