package com.dranetor.celib.properties;

/**
 * The flag check used when packing bags.
 */
class FlagFilter
{
    /**
     * True when flags hold any of flagsToIgnore, or lack any of flagsToBeMatched.
     */
    static boolean shouldSkip(int flagsToIgnore, int flagsToBeMatched, int flags)
    {
        return (flags & flagsToIgnore) != 0 || (flags & flagsToBeMatched) != flagsToBeMatched;
    }
}
