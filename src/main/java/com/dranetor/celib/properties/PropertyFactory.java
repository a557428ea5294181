/*
 * Lets PropertyBag get its Property objects and container bags from pluggable code: addItem uses
 * the four-argument makeProperty, merge uses the variant that takes the type code, and addItem
 * and copy use makePropertyBag.
 */
package com.dranetor.celib.properties;

/**
 * Base functionality needed by PropertyBag so that subclasses can provide
 * customized variants of PropertyBag and Property.
 */
public interface PropertyFactory {

    /**
     * Create a new Property instance hosted by the given bag.
     *
     * @param iID
     * @param value
     * @param flags
     * @param pb
     * @return
     */
    public Property makeProperty(Integer iID, Object value, int flags, PropertyBag pb);

    public Property makeProperty(Integer iID, Object value, int flags, int type, PropertyBag pb);

    /**
     * Create new empty PropertyBag.
     *
     * @return
     */
    public PropertyBag makePropertyBag();

}  // end interface PropertyFactory
