/*
 * Holds process-wide string settings in one shared instance that works in two phases. Before
 * freeze is called, reads, puts and removes all lock the instance and change the map in place.
 * Afterwards, put and remove build a changed copy under the lock and swap it in, while reads skip
 * the lock.
 */
package com.dranetor.celib.config;

import java.util.HashMap;
import java.util.Map;

public class SettingsRegistry {
   private static SettingsRegistry instance = new SettingsRegistry();
   private volatile Map values = new HashMap();
   private volatile boolean frozen = false;

   private SettingsRegistry() {
   }

   public static SettingsRegistry getInstance() {
      return instance;
   }

   public String get(String key) {
      return this.getOrDefault(key, null);
   }

   public String getOrDefault(String key, String defaultValue) {
      // Once frozen, the map is only ever replaced, never modified, so reads need no lock.
      if (this.frozen) {
         return this.lookup(key, defaultValue);
      } else {
         synchronized(this) {
            return this.lookup(key, defaultValue);
         }
      }
   }

   /**
    * A key that is absent and a key mapped to null both yield defaultValue, so storing null looks
    * to readers like removing the key.
    */
   private String lookup(String key, String defaultValue) {
      Object value = this.values.get(key);
      return (String)(value == null ? defaultValue : value);
   }

   /**
    * The switch goes one way only: nothing in this class sets the flag back to false.
    */
   public void freeze() {
      this.frozen = true;
   }

   public void put(String key, String value) {
      if (this.frozen) {
         synchronized(this) {
            Map copy = new HashMap(this.values);
            copy.put(key, value);
            this.values = copy;
         }
      } else {
         synchronized(this) {
            this.values.put(key, value);
         }
      }

   }

   public void remove(String key) {
      if (this.frozen) {
         synchronized(this) {
            Map copy = new HashMap(this.values);
            copy.remove(key);
            this.values = copy;
         }
      } else {
         synchronized(this) {
            this.values.remove(key);
         }
      }

   }
}
