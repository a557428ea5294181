/*
 * Presents the numbered items of a property bag as a java.util.List, where element i is the bag
 * item keyed offset + i. The length either lives in a separate size property (sizeId), which add
 * and remove update, or, without one, is the bag's whole item count. Inserts append first and then
 * shift items toward the end by copying raw values from slot to slot. Removes shift items downward
 * and delete the last key. Mutations run under the write lock and item reads under the read lock.
 */
package com.dranetor.celib.properties;

import com.dranetor.celib.lock.SimpleReadWriteLock;
import com.dranetor.celib.trace.Logger;
import com.dranetor.celib.trace.LoggerFactory;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class PropertyArrayHelper extends AbstractList implements List {
   private static final Logger _log = LoggerFactory.getLogger("com.dranetor.celib.properties.PropertyArrayHelper");
   private PropertyBag bag;
   private Integer sizeId;
   private int offset;
   private SimpleReadWriteLock lock;

   /**
    * With firstId, the elements start just after it: firstId 10 puts element 0 at key 11. The
    * other constructors start at 1, or at 0 when there is no size property.
    */
   public PropertyArrayHelper(PropertyBag bag, Integer sizeId, Integer firstId) {
      this.bag = bag;
      this.sizeId = sizeId;
      this.offset = firstId + 1;
      this.lock = new SimpleReadWriteLock();
   }

   public PropertyArrayHelper(PropertyBag bag, Integer sizeId) {
      this.bag = bag;
      this.sizeId = sizeId;
      this.offset = 1;
      this.lock = new SimpleReadWriteLock();
   }

   public PropertyArrayHelper(PropertyBag bag) {
      this.bag = bag;
      this.lock = new SimpleReadWriteLock();
      this.offset = 0;
   }

   /**
    * Appends at key offset + size and, when a size property exists, raises it by one; without one,
    * the bag's own count grows with the new item.
    */
   public Property add(Object value, int flags) {
      this.lockWrite();

      Property property;
      try {
         int size = this.size();
         Integer key = this.keyFor(size);
         property = this.bag.addItem(key, value, flags);
         if (this.sizeId != null) {
            this.bag.setProperty(this.sizeId, new Integer(size + 1));
         }
      } finally {
         this.unlock();
      }

      return property;
   }

   public Property[] addAll(Object[] values, int flags) {
      this.lockWrite();

      try {
         int size = this.size();
         Property[] properties = new Property[values.length];

         int i;
         for(i = 0; i < values.length; ++i) {
            Object value = values[i];
            Integer key = this.keyFor(size + i);
            properties[i] = this.bag.addItem(key, value, flags);
         }

         if (this.sizeId != null) {
            this.bag.setProperty(this.sizeId, new Integer(size + i));
         }

         return properties;
      } finally {
         this.unlock();
      }
   }

   /**
    * Traced with size 3 and index 1: the element is appended at slot 3, items 2 and 1 are copied
    * up to slots 3 and 2, then slot 1 receives the element. An index past the end writes to the
    * old size instead. A bag element is copied by content into the slot's own nested bag.
    */
   public void add(int index, Object element) {
      this.lockWrite();

      try {
         int size = this.size();
         // The BAG flag is chosen from the element so that the new slot is treated as a container.
         int flags = element instanceof PropertyBag ? Property.BAG : 0;
         Object addedValue = this.add(element, flags).getValue();

         for(int i = this.size() - 1; i > index; --i) {
            this.moveItem(i - 1, i, flags);
         }

         Property property = this.getProperty(index > size ? size : index);
         if (addedValue instanceof PropertyBag) {
            property.assignValue(addedValue);
            property.getPropertyBag().removeAll();
            property.getPropertyBag().putAll((PropertyBag)element);
         } else {
            property.setValue(element);
         }
      } finally {
         this.unlock();
      }

   }

   public boolean addAll(int index, Collection collection) {
      if (collection.size() <= 0) {
         return false;
      } else {
         this.lockWrite();

         try {
            Iterator iterator = collection.iterator();
            Object element = iterator.next();
            boolean isBag = element instanceof PropertyBag;
            // The first element's flag is applied to every element of the collection.
            int flags = isBag ? Property.BAG : 0;
            int oldSize = this.size();
            // Traced with old size 2, index 0 and two new values: the values are appended at slots
            // 2 and 3 and their raw values saved. Items 1 and 0 then move to slots 3 and 2, and
            // the saved values are written to slots 0 and 1. An index at or past the old size
            // leaves the values where they were appended.
            Property[] added = this.addAll(collection.toArray(), flags);
            int start = index;
            if (index < oldSize) {
               Object[] values = new Object[added.length];

               for(int i = added.length - 1; i >= 0; --i) {
                  values[i] = added[i].getRawValue();
               }

               int count = collection.size();

               // Runs from the top down so that no item is overwritten before it has been copied.
               for(int i = this.size() - 1; i >= index + count; --i) {
                  this.moveItem(i - count, i, flags);
               }

               for(int i = values.length - 1; i >= 0; --i) {
                  Property property = this.getProperty(i + index);
                  if (property == null) {
                     property = this.bag.addItem(this.keyFor(i + index), values[i], flags);
                  }

                  property.assignValue(values[i]);
               }
            } else {
               start = oldSize;
            }

            // Bag elements are copied in content-wise after the values have been placed.
            for(int i = start; isBag; ++i) {
               // Walks the slots from start in step with the iterator, clearing each slot's nested
               // bag and filling it from the matching source bag.
               PropertyBag itemBag = this.getProperty(i).getPropertyBag();
               itemBag.removeAll();
               itemBag.putAll((PropertyBag)element);
               if (!iterator.hasNext()) {
                  break;
               }

               element = iterator.next();
            }
         } finally {
            this.unlock();
         }

         return true;
      }
   }

   /**
    * A missing source deletes the target, so gaps in the numbering move along with the items.
    * Otherwise the source's raw value is copied into the target without encrypting it again.
    */
   private void moveItem(int from, int to, int flags) {
      Property target = this.getProperty(to);
      Property source = this.getProperty(from);
      if (source == null) {
         if (target != null) {
            this.bag.delete(target.getID());
         }
      } else {
         if (target == null) {
            target = this.bag.addItem(this.keyFor(to), source.getRawValue(), flags);
         }

         target.assignValue(source.getRawValue());
      }

   }

   public boolean addAll(Collection collection) {
      return this.addAll(this.size(), collection);
   }

   /**
    * An index below the size with no stored item reads as null; an index at or beyond the size
    * throws NoSuchElementException.
    */
   public Object get(int index) {
      this.lockRead();

      try {
         if (index < this.size()) {
            Property property = this.bag.getItem(this.keyFor(index));
            if (property == null) {
               return null;
            }

            return property.getValue();
         }

         throw new NoSuchElementException();
      } finally {
         this.unlock();
      }

   }

   /**
    * Copies each later item down one slot, then deletes the last key and lowers the size property
    * by one. Removing index 0 of [a, b, c] yields [b, c], and key offset + 2 is gone.
    */
   public Object remove(int index) {
      this.lockWrite();

      try {
         int size = this.size();
         Object removed = this.get(index);

         for(int i = index; i < size - 1; ++i) {
            this.moveItem(i + 1, i, 0);
         }

         this.bag.delete(this.keyFor(size - 1));
         if (this.sizeId != null) {
            this.bag.setProperty(this.sizeId, new Integer(size - 1));
         }

         return removed;
      } finally {
         this.unlock();
      }
   }

   /**
    * A slot within the size that has no item is created with no flags, and null is returned as the
    * previous value.
    */
   public Object set(int index, Object element) {
      if (index < this.size() && index >= 0) {
         this.lockWrite();

         try {
            Property property = this.getProperty(index);
            if (property != null) {
               Object previous = property.getValue();
               this.bag.setProperty(this.keyFor(index), element);
               return previous;
            } else {
               this.bag.addItem(this.keyFor(index), element, 0);
               return null;
            }
         } finally {
            this.unlock();
         }
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * A missing size property counts as zero.
    */
   public int size() {
      if (this.sizeId == null) {
         return this.bag.size();
      } else {
         this.lockRead();

         int size;
         try {
            Property property = this.bag.getItem(this.sizeId);
            size = property == null ? 0 : property.getInt();
         } finally {
            this.unlock();
         }

         return size;
      }
   }

   private Property getProperty(int index) {
      return this.bag.getItem(this.keyFor(index));
   }

   private Integer keyFor(int index) {
      return new Integer(this.offset + index);
   }

   protected void lockRead() {
      this.lock.lockRead();
   }

   protected void lockWrite() {
      this.lock.lockWrite();
   }

   protected void unlock() {
      this.lock.unlock();
   }
}
