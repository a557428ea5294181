package com.dranetor.celib.properties;

/**
 * Told when a property, or a bag below it, changes.
 */
public interface PropertyChangeListener
{
    void propertyChange(Property prop);
}
