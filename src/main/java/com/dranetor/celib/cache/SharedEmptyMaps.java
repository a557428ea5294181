package com.dranetor.celib.cache;

import java.util.Collections;
import java.util.Map;

/**
 * A shared immutable empty map, to be swapped for a real map on first insertion. clear() on it
 * is a no-op.
 */
public class SharedEmptyMaps
{
    public static final Map EMPTY_MAP = Collections.EMPTY_MAP;
}
