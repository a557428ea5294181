/*
 * Represents one identified, flagged value inside a property bag, converts it on demand to typed
 * forms and reports changes back to the owning bag. Flags form a bit set built from the constants
 * declared below. Mutations set DIRTY, and BAG, DATE_TIME, BINARY or DELETE is added according to
 * the value's Java type. A nested bag value has this property as its listener, so a change deep in
 * a tree marks each enclosing property dirty and bubbles up through fireChange. Packed nested bags
 * and encoded binary values are stored raw and decoded on first read through getValue.
 */
package com.dranetor.celib.properties;

import com.dranetor.celib.util.BinaryConverter;
import com.dranetor.celib.util.DateConverter;
import com.dranetor.celib.convert.DoubleParser;
import com.dranetor.celib.util.IntegerParser;
import com.dranetor.celib.util.LongParser;

import java.util.Date;

public class Property implements PropertyChangeListener, Comparable {
   public static final int READ_ONLY = Integer.MIN_VALUE;
   public static final int INDEX = 1073741824;
   public static final int DIRTY = 536870912;
   public static final int DATE_TIME = 268435456;
   public static final int BAG = 134217728;
   public static final int DELETE = 67108864;
   public static final int NO_COPY = 33554432;
   public static final int HIDDEN = 16777216;
   public static final int ENCRYPTED = 8388608;
   public static final int BINARY = 4194304;
   public static final int PROP_ID_LIST = 2097152;
   public static final int ALL = 65536;
   private Integer id;
   private int flags;
   private Object value;
   private int type;
   private PropertyBag bag;

   protected Property() {
   }

   /**
    * When the value is itself a bag, this property listens to it and hands it the owner's
    * encrypter, so nested changes propagate upward.
    */
   protected Property(Integer id, Object value, int flags, PropertyBag bag) {
      this.id = id;
      this.flags = flags;
      this.bag = bag;
      this.value = value;
      if (this.value instanceof PropertyBag) {
         ((PropertyBag)this.value).addPropertyChangeListener(this);
         ((PropertyBag)this.value).setEncrypter(bag.getEncrypter());
      }

      this.updateFlags();
      this.updateType(value);
   }

   /**
    * Takes the type code as given instead of deriving it from the value.
    */
   protected Property(Integer id, Object value, int flags, int type, PropertyBag bag) {
      this.id = id;
      this.flags = flags;
      this.bag = bag;
      this.value = value;
      if (this.value instanceof PropertyBag) {
         ((PropertyBag)this.value).addPropertyChangeListener(this);
         ((PropertyBag)this.value).setEncrypter(bag.getEncrypter());
      }

      this.type = type;
      this.updateFlags();
   }

   void setFlags(int flags) {
      this.flags = flags;
   }

   void clearFlags(int mask) {
      this.flags &= ~mask;
   }

   void addFlags(int mask) {
      this.flags |= mask;
   }

   protected void fireChange() {
      this.bag.propertyChange(this);
   }

   public boolean getBoolean() {
      Object current = this.getValue();
      if (current instanceof Boolean) {
         return (Boolean)current;
      } else {
         return current != null && ("1".equals(current.toString()) || Boolean.valueOf(current.toString()));
      }
   }

   /**
    * A value that is not a Date is parsed as a double in OLE date form and converted by
    * DateConverter; null or an empty string yields null.
    */
   public Date getDate() {
      Object current = this.getValue();
      if (current instanceof Date) {
         return (Date)current;
      } else if (current != null && current.toString().length() > 0) {
         return DateConverter.fromOleDate(Double.parseDouble(current.toString()), null);
      } else {
         return null;
      }
   }

   public double getDouble() {
      Object current = this.getValue();
      if (current instanceof Double) {
         return (Double)current;
      } else {
         return current != null ? DoubleParser.parseDouble(current.toString()) : 0.0D;
      }
   }

   public int getFlags() {
      return this.flags;
   }

   public int getType() {
      return this.type;
   }

   public Integer getID() {
      return this.id;
   }

   /**
    * A value that IntegerParser cannot parse raises NumberFormatException instead of returning 0;
    * only null maps to 0.
    */
   public int getInt() {
      Object current = this.getValue();
      if (current instanceof Integer) {
         return (Integer)current;
      } else if (current == null) {
         return 0;
      } else {
         Integer parsed = IntegerParser.parseIntegerOrNull(current.toString());
         if (parsed == null) {
            throw new NumberFormatException(current.toString());
         } else {
            return parsed;
         }
      }
   }

   public long getLong() {
      Object current = this.getValue();
      if (current instanceof Long) {
         return (Long)current;
      } else if (current == null) {
         return 0L;
      } else {
         Long parsed = LongParser.parseLongOrNull(current.toString());
         if (parsed == null) {
            throw new NumberFormatException(current.toString());
         } else {
            return parsed;
         }
      }
   }

   /**
    * If getValue still does not yield a bag, the raw value is unpacked into a new bag on each
    * call, and that bag is not stored back.
    */
   public PropertyBag getPropertyBag() {
      Object current = this.getValue();
      return current instanceof PropertyBag ? (PropertyBag)current : this.unpackBag(this.value);
   }

   public String getString() {
      return (String)this.getValue();
   }

   // Packed containers and binary values are decoded lazily on first access.
   public Object getValue() {
      // Unpacking needs both the BAG flag and a non-null value. The unpacked bag replaces the raw
      // value, so later calls skip this step.
      if (this.value != null && this.isContainer() && !(this.value instanceof PropertyBag)) {
         this.value = this.unpackBag(this.value);
      } else if (this.isBinary() && !(this.value instanceof byte[])) {
         this.value = BinaryConverter.decode((String)this.value);
      }

      return this.value;
   }

   public boolean isBinary() {
      return (this.getFlags() & BINARY) != 0;
   }

   public boolean isContainer() {
      return this.value != null && (this.getFlags() & BAG) != 0;
   }

   public boolean isDirty() {
      return (this.getFlags() & DIRTY) != 0;
   }

   public void setValue(Object newValue) {
      // With ENCRYPTED set, the value must be a String; the owning bag's encrypter transforms it
      // before it is stored.
      if ((this.flags & ENCRYPTED) != 0 && newValue != null) {
         newValue = this.bag.getEncrypter().encrypt((String)newValue);
      }

      // As in the constructor, a nested bag gets this property as its listener and the owner's
      // encrypter.
      if (newValue instanceof PropertyBag) {
         ((PropertyBag)newValue).addPropertyChangeListener(this);
         ((PropertyBag)newValue).setEncrypter(this.bag.getEncrypter());
      }

      this.assignValue(newValue);
   }

   /**
    * Skips the encryption step of setValue, so PropertyArrayHelper uses it to move raw values that
    * are already stored from one slot to another.
    */
   void assignValue(Object newValue) {
      if (newValue != null) {
         // The type code is derived again only for a non-null value whose class differs from the
         // current one; assigning null keeps the old type.
         if (this.value == null) {
            this.updateType(newValue);
         } else if (!this.value.getClass().isInstance(newValue)) {
            this.updateType(newValue);
         }
      }

      this.value = newValue;
      // updateFlags only adds bits, so a DELETE bit set for an earlier null value stays until
      // clearFlags removes it.
      this.updateFlags();
      this.flags |= DIRTY;
      this.fireChange();
   }

   Object getRawValue() {
      return this.value;
   }

   public String toString() {
      return this.value == null ? null : this.value.toString();
   }

   /**
    * Called by a nested bag that this property listens to; it marks this property dirty and
    * forwards the change to its own bag.
    */
   public void propertyChange(Property property) {
      this.flags |= DIRTY;
      this.fireChange();
   }

   /**
    * Nested bags and byte arrays are deep-copied so the copy shares no mutable state with the
    * original; other values are shared by reference. The new property comes from the target's
    * factory and is marked DIRTY.
    */
   Property copyTo(PropertyBag target) {
      Object copy = this.value;
      if (copy instanceof PropertyBag) {
         PropertyBag newBag = target.getFactory().makePropertyBag();
         newBag.copySettings((PropertyBag)copy);
         newBag.putAll((PropertyBag)copy);
         copy = newBag;
      } else if (copy instanceof byte[]) {
         byte[] bytes = (byte[])copy;
         copy = new byte[bytes.length];
         System.arraycopy(bytes, 0, copy, 0, bytes.length);
      }

      return target.getFactory().makeProperty(this.id, copy, this.flags | DIRTY, this.type, target);
   }

   /**
    * Follows the same copying rules as copyTo, but overwrites this property's flags, value and
    * type in place and then notifies the bag.
    */
   void copyFrom(Property source) {
      this.flags = source.flags;
      Object copy = source.value;
      if (copy instanceof PropertyBag) {
         PropertyBag newBag = this.getBag().getFactory().makePropertyBag();
         newBag.copySettings((PropertyBag)copy);
         newBag.putAll((PropertyBag)copy);
         newBag.addPropertyChangeListener(this);
         newBag.setEncrypter(this.bag.getEncrypter());
         copy = newBag;
      } else if (copy instanceof byte[]) {
         byte[] bytes = (byte[])copy;
         copy = new byte[bytes.length];
         System.arraycopy(bytes, 0, copy, 0, bytes.length);
      }

      this.value = copy;
      this.type = source.type;
      this.flags |= DIRTY;
      this.fireChange();
   }

   protected PropertyBag getBag() {
      return this.bag;
   }

   /**
    * The checks are exclusive and run in order, so one call adds at most one of BAG, DATE_TIME,
    * BINARY or DELETE.
    */
   private void updateFlags() {
      if (this.value instanceof PropertyBag) {
         this.flags |= BAG;
      } else if (this.value instanceof Date) {
         this.flags |= DATE_TIME;
      } else if (this.value instanceof byte[]) {
         this.flags |= BINARY;
      } else if (this.value == null) {
         this.flags |= DELETE;
      }

   }

   /**
    * Builds a stream from the bag's source factory and unpacks it into a fresh bag. It then links
    * that bag back to this property so the bag's edits propagate upward.
    */
   private PropertyBag unpackBag(Object packed) {
      PropertyStream stream = this.bag.getSourceFactory().create();
      stream.initialize2(packed);
      PropertyBag result = this.bag.getFactory().makePropertyBag();
      result.unpack(stream);
      result.addPropertyChangeListener(this);
      result.setEncrypter(this.bag.getEncrypter());
      return result;
   }

   /**
    * Only properties with equal IDs can be compared; different IDs or a non-Property argument
    * throw ClassCastException. Null sorts before any value, and nested bags cannot be compared.
    * Other raw values must implement Comparable: Integer 3 against Integer 5 gives a negative
    * result.
    */
   public int compareTo(Object other) {
      if (other instanceof Property) {
         Property property = (Property)other;
         if (this == property) {
            return 0;
         } else if (this.getID().equals(property.getID())) {
            if (this.value == null) {
               return property.value == null ? 0 : -1;
            } else if (property.value == null) {
               return 1;
            } else if (this.isContainer() || property.isContainer()) {
               throw new ClassCastException();
            } else {
               return ((Comparable)this.value).compareTo(property.value);
            }
         } else {
            throw new ClassCastException();
         }
      } else {
         throw new ClassCastException("com.dranetor.celib.properties.Property");
      }
   }

   /**
    * Maps Integer to 3, Date and Double to 7, Boolean to 8, String and byte[] to 27, Long to 23
    * and PropertyBag to 63; any other class leaves the type unchanged.
    */
   private void updateType(Object newValue) {
      if (newValue instanceof Integer) {
         this.type = 3;
      } else if (newValue instanceof Date) {
         this.type = 7;
      } else if (newValue instanceof Double) {
         this.type = 7;
      } else if (newValue instanceof Boolean) {
         this.type = 8;
      } else if (newValue instanceof String) {
         this.type = 27;
      } else if (newValue instanceof Long) {
         this.type = 23;
      } else if (newValue instanceof byte[]) {
         this.type = 27;
      } else if (newValue instanceof PropertyBag) {
         this.type = 63;
      }

   }
}
