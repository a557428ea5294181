package com.dranetor.celib.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * A synchronized cache over a backing map. snapshot() copies the current entries into a map that
 * is read first, and keeps them even if the backing map drops them.
 */
public class SnapshotMap
{
    private final Map map;
    private volatile Map snapshot = new HashMap();

    public SnapshotMap(Map map)
    {
        this.map = map;
    }

    public Object get(Object key)
    {
        Object value = snapshot.get(key);
        if (value != null)
            return value;
        synchronized (this) {
            return map.get(key);
        }
    }

    /**
     * Returns the value already held for key, or stores and returns the given one.
     */
    public synchronized Object putIfAbsent(Object key, Object value)
    {
        Object old = get(key);
        if (old != null)
            return old;
        map.put(key, value);
        return value;
    }

    public synchronized void snapshot()
    {
        snapshot = new HashMap(map);
    }
}
