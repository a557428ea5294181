package com.dranetor.celib.properties;

import java.io.Writer;

/**
 * A PropertyPacker that can pack a property bag into a stream.
 */
public interface PropertyBagWriter extends PropertyPacker
{
	/**
	 * Packs a property bag to a writer.
	 * 
	 * @param bag the property bag to write
	 * @param flagsToIgnore properties holding any of these flags are skipped
	 * @param flagsToBeMatched properties lacking any of these flags are skipped
	 * @param recurse whether or not to pass the flags on to embedded bags
	 * @param writer the stream to pack the property bag to
	 */
	void write(PropertyBag bag, int flagsToIgnore, int flagsToBeMatched, boolean recurse, Writer writer);

	/**
	 * Packs a range of the properties in a property bag.
	 * @param bag the property bag to write
	 * @param flagsToIgnore properties holding any of these flags are skipped
	 * @param flagsToBeMatched properties lacking any of these flags are skipped
	 * @param recurse whether or not to pass the flags on to embedded bags
	 * @param writer the stream to pack the property bag to
	 * @param start the index of the first property to write
	 * @param end the index just after the last property to write
	 */
	void writeRange(PropertyBag bag, int flagsToIgnore, int flagsToBeMatched, boolean recurse, Writer writer, int start, int end);

}
