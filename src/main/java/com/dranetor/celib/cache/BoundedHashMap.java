package com.dranetor.celib.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A hash map holding at most maxSize entries; the eldest entry is dropped to make room.
 */
public class BoundedHashMap extends LinkedHashMap
{
    private final int maxSize;

    public BoundedHashMap(int maxSize)
    {
        this.maxSize = maxSize;
    }

    protected boolean removeEldestEntry(Map.Entry eldest)
    {
        return size() > maxSize;
    }
}
