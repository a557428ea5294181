/*
 * A URI with no scheme or hier part. Both of those steps consume nothing and write nothing, so the
 * whole input string becomes property text, read with GenericPropertyReader and written with
 * GenericPropertyFormatter. A single string value is read and set under
 * GenericPropertyFormatter.VALUE_KEY.
 */
package com.dranetor.celib.uri;

import com.dranetor.celib.exception.LibraryException;
import com.dranetor.celib.properties.GenericPropertyFormatter;
import com.dranetor.celib.properties.GenericPropertyReader;
import com.dranetor.celib.properties.PropertyBagWriter;
import com.dranetor.celib.properties.PropertyStream;

import java.io.IOException;
import java.io.Writer;

public class GenericUri extends AbstractUri {
   public GenericUri() {
   }

   public GenericUri(String rawUri) throws LibraryException {
      super(rawUri);
   }

   /**
    * Goes through getProperties, so the first call parses any raw property text.
    */
   public String getStringProperty() {
      return this.getProperties().getString(GenericPropertyFormatter.VALUE_KEY);
   }

   public void setStringProperty(String s) {
      this.getProperties().setProperty(GenericPropertyFormatter.VALUE_KEY, s);
   }

   protected PropertyBagWriter newPropertyFormatter() {
      return new GenericPropertyFormatter();
   }

   protected PropertyStream newPropertyReader() {
      return new GenericPropertyReader();
   }

   /**
    * Returning the offset unchanged, with no colon check, lets input without a scheme parse;
    * scheme stays null.
    */
   protected int parseScheme(String rawUri, int offset) throws LibraryException {
      return offset;
   }

   protected int parseHierPart(String rawUri, int offset) throws LibraryException {
      return offset;
   }

   protected void writeHierPart(Writer writer, boolean propertiesFollow) throws IOException {
   }

   protected void writeScheme(Writer writer) throws IOException {
   }
}
