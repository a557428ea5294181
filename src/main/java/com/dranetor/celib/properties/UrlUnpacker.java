/*
 * Parses a string of the form ClassName?name=value&name=value into PropertyStream entries for
 * PropertyBag.merge. The first call to next turns any text before '?' into a hidden entry under
 * UrlPacker.mockClassNameId. Each later call reads one name up to '=' and one value up to the
 * separator, decodes the value and maps the name to an id through IDHelper.toId2. initialize2 must
 * be called before hasNext or next, and position marks how far the string has been consumed.
 */
package com.dranetor.celib.properties;

import com.dranetor.celib.trace.Logger;
import com.dranetor.celib.trace.LoggerFactory;

/**
 *
 * Create an iterator over a String to allow iterating through the individual
 * name-value pairs in the URL.
 * </p>
 *
 */
public class UrlUnpacker implements PropertyStream {

    private static final Logger logger = LoggerFactory.getLogger("com.dranetor.celib.properties.ObURLUnpacker");

    /**
     * Factory that returns the kind of objects this know how to work with.
     */
    private static final PropertyStream.StreamFactory FACTORY = new UnpackerFactory();

    /**
     * The URL that this object is unpacking.
     */
    private String url;

   /**
    * The position in the input string up to where we have processed
    */
   private int position;

   /**
    * The separator this pair is using to separate the name-value pairs.
    */
   private char separator;

    /*
     * (non javadoc)
     *
     * Default constructor, used by the factory; the separator is '&'.
     */
    public UrlUnpacker() {
        separator = '&';
        url = null;
    }

    public UrlUnpacker(char separator) {
        // url stays null until initialize2 supplies the string.
        this.separator = separator;
    }

    public void initialize2(Object src) {
        logger.assertTrue((src instanceof String), "initialize(): src should be String");
        url = ((String) src);
        // Resetting position lets the same object be reused for a new string and makes next look
        // for a class name again.
        position = 0;
    }

    /*
     * (non javadoc)
     *
     * @see
     * com.dranetor.celib.properties.PropertyStream#getFactory()
     */
    public StreamFactory getFactory() {
        return FACTORY;
    }

   /* (non javadoc )
    *
    * @see java.util.Iterator#hasNext()
    */
    public boolean hasNext() {
		logger.assertNotNull(url, "m_url");
		return (position < url.length());
    }

   /*
    * (non javadoc)
    *
    * @see java.util.Iterator#next()
    */
   public Object next() {
      int iWQPosition;
      String name, value;
      int iValueStart, iValueEnd;

      // if this is the first time we've been called and
      // there is a questionmark before the first '=' add a
      // placeholder entry for the classname.
      // Note that if the URL does NOT have a questionmark there we
      // do NOT add a classname property.
      if (position == 0 && hasNext()) {
	     // Example "Report?a=1&b=2" (length 14): this call returns the class name "Report" with
	     // the hidden flag and sets position to 7.
	     iWQPosition = url.indexOf('?');
	     int iFirstEquals = url.indexOf('=');
         if (iWQPosition != -1 && (iFirstEquals == -1 || iWQPosition < iFirstEquals)) {
            String className = url.substring(0, iWQPosition);
            position = iWQPosition + 1;
            // Push a hidden mock property first with the class name.
            return new Entry(UrlPacker.mockClassNameId, className, Property.HIDDEN);
         }
      }
      if (hasNext()) {
	 // Continuing the example, '=' at 8 and '&' at 10 give name "a", value "1" and position 11.
	 // The next call finds no separator, so it reads "b" and "2" and sets position to 15, past the
	 // end, and hasNext turns false.
	 iWQPosition = url.indexOf('=', position);
         logger.assertTrue(iWQPosition != -1, "next(): must have non-empty name");
	 iValueStart = iWQPosition + 1;
	 iValueEnd = url.indexOf(separator, iWQPosition);
	 iValueEnd = iValueEnd == -1 ? url.length() : iValueEnd;
	 name = url.substring(position, iWQPosition);
	 try {
		    value = UrlDecoder.decode(url.substring(iValueStart, iValueEnd));
	 } catch (Exception e) {
	    // A value that fails to decode is stored as null instead of ending the stream.
	    value = null;
	 }
	 // A name not resolved any other way gets a new run-time id here.
	 final Integer id = IDHelper.toId2(name);
	 position=iValueEnd+1;
         return new Entry(id, value, 0);
      }
      // Once the string is used up, next returns null rather than throwing NoSuchElementException.
      return null;
   }

   /*
    * (non javadoc)
    *
    * @see java.util.Iterator#remove()
    */
   public void remove() {
   }

    /**
     * An internal factory that creates the kinds of objects this stream will
     * know how to work with. Makes it convenient to create other stream types
     * from this one.
     */
    private static class UnpackerFactory implements StreamFactory {
        public PropertyStream create() {
            // Unpackers from this factory use '&'; a custom separator is not carried over.
            return new UrlUnpacker();
        }
    }
} // end class UrlUnpacker
