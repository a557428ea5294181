/*
 * Estimates object sizes in bytes from fixed per-type widths instead of measuring the running JVM.
 * Primitives map to constant widths and strings count two bytes per char. Other objects sum the
 * widths of their fields, found by reflection across the class, its superclasses and its
 * interfaces. Reference-typed fields count four bytes each and are not followed. Arrays of
 * references add four bytes per slot plus the size of any nested arrays.
 */
package com.dranetor.celib.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ObjectSizer {
   /**
    * Assumed width of an object reference, charged for every non-primitive field and every array
    * slot.
    */
   private static final int REFERENCE_SIZE = 4;
   public static final int BYTE_SIZE = 1;
   public static final int BOOLEAN_SIZE = 1;
   public static final int CHAR_SIZE = 2;
   public static final int SHORT_SIZE = 2;
   public static final int INT_SIZE = 4;
   public static final int LONG_SIZE = 8;
   public static final int FLOAT_SIZE = 4;
   public static final int DOUBLE_SIZE = 8;

   public static int sizeOf(boolean o) {
      return BOOLEAN_SIZE;
   }

   public static int sizeOf(byte o) {
      return BYTE_SIZE;
   }

   public static int sizeOf(char o) {
      return CHAR_SIZE;
   }

   public static int sizeOf(short o) {
      return SHORT_SIZE;
   }

   public static int sizeOf(int o) {
      return INT_SIZE;
   }

   public static int sizeOf(long o) {
      return LONG_SIZE;
   }

   public static int sizeOf(float o) {
      return FLOAT_SIZE;
   }

   public static int sizeOf(double o) {
      return DOUBLE_SIZE;
   }

   public static int sizeOf(String o) {
      // Counts only the character data, with no object overhead; a null argument throws
      // NullPointerException.
      return CHAR_SIZE * o.length();
   }

   /**
    * Overloads are chosen by static type, so a String passed as Object is measured here by its
    * fields, not by its length. Non-array objects are sized by class alone; no field values are
    * read.
    */
   public static int sizeOf(Object o) {
      if (o == null) {
         return 0;
      } else {
         Class c = o.getClass();
         return c.isArray() ? sizeOfArray(o, c) : sizeOfDeclaredFields(c);
      }
   }

   /**
    * getFields returns public fields including inherited ones, so the declaring-class check stops
    * a field from being counted again when the recursion reaches its superclass or interface.
    */
   public static int sizeOfPublicFields(Class c) {
      Field[] fields = c.getFields();
      int size = 0;

      for(int i = 0; i < fields.length; ++i) {
         Field f = fields[i];
         // only fields declared here count; static ones are skipped, except on interfaces
         if (f.getDeclaringClass() == c && (c.isInterface() || (f.getModifiers() & Modifier.STATIC) == 0)) {
            size += sizeOfPrimitive(f.getType());
         }
      }

      if (c.getSuperclass() != null) {
         size += sizeOfPublicFields(c.getSuperclass());
      }

      Class[] interfaces = c.getInterfaces();

      for(int i = 0; i < interfaces.length; ++i) {
         size += sizeOfPublicFields(interfaces[i]);
      }

      return size;
   }

   private static int sizeOfDeclaredFields(Class c) {
      Field[] fields = c.getDeclaredFields();
      int size = 0;

      for(int i = 0; i < fields.length; ++i) {
         Field f = fields[i];
         // Interface fields are always static, so the interface test is what lets them count; in
         // classes, static fields are skipped. A class declaring an int and a String adds 4 + 4 =
         // 8, and Object adds 0.
         if (c.isInterface() || (f.getModifiers() & Modifier.STATIC) == 0) {
            size += sizeOfPrimitive(f.getType());
         }
      }

      if (c.getSuperclass() != null) {
         size += sizeOfDeclaredFields(c.getSuperclass());
      }

      Class[] interfaces = c.getInterfaces();

      for(int i = 0; i < interfaces.length; ++i) {
         size += sizeOfDeclaredFields(interfaces[i]);
      }

      return size;
   }

   // Non-primitive types count as a reference.
   private static int sizeOfPrimitive(Class c) {
      if (c == Boolean.TYPE) {
         return BOOLEAN_SIZE;
      } else if (c == Byte.TYPE) {
         return BYTE_SIZE;
      } else if (c == Character.TYPE) {
         return CHAR_SIZE;
      } else if (c == Short.TYPE) {
         return SHORT_SIZE;
      } else if (c == Integer.TYPE) {
         return INT_SIZE;
      } else if (c == Long.TYPE) {
         return LONG_SIZE;
      } else if (c == Float.TYPE) {
         return FLOAT_SIZE;
      } else if (c == Double.TYPE) {
         return DOUBLE_SIZE;
      } else {
         // Void.TYPE counts as 0; every other non-primitive type counts as a reference.
         return c == Void.TYPE ? 0 : REFERENCE_SIZE;
      }
   }

   private static int sizeOfArray(Object o, Class c) {
      Class base = c.getComponentType();
      int length = Array.getLength(o);
      // Primitive arrays cost length times element width, with no header: an int[10] gives 40.
      if (base.isPrimitive()) {
         return length * sizeOfPrimitive(base);
      } else {
         int size = 0;

         for(int i = 0; i < length; ++i) {
            size += REFERENCE_SIZE;
            Object e = Array.get(o, i);
            if (e != null) {
               Class ec = e.getClass();
               // Only nested arrays are followed; other element objects add just their four-byte
               // slot, so a String[3] always gives 12.
               if (ec.isArray()) {
                  size += sizeOfArray(e, ec);
               }
            }
         }

         return size;
      }
   }
}
