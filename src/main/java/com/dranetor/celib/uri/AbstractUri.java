/*
 * Models a URI as a scheme, a hierarchical part and trailing property text, and parses and
 * rebuilds it. The string constructor runs parseScheme, parseHierPart and parseRawProperties in
 * that order, and each step starts at the offset the previous one returned. Subclasses supply the
 * hier-part steps and may replace the scheme step and the property reader and writer. Property
 * text stays raw until getProperties turns it into a PropertyBag. toString writes the raw text
 * back unless the bag is dirty, in which case the bag is packed again.
 */
package com.dranetor.celib.uri;

import com.dranetor.celib.exception.LibraryException;
import com.dranetor.celib.properties.PropertyBagWriter;
import com.dranetor.celib.properties.PropertyStream;
import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.celib.properties.URLPacker;
import com.dranetor.celib.properties.UrlUnpacker;
import com.dranetor.celib.trace.Logger;
import com.dranetor.celib.trace.LoggerFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public abstract class AbstractUri {
   private static final Logger LOG = LoggerFactory.getLogger("com.dranetor.celib.uri.AbstractURI");
   protected String scheme;
   protected String hierPart;
   /**
    * Property text exactly as it followed the hier part, kept so an unchanged URI prints it back
    * verbatim.
    */
   protected String rawProperties;
   /**
    * Null until getProperties builds it or a constructor or setter supplies it; parseRawProperties
    * resets it to null so it is rebuilt from the new raw text.
    */
   private PropertyBag properties;

   public AbstractUri() {
   }

   public AbstractUri(String rawUri) throws LibraryException {
      this.parse(rawUri);
   }

   public AbstractUri(String scheme, String hierPart, PropertyBag properties) {
      this.scheme = scheme;
      this.hierPart = hierPart;
      this.properties = properties;
   }

   public String getHierPart() {
      return this.hierPart;
   }

   // Properties are parsed lazily from the raw text on first access.
   public PropertyBag getProperties() {
      if (this.properties == null) {
         this.properties = new PropertyBag();
         if (this.rawProperties != null) {
            PropertyStream reader = this.newPropertyReader();
            // The reader is loaded with the raw text before the bag unpacks from it; the
            // subclass's newPropertyReader decides the syntax, such as the ',' separator in
            // OscaIiopUri.
            reader.initialize2(this.rawProperties);
            this.properties.unpack(reader);
         }
      }

      return this.properties;
   }

   public String getScheme() {
      return this.scheme;
   }

   public void setHierPart(String hierPart) {
      this.hierPart = hierPart;
   }

   public void setProperties(PropertyBag properties) {
      this.properties = properties;
      // Clearing the raw text means writeProperties can no longer fall back to the old property
      // string.
      this.rawProperties = null;
   }

   public void setScheme(String scheme) {
      this.scheme = scheme;
   }

   public String toString() {
      StringWriter sw = new StringWriter();

      try {
         StringWriter props = new StringWriter();
         this.writeProperties(props);
         this.writeScheme(sw);
         // The hier part is told whether property text follows so it can write the separator
         // between them.
         this.writeHierPart(sw, props.getBuffer().length() > 0);
         sw.write(props.toString());
      } catch (IOException e) {
         // StringWriter itself does not throw IOException; the catch exists only because the write
         // methods declare it.
         LOG.error("toString(): this should never happen", e);
      }

      return sw.getBuffer().toString();
   }

   protected PropertyBagWriter newPropertyFormatter() {
      return new URLPacker();
   }

   protected PropertyStream newPropertyReader() {
      return new UrlUnpacker();
   }

   protected int parseScheme(String rawUri, int offset) throws LibraryException {
      // The scheme ends at the first colon in the whole string, not the first one after offset.
      int iScheme = rawUri.indexOf(':');
      if (iScheme == -1) {
         throw new UriFormatException.MalformedUriException(rawUri);
      }
      this.scheme = rawUri.substring(offset, iScheme);
      return iScheme + 1;
   }

   protected abstract int parseHierPart(String rawUri, int offset) throws LibraryException;

   /**
    * Everything from offset to the end becomes raw property text, so offset equal to the length
    * yields an empty string; returning the length leaves nothing unparsed.
    */
   protected int parseRawProperties(String rawUri, int offset) throws LibraryException {
      this.rawProperties = rawUri.substring(offset);
      this.properties = null;
      return rawUri.length();
   }

   protected void writeScheme(Writer writer) throws IOException {
      writer.write(this.scheme);
      writer.write(':');
   }

   protected abstract void writeHierPart(Writer writer, boolean propertiesFollow) throws IOException;

   protected void writeProperties(Writer writer) throws IOException {
      // A bag that is not dirty is not packed again; the raw text is echoed instead, keeping its
      // original formatting. When both are null, nothing is written.
      if (this.properties != null && this.properties.isDirty()) {
         this.newPropertyFormatter().write(this.properties, 0, 0, false, writer);
      } else if (this.rawProperties != null) {
         writer.write(this.rawProperties);
      }

   }

   /**
    * Each parse step must return the offset where the next one begins.
    */
   private void parse(String rawUri) throws LibraryException {
      int offset = 0;
      offset = this.parseScheme(rawUri, offset);
      offset = this.parseHierPart(rawUri, offset);
      this.parseRawProperties(rawUri, offset);
   }
}
