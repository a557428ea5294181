/*
 * Keeps Property objects keyed by Integer id in two maps: one for ordinary entries and one for
 * entries with the HIDDEN flag. storeProperty routes each insertion so an id ends up in
 * just one of them. String keys become ids through IDHelper.toIdOf. The Map views (size, isEmpty,
 * keySet, entrySet, containsKey) see only the ordinary map, while getItem and allIterator see
 * both. addItem, delete and child notifications mark the bag dirty and pass the Property to a
 * single listener; merge, unpack and cleanupChanges leave it clean. Properties and child bags are
 * built by a PropertyFactory.
 */
package com.dranetor.celib.properties;

import com.dranetor.celib.util.IntegerParser;
import com.dranetor.celib.cache.SharedEmptyMaps;
import com.dranetor.celib.encryption.Encrypter;
import com.dranetor.celib.trace.Logger;
import com.dranetor.celib.trace.LoggerFactory;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map of Property objects keyed by Integer id. Properties carrying the
 * HIDDEN flag are kept in a separate map.
 */
public class PropertyBag implements PropertyChangeListener, Map {
    // trace manager
    private static final Logger logger = LoggerFactory.getLogger("com.dranetor.celib.properties.PropertyBag");

    /**
     * Default property factory
     */
    private static final PropertyFactory defaultFactory = new DefaultPropertyFactory();

    /**
     * Main properties
     */
    private Map properties = new HashMap();
    // All properties with the hidden flag.
    private Map hiddenProperties = SharedEmptyMaps.EMPTY_MAP;
    /**
     * Property change listener
     */
    private PropertyChangeListener listener;
    /**
     * Source factory
     */
    private PropertyStream.StreamFactory sourceFactory;
    /**
     * Factory
     */
    private PropertyFactory factory;

    /**
     * flag indicating whether the property bag is in a dirty state.
     */
    private boolean dirty = false;

    /**
     * Null until setEncrypter, copySettings or copy supplies one. addItem needs it whenever a
     * non-null value is given with the ENCRYPTED flag, and that value must then be a
     * String because of the cast.
     */
    private Encrypter encrypter;

    /**
     * Construct an empty property bag.
     */
    public PropertyBag() {
        // Passing null makes the other constructor fall back to the shared DefaultPropertyFactory.
        this(null);
    }

    /**
     * Construct an empty property bag with the given factory
     */
    public PropertyBag(PropertyFactory factory) {
        // The factory is fixed for the bag's life. It builds the Property objects created by
        // addItem and merge and the child bag made for a container flag, and copy uses it to build
        // the new bag.
        if (factory == null)
            this.factory = defaultFactory;
        else
            this.factory = factory;
    }

    /**
     * Add a new property and mark the bag dirty.
     * @param id can be an integer or a string
     * @param value
     * @param flags flags for the Property: BAG makes it a container,
     *        ENCRYPTED marks the value as encoded.
     * @return the new Property, also available via get(id)
     */
    public Property addItem(Object id, Object value, int flags) {
        // With the container flag BAG the caller's value is discarded and replaced by an
        // empty child bag from this bag's factory, so a container can only be filled after it is
        // created.
        if ((flags & Property.BAG) != 0)
            value = factory.makePropertyBag(); // ignore the value!
        // An Integer is used as is and a String name goes through IDHelper, which may allocate a
        // new id for it; any other key type throws IllegalArgumentException.
        Integer realId = IDHelper.toIdOf(id);
        logger.assertNotNull(realId, "realId");
        // Only non-null values are encoded; a null value with the encoded flag is stored as null.
        if ( (flags & Property.ENCRYPTED )!=0 && value != null ) {
        	value = encrypter.encrypt(( String )value);
        }
        // Adding DIRTY marks the new property as changed, which is the flag cleanupChanges
        // later clears; the bag itself is passed as the host.
        Property prop = factory.makeProperty(realId, value,
                flags | Property.DIRTY, this);
        // An existing property with the same id is replaced and stays in whichever map already
        // holds that id.
        storeProperty(realId,prop);
        // Marks the bag dirty and hands the new property to the listener, if one is set.
        propertyChange(prop);
        return prop;
    }

    /**
     * Set the property change listener.
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Only one listener is held, and the assertion expects the slot to be empty, so replacing
        // a listener means calling removePropertyChangeListener first.
        logger.assertTrue(this.listener == null,
                "addPropertyChangeListener(): m_listener should be null");
        this.listener = listener;
    }

    /**
     * Cleanup the deleted and changed flags in one pass: loop through all
     * items, delete the item if it is marked deleted (DELETE), otherwise
     * clear the changed flag (DIRTY).
     */
    public void cleanupChanges() {
         /*
          * we may iterate two maps, so first choose one for iteration
          */
        Iterator it = values().iterator();
        Iterator hiddenIt = hiddenProperties.values().iterator();
        // The condition walks the ordinary map first. Once that iterator is exhausted, it is
        // reassigned to hiddenIt, and the it!=hiddenIt test stops the switch from happening a
        // second time, so each map is visited once.
        while ( it.hasNext() || it!=hiddenIt &&(it=hiddenIt).hasNext()) {
            Property val = (Property)it.next();
            final int flags = val.getFlags();
            if ((flags & Property.DELETE) != 0) {
                // Removing through the iterator avoids a ConcurrentModificationException from
                // HashMap and drops the entry from whichever map is being walked; the listener is
                // not told about these removals.
                it.remove();
            } else
                val.setFlags(flags & ~Property.DIRTY);
        }
        // Every remaining property now has its changed flag cleared, so the bag is reported clean.
        dirty = false;
    }

    /**
     * Deletes all the values.  Use unpack to delete all the items.
     * The difference is basically that this method will leave the keys
     * intact.
     */
    public void clear() {
        /*
         * we may iterate two maps, so first choose one for iteration
         */
       Iterator it = properties.values().iterator();
       Iterator hiddenIt = hiddenProperties.values().iterator();
       // Same two-map walk as cleanupChanges: every value in both maps is set to null while the
       // keys stay; the dirty flag is not touched here.
       while ( it.hasNext() || it!=hiddenIt && (it=hiddenIt).hasNext()) {
            ((Property)it.next()).assignValue(null);
        }
    }

    /**
     * Return true if the given key is contained in this map.
     *
     * <P>Keys are Integer ids; a String property name is not converted,
     * so it is never found here.
     *
     * @param key the key to check
     * @return boolean, true if key is in map
     */
    public boolean containsKey(Object key) {
        // Looks only in the ordinary map with the key as given, so hidden ids and String names
        // return false even when getItem would find them.
        return properties.containsKey(key);
    }

    /**
     * Unsupported operation.
     */
    public boolean containsValue(Object obj) {
        throw new UnsupportedOperationException();
    }

    /**
     * Return a copy of this property bag.
     */
    public PropertyBag copy() {
        // The new bag comes from this bag's factory and shares the same sourceFactory and
        // encrypter references; its listener is unset and its dirty flag is false.
        PropertyBag out = factory.makePropertyBag();
        out.sourceFactory = sourceFactory;
        out.encrypter = encrypter;
        for (Iterator i = properties.values().iterator(); i.hasNext(); ) {
            Property prop = (Property)i.next();
            // Each property is copied with copyTo so the new bag hosts it. It is put straight into
            // the matching map, bypassing storeProperty, so the copy's split between ordinary and
            // hidden entries mirrors this one.
            Property prop2 = prop.copyTo(out);
            out.properties.put(prop2.getID(), prop2);
        }
        Iterator hiddenIt = hiddenProperties.values().iterator();
        // The copy keeps the shared empty hidden map unless there is something to copy; otherwise
        // it gets a map sized to the exact count with load factor 1.0.
        if (hiddenIt.hasNext()) {
            out.hiddenProperties = new HashMap(hiddenProperties.values().size(), 1.0f);
            do {
                Property prop2 = ((Property)hiddenIt.next()).copyTo(out);
                out.hiddenProperties.put(prop2.getID(), prop2);
            } while (hiddenIt.hasNext());
        }

        return out;
    }

    /**
     * Delete a property
     * @param key
     * @return the value of the property being deleted
     */
    public Object delete(Object key) {
        // The ordinary map is tried first, then the hidden one; storeProperty never places an id
        // in both, so at most one removal happens.
        Integer realId = IDHelper.toIdOf(key);
        Object removedProp = properties.remove(realId);
        if (removedProp == null)
            removedProp = hiddenProperties.remove(realId);
        // Only an actual removal marks the bag dirty and notifies the listener with the removed
        // Property. The return value is that Property object or null, not its bare value.
        if (removedProp != null) {
            dirty = true;
            propertyChange((Property) removedProp);
        }
        return removedProp;
    }

    /**
     * Return an entry set for the property bag.  The entries are Property
     * objects.
     * @return the entry set
     */
    public Set entrySet() {
        // Backed by the ordinary map only: hidden properties are absent, and removing through the
        // set removes from the bag.
        return properties.entrySet();
    }

    /*****************
     * Map operations *
     *****************/

    /**
     * Retrieve the corresponding Property value for this key.
     *
     * @param key the key
     * @return the Property
     */
    public Object get(Object key) {
        // Unlike the other Map lookups, this one converts String names and also searches the
        // hidden map.
        return getItem(key);
    }

    /**
     * Return boolean property.
     *
     * @param key the key string or Integer
     * @return boolean value; false if not found
     */
    public boolean getBoolean(Object key) {
        Property prop = getItem(key);
        // Each typed getter returns a fixed default when the id is missing (false, null, 0.0, 0 or
        // 0L) and leaves converting a present value to Property.
        return prop != null ? prop.getBoolean() : false;
    }

    /**
     * Return Date property.
     *
     * @param key the key string or Integer
     * @return Date value; null if not found
     */
    public Date getDate(Object key) {
        Property prop = getItem(key);
        return prop != null ? prop.getDate() : null;
    }

    /**
     * Return double property.
     *
     * @param key the key string or Integer
     * @return Double value; 0 if not found
     */
    public double getDouble(Object key) {
        Property prop = getItem(key);
        return prop != null ? prop.getDouble() : 0.0;
    }

    /**
     * Get the Factory
     *
     * @return
     */
    PropertyFactory getFactory() {
        return factory;
    }

    /**
     * Return integer property.
     *
     * @param key the key string or Integer
     * @return integer value; 0 if not found
     */
    public int getInt(Object key) {
        Property prop = getItem(key);
        return prop != null ? prop.getInt() : 0;
    }

    /**
     * Return a property object from the key.
     *
     * @param key the key
     * @return Property; null if no such property
     * @throws IllegalArgumentException for invalid key
     */
    public Property getItem(Object key) {
        // Keys that are neither Integer nor String throw IllegalArgumentException. A String name
        // not seen before may be given a fresh id by IDHelper, and the lookup then simply returns
        // null.
        Integer realId = IDHelper.toIdOf(key);
        logger.assertNotNull(realId, "realId");
        Property res = (Property)properties.get(realId);
        // Hidden properties are found only after the ordinary map misses.
        if ( res==null ) {
        	res = (Property)hiddenProperties.get(realId);
        }
        return res;
    }

    /**
     * Return long property.
     *
     * @param key the key string or Integer
     * @return long value; 0 if not found
     */
    public long getLong(Object key) {
        Property prop = getItem(key);
        return prop != null ? prop.getLong() : 0L;
    }

    /**
     * Return PropertyBag
     *
     * @param key the key string or Integer
     * @return PropertyBag; null if not found
     */
    public PropertyBag getPropertyBag(Object key) {
        Property prop = getItem(key);
        return prop != null ? prop.getPropertyBag() : null;
    }

    /**
     * Return string property.
     *
     * @param key the key string or Integer
     * @return String; null if not found
     */
    public String getString(Object key) {
        Property prop = getItem(key);
        return prop != null ? prop.getString() : null;
    }

    /**
     * Return the Source Factory
     *
     * @return
     */
    PropertyStream.StreamFactory getSourceFactory() {
        return sourceFactory;
    }

    /**
     * Returns true if the bag is dirty,
     * false otherwise
     *
     * @return
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Is this property bag empty?
     *
     * @return true if this property bag has no non-hidden properties.
     */
    public boolean isEmpty() {
        // Hidden properties are not counted, so a bag holding only hidden entries reports empty;
        // mergeProperty checks both maps separately.
        return properties.isEmpty();
    }

    /**
     * Set of Integer keys.
     */
    public Set keySet() {
        return properties.keySet();
    }

    /**
     * Notify the listener that this property bag has changed.
     */
    private void fireChange(Property prop) {
        // With no listener set, a change shows only in the dirty flag.
        if (listener != null) {
            listener.propertyChange(prop);
        }
    }

    /**
     * Notification from a property (known child) that
     * something within it has changed. This method is a
     * <code>PropertyChangeListener</code>
     *
     * @param prop
     */
    public void propertyChange(Property prop) {
        // a changed or deleted property always changes the bag, so mark it
        // dirty and pass the notification on to the listener
        dirty = true;
        // This runs both for changes made by this bag and when a hosted property calls back.
        // Either way the bag is dirty before the listener is called, so a listener reading isDirty
        // sees true.
        fireChange(prop);
    }

    /**
     * Unsupported operation.
     */
    public Object put(Object key, Object value) {
        // use the addItem methods, or see Map
        throw new UnsupportedOperationException();
    }

    /**
     * Copy entries from the source map to this one.
     */
    public void putAll(Map src) {
        // only support Maps of Property for now
        if (!(src instanceof PropertyBag))
            throw new UnsupportedOperationException();
        // Only PropertyBag sources are accepted. allIterator feeds their ordinary and hidden
        // properties through mergeProperty, so hidden entries are merged too.
        for (Iterator items = ((PropertyBag)src).allIterator(); items.hasNext(); ) {
            mergeProperty( (Property)items.next() );
        }
    }

    /**
     * Set the value of the property to null (see Property#assignValue).
     * Return the Property.  Note there is nothing special about this method --
     * it is identical to get(key), assignValue(null).
     */
    public Object remove(Object key) {
        // The key stays in the map, so size, keySet and containsKey are unchanged. get also
        // searches hidden properties, and a missing key returns null with nothing changed.
        Property prop = (Property)get(key);
        if (prop != null)
            prop.assignValue(null);
        return prop;
    }

    /**
     * Clear the property change listener for this property
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // The argument is only compared in the assertion; the stored listener is what gets
        // cleared.
        logger.assertTrue(listener == this.listener,
                "removePropertyChangeListener(): listner and m_listner should be the same object");
        this.listener = null;
    }

    /**
     * Set or create a property.  Note do not use for container type
     * properties.
     * @param id
     * @param obj
     */
    public void setProperty(Object id, Object obj) {
        // An existing property, ordinary or hidden, just gets the new value. A missing one is
        // created through addItem with flags 0, so it is not a container, not hidden and not
        // encoded, but it is marked changed.
        Property prop = getItem(id);
        if (prop != null)
            prop.setValue(obj);
        else
            addItem(id, obj, 0);
    }

    /**
     * Set or create a property as an integer value.  Note do not use for
     * container type properties.
     * @param iKey
     * @param value
     */
    public void setProperty(Object iKey, int value) {
        setProperty(iKey, IntegerParser.valueOf(value));
    }

    /**
     * Set property as a long value.
     *
     * @param iKey
     * @param value
     */
    public void setProperty(Object iKey, long value) {
        setProperty(iKey, new Long(value));
    }

    /**
     * Set property as a boolean value
     *
     * @param key
     * @param value
     */
    public void setProperty(Object key, boolean value) {
        setProperty(key, (Boolean.valueOf(value)));
    }

    /**
     * Returns number of items.
     */
    public int size() {
        return properties.size();
    }

    /**
     * Returns a textual represntation of this map.
     */
    public String toString() {
        // Writes only ordinary properties, each as (name value) with the name from
        // IDHelper.toName, separated by single spaces inside outer parentheses; an empty bag gives
        // "()".
        Iterator iter = properties.entrySet().iterator();
        StringWriter sw = new StringWriter();
        sw.write("(");
        while (iter.hasNext()) {
            Map.Entry en = (Map.Entry)iter.next();
            sw.write("(");
            sw.write(IDHelper.toName(((Integer)en.getKey())));
            sw.write(" ");
            sw.write(((Property)en.getValue()).toString());
            sw.write(")");
            if (iter.hasNext())
                sw.write(" ");
        }
        sw.write(")");
        return sw.getBuffer().toString();
    }

    /**
     * Unpack from a PropertyStream after having cleared the current contents.
     * This operation sets the dirty state to false.
     *
     * @param stream
     */
    public void unpack(PropertyStream stream) {
        // Both maps are emptied without notifying the listener before the stream is merged in.
        properties.clear();
        hiddenProperties.clear();
        merge(stream);
    }

    /**
     * Merge the PropertyStream into this PropertyBag. This operation sets the
     * dirty state to false.
     */
    public void merge(PropertyStream stream) {
        // The stream's factory is kept so getSourceFactory can report which kind of stream last
        // filled the bag.
        sourceFactory = stream.getFactory();
        while (stream.hasNext()) {
            PropertyStream.Entry entry = (PropertyStream.Entry)stream.next();
            // The shared EMPTY sentinel is recognised by identity and skipped.
            if (entry == PropertyStream.Entry.EMPTY)
                continue;
            // Entries keep exactly their stream flags: unlike addItem, this loop adds no changed
            // flag and calls no listener.
            Property prop = factory.makeProperty(entry.id, entry.value, entry.flags, entry.extraFlags, this);
            storeProperty(entry.id, prop);
        }
        // Dirty ends false even if it was true before, so unsaved changes made earlier are no
        // longer reported by isDirty.
        dirty = false;
        if (logger.isDebugEnabled() )
            logger.debug("merge(): size=" + properties.size());
    }

    /**
     * Merge a single Property into the current contents and store it.
     *
     * If there is no such property in this bag, or it is marked deleted
     * (DELETE), a copy of the new property replaces it.
     */
    void mergeProperty(Property newProperty) {
        Integer realId = newProperty.getID();
        Property prop = getItem(realId);
        // A missing property, or one flagged deleted (DELETE), is replaced by a copy hosted
        // here. It goes through storeProperty, so it lands in the map that id already uses.
        if ((prop == null) || (prop.getFlags() & Property.DELETE) != 0) {
            storeProperty(realId,newProperty.copyTo(this));
        } else {
            // The assertion expects both sides to be containers or both to be plain values.
            logger.assertTrue(prop.isContainer() == newProperty.isContainer(), "addProperty(): flags should be the same");
            if (prop.isContainer()) {
                PropertyBag bag = prop.getPropertyBag();
                // An existing child bag with no ordinary or hidden entries takes the incoming
                // property wholesale. Otherwise the incoming child bag is merged into it
                // recursively, so existing children missing from the source are kept.
                if (bag.isEmpty() && bag.hiddenProperties.isEmpty()) {
                    prop.copyFrom(newProperty);
                } else {
                    bag.putAll(newProperty.getPropertyBag());
                }
            } else {
                prop.copyFrom(newProperty);
            }
        }
    }

    /**
     * Copy factory and encryptor from another PropertyBag.
     * For internal use.
     */
    void copySettings(PropertyBag src) {
        // Shares the source's references rather than copying the objects behind them.
        sourceFactory = src.sourceFactory;
        encrypter = src.encrypter;
    }

    /**
     * @return Collection of properties without 'hidden' ones.
     */
    public Collection values() {
        // A live view of the ordinary map only; hidden properties are reached through hiddenValues
        // or allIterator.
        return properties.values();
    }

    /**
     * @return Collection of 'hidden' properties.
     */
    public Collection hiddenValues() {
        return hiddenProperties.values();
    }

    /**
     * @return Iterator of all properties
     */
    public Iterator allIterator() {
        return new Iterator() {
            // Walks the ordinary map first, then the hidden map.
            private Iterator current = properties.values().iterator();
            private Iterator hidden = hiddenProperties.values().iterator();

            public boolean hasNext() {
                // When the ordinary iterator runs out, hasNext moves to the hidden one; the
                // current==hidden test keeps it from switching twice.
                if (!current.hasNext()) {
                    if (current == hidden)
                        return false;
                    else {
                        current = hidden;
                        return current.hasNext();
                    }
                }
                return true;
            }

            public Object next() {
                // The catch lets a caller that calls next without hasNext still cross into the
                // hidden map. Once on the hidden iterator, the NoSuchElementException is rethrown.
                try {
                    return current.next();
                } catch (NoSuchElementException e) {
                    if (current != hidden) {
                        current = hidden;
                        return current.next();
                    }
                    throw e;
                }
            }

            public void remove() {
                // Removes from the map whose iterator is current at the time of the call.
                current.remove();
            }
        };
    }

    public Encrypter getEncrypter() {
        return encrypter;
    }

    public void setEncrypter( Encrypter enc) {
        encrypter = enc;
    }

    // The HIDDEN flag decides the map; an id already present in one
    // map keeps the new property in that map with the flag adjusted.
    private void storeProperty( Integer id, Property p ) {
        // Each branch checks the other map before choosing, so this method never leaves one id in
        // both maps.
        if ((p.getFlags() & Property.HIDDEN)!=0) {
            if (properties.get(id) != null) {
                p.clearFlags(Property.HIDDEN);
                properties.put(id,p);
            } else {
                // The shared empty map is swapped for a real one, sized for one entry with load
                // factor 1.0, only on the first hidden store.
                if (hiddenProperties == SharedEmptyMaps.EMPTY_MAP)
                    hiddenProperties = new HashMap(1,1.0f);
                hiddenProperties.put(id,p);
            }
        }
        else {
            if (hiddenProperties.get(id) != null) {
                p.addFlags(Property.HIDDEN);
                hiddenProperties.put(id,p);
            }
            else {
                properties.put(id,p);
            }
        }
    }

    /**
     * Remove all property. Different from clear(), it just removes all keys.
     */
    public void removeAll () {
        // Unlike clear, this drops every id from both maps; it neither marks the bag dirty nor
        // notifies the listener.
        properties.clear();
        hiddenProperties.clear();
    }

    /**
     * Set the changed flag (DIRTY) on all properties.
     */
    public void touchAll() {
        // Covers hidden properties too. Only the dirty flag is set; no listener is called.
        Iterator it = allIterator();
        while (it.hasNext()) {
            Property prop = (Property)it.next();
            prop.addFlags(Property.DIRTY);
        }
        dirty = true;
    }

    /**
     * A simple default factory that will create standard types.
     */
    private static class DefaultPropertyFactory implements PropertyFactory {
        public Property makeProperty(Integer iID, Object value, int flags, PropertyBag host) {
            return new Property( iID, value, flags, host );
        }

        public Property makeProperty(Integer iID, Object value, int flags, int type, PropertyBag host) {
            return new Property( iID, value, flags, type, host );
        }

        public PropertyBag makePropertyBag() {
            // The new bag starts with no encrypter, listener or source factory.
            return new PropertyBag();
        }
    } // end DefaultPropertyFactory
} // end class PropertyBag
