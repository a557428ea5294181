/*
 * Collects a command and an ordered list of dash-prefixed options, then renders them either as one
 * quoted string or as an argument array. Names and values sit in two parallel lists that addOption
 * fills together, so index i of one list pairs with index i of the other. format and toArray walk
 * both lists in insertion order, and clear empties both along with the command.
 */
package com.dranetor.celib.config;

import com.dranetor.celib.trace.Logger;
import com.dranetor.celib.trace.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class CommandLineBuilder {
   private static final Logger log = LoggerFactory.getLogger("com.dranetor.celib.commandline");
   private List names = new ArrayList();
   private List values = new ArrayList();
   private String command;

   public CommandLineBuilder() {
   }

   public CommandLineBuilder(String command) {
      this();
      this.command = command;
   }

   public void setCommand(String command) {
      this.command = command;
   }

   public String getCommand() {
      return this.command;
   }

   public void addOption(String name, String value) {
      log.assertNotNull(name, "name");
      this.names.add(name);
      this.values.add(value);
   }

   /**
    * Duplicate names are allowed, and lookup returns the value of the first one added; the result
    * is null when the name is absent or when its value is null.
    */
   public String getOption(String name) {
      log.assertNotNull(name, "name");
      int index = this.names.indexOf(name);
      return index != -1 ? (String)this.values.get(index) : null;
   }

   /**
    * Each token is followed by a space, so non-empty output ends with a trailing space. A null
    * value emits the option name alone: name v with null and out with "a b" give -v -out "a b"
    * followed by a space.
    */
   public String format() {
      StringBuffer buffer = new StringBuffer();
      if (this.command != null) {
         buffer.append(this.quote(this.command));
         buffer.append(" ");
      }

      if (this.names != null) {
         for(int i = 0; i < this.names.size(); ++i) {
            String name = (String)this.names.get(i);
            buffer.append('-');
            buffer.append(name);
            buffer.append(' ');
            String value = (String)this.values.get(i);
            if (value != null) {
               buffer.append(this.quote(value));
               buffer.append(' ');
            }
         }
      }

      return buffer.toString();
   }

   /**
    * Unlike format, values are added unquoted, because each one stays a separate array element.
    */
   public String[] toArray() {
      List list = new ArrayList();
      if (this.command != null) {
         list.add(this.command);
      }

      if (this.names != null) {
         for(int i = 0; i < this.names.size(); ++i) {
            list.add("-" + this.names.get(i));
            String value = (String)this.values.get(i);
            if (value != null) {
               list.add(value);
            }
         }
      }

      return (String[])list.toArray(new String[list.size()]);
   }

   // Wraps a value containing spaces in double quotes, escaping a trailing backslash.
   private String quote(String text) {
      StringBuffer buffer = new StringBuffer(text);
      if (text.indexOf(' ') != -1 && !text.startsWith("\"")) {
         buffer.insert(0, '"');
         // For C:\dir x\ the result is "C:\dir x\\", so the doubled backslash cannot escape the
         // closing quote.
         if (text.charAt(text.length() - 1) == '\\') {
            buffer.append('\\');
         }

         buffer.append('"');
      }

      return buffer.toString();
   }

   public String toString() {
      return this.format();
   }

   public void clear() {
      this.names.clear();
      this.values.clear();
      this.command = null;
   }
}
