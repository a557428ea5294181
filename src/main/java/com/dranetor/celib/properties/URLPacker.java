/*
 * Turns a property bag into a query string of name=value pairs joined by a separator character.
 * pack() collects the output of write() in a StringWriter; write() walks every property, skips
 * those the flag check matches, writes names and numbers straight to the target writer, and routes
 * string values and nested bags through a PercentEncodingWriter wrapped around the same writer. Nested
 * bags are written by this same packer, so their own separators and '=' signs pass through the
 * encoding writer. The range methods ignore their bounds.
 */
package com.dranetor.celib.properties;

import com.dranetor.celib.util.DateConverter;
import com.dranetor.celib.encoding.PercentEncodingWriter;
import com.dranetor.celib.trace.Logger;
import com.dranetor.celib.trace.LoggerFactory;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;

/**
 * Packs a propertybag into a URL query string.
 */
public class URLPacker implements PropertyBagWriter
{
	private static final Logger logger = LoggerFactory.getLogger("com.dranetor.celib.properties.URLPacker");

	/**
	 * Written between consecutive pairs; '&' unless the constructor is given another character.
	 */
	private char separator;

	public URLPacker()
	{
		this.separator = '&';
	}

	public URLPacker(char separator)
	{
		this.separator = separator;
	}

	public PropertyPacker getPacker()
	{
		// Returning this makes nested bags go through write() with the same separator.
		return this;
	}

	/**
	 * Packs this property bag into a string.
	 * @return a String object containing the packed object
	 */
	public Object pack(PropertyBag bag, int flagsToIgnore, int flagsToBeMatched, boolean recursive)
	{
		// A StringWriter collects the output of write() in memory, so the result is a String.
		StringWriter sw = new StringWriter();
		write(bag, flagsToIgnore, flagsToBeMatched, recursive, sw);
		return sw.toString();
	}

	public void write(PropertyBag bag, int flagsToIgnore, int flagsToBeMatched, boolean recursive, Writer writer)
	{
		try
		{
			// string values and sub-bags go through a PercentEncodingWriter,
			// everything else is written directly
			Writer encodingWriter = new PercentEncodingWriter(writer);

			// for each property in the bag
			boolean first = true;
			for (Iterator iter = bag.allIterator(); iter.hasNext();)
			{
				Property prop = (Property) iter.next();

				// skip props matched by the flag check
				if (!FlagFilter.shouldSkip(flagsToIgnore, flagsToBeMatched, prop.getFlags()))
				{
					// The separator goes before every written pair except the first, so skipped
					// properties leave no empty pairs.
					if (first == false)
					{
						writer.write(separator);
					}
					else
					{
						first = false;
					}
					// write the property's name
					String s = IDHelper.toName(prop.getID());
					// Names go to the raw writer and are not encoded.
					writer.write(s);
					writer.write('=');

					// sub-bags are packed with this class's packer
					if (prop.isContainer())
					{
						PropertyBag subbag = prop.getPropertyBag();
						PropertyPacker subpacker = this.getPacker();

						// if the subpacker allows us to write directly, then use it
						if (subpacker instanceof PropertyBagWriter)
						{
							PropertyBagWriter subwriter = (PropertyBagWriter) subpacker;
							// Without recursion the nested bag is written with NONE for both
							// masks, so the caller's flags apply only at the top level.
							final int subFlagsToIgnore = recursive ? flagsToIgnore : PropertyPacker.NONE;
							final int subFlagsToBeMatched = recursive ? flagsToBeMatched : PropertyPacker.NONE;
							// getPacker() returns this, so this branch is the one taken; the
							// sub-bag's pairs reach the target through the encoding writer as a
							// single value.
							subwriter.write(subbag, subFlagsToIgnore, subFlagsToBeMatched, recursive, encodingWriter);
						}
						else
						{
							Object ret = subpacker.pack(subbag, recursive ? flagsToIgnore : PropertyPacker.NONE, recursive ? flagsToBeMatched : PropertyPacker.NONE, recursive);
							encodingWriter.write(ret.toString());
						}
					}
					else
					{
						Object raw = prop.getValue();
						// check for null
						if (raw == null)
						{
							// The separator, name and '=' are already written, so a null value
							// leaves a pair with an empty value.
							continue;
						}

						// A value of any type not tested below writes nothing after '='.
						if (raw instanceof Integer)
						{
							String val = raw.toString();
							writer.write(val);
						}
						else if (raw instanceof Long)
						{
							String val = raw.toString();
							writer.write(val);
						}
						else if (raw instanceof Boolean)
						{
							Boolean b = (Boolean) raw;
							// Booleans become the single digit 1 or 0.
							writer.write(b.booleanValue() ? '1' : '0');
						}
						else if (raw instanceof Double)
						{
							String val = raw.toString();
							writer.write(val);
						}
						else if (raw instanceof String)
						{
							String val = (String) raw;
							encodingWriter.write(val);
						}
						else if (raw instanceof Date)
						{
							// dates are written as OLE dates
							Date date = (Date) raw;
							// The OLE date double is written in Double.toString form, without
							// encoding.
							String val = Double.toString(DateConverter.toOleDate(date, null));
							writer.write(val);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			// The error is logged and rethrown, so a caller learns that the writer may hold a
			// partial string.
			logger.error("packToStream(): this shouldn't happen", e);
			throw new UncheckedIOException(e);
		}
	}

	public void writeRange(PropertyBag bag, int flagsToIgnore, int flagsToBeMatched, boolean recurse, Writer writer, int start, int stop)
	{
		// the range is ignored; the whole bag is written
		write(bag, flagsToIgnore, flagsToBeMatched, recurse, writer);
	}

	public Object packRange(PropertyBag bag, int flagsToIgnore, int flagsToBeMatched, boolean recurse, int start, int stop)
	{
		// the range is ignored; the whole bag is packed
		return pack(bag, flagsToIgnore, flagsToBeMatched, recurse);
	}
}
