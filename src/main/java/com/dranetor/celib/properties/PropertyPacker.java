package com.dranetor.celib.properties;

/**
 * Specifies that this class can pack property bags.
 */
public interface PropertyPacker
{
	/** 
	 * Token to indicate no flags.
	 */
	final int NONE = 0;

	/** Get the actual packer used by this packer. */
	PropertyPacker getPacker();

	/**
	 * Packs a property bag to a String or other data.
	 * @param bag the property bag to format
	 * @param flagsToIgnore properties holding any of these flags are skipped
	 * @param flagsToBeMatched properties lacking any of these flags are skipped
	 * @param recurse whether or not to pass the flags on to subbags
	 * @return a packed representation of this bag
	 */
	Object pack(PropertyBag bag, int flagsToIgnore, int flagsToBeMatched, boolean recurse);
	
	/**
	 * Packs a range of properties to a String or other data.
	 * @param bag the property bag to format
	 * @param flagsToIgnore properties holding any of these flags are skipped
	 * @param flagsToBeMatched properties lacking any of these flags are skipped
	 * @param recurse whether or not to pass the flags on to subbags
	 * @param start the first property in the range
	 * @param stop the index of the first property not in the range (ie the range is [start, stop))
	 * @return a packed representation of this bag
	 */
	Object packRange(PropertyBag bag, int flagsToIgnore, int flagsToBeMatched, boolean recurse, int start, int stop);

}
