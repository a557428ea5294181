/*
 * Parses an argument array once, in the constructor, into a name-to-value map that every getter
 * reads; each name is stored without its leading dash.
 */
package com.dranetor.celib.config;

import java.util.HashMap;
import java.util.Map;

public class OptionParser {
   private String[] args;
   private Map options;
   public static final char OPTION_PREFIX = '-';

   public OptionParser(String[] args) {
      this.args = args;
      this.parse();
   }

   public Map getOptions() {
      return this.options;
   }

   public String getOption(String name) {
      return (String)this.options.get(name);
   }

   public String getOptionOrDefault(String name, String defaultValue) {
      String value = this.getOption(name);
      return value != null ? value : defaultValue;
   }

   /**
    * Integer.parseInt throws NumberFormatException when the value is present but not numeric.
    */
   public int getIntOption(String name, int defaultValue) {
      String value = (String)this.options.get(name);
      return value != null ? Integer.parseInt(value) : defaultValue;
   }

   /**
    * A bare flag such as -verbose has a null value but is still a key, so it reads as true; a name
    * that is absent yields defaultValue.
    */
   public boolean getBooleanOption(String name, boolean defaultValue) {
      String value = (String)this.options.get(name);
      if (value != null) {
         return Boolean.valueOf(value);
      } else {
         return this.options.keySet().contains(name) ? true : defaultValue;
      }
   }

   // Options without a value are stored with a null value.
   private void parse() {
      this.options = new HashMap();
      boolean expectingName = true;
      String name = null;

      // Traced on {-v, -out, x}: -v becomes the pending name, then -out finds a name pending, so v
      // is stored with null; x pairs with out and clears it. A non-dash argument with no pending
      // name, such as y in {-out, x, y}, throws IllegalArgumentException.
      for(int i = 0; i < this.args.length; ++i) {
         String arg = this.args[i];
         if (arg.startsWith("-")) {
            if (expectingName) {
               name = arg.substring(1);
               expectingName = false;
            } else {
               if (name == null) {
                  throw new IllegalArgumentException(arg);
               }

               this.options.put(name, null);
               name = arg.substring(1);
               expectingName = false;
            }
         } else {
            if (expectingName) {
               throw new IllegalArgumentException(arg);
            }

            this.options.put(name, arg);
            expectingName = true;
            name = null;
         }
      }

      // Stores a trailing name that never received a value.
      if (name != null) {
         this.options.put(name, null);
      }

   }
}
