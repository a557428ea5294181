/*
 * Maps property names to Integer ids and back, keeping both directions in static caches. The
 * caches are filled from a resource file at class load and extended on demand. The id space is
 * split by range: plain decimal ids, fixed ids at 0x01000000 plus a value, named indexed bases
 * that each own a 0x01000000-wide block from 0x02000000, and run-time names above 0x10000000.
 * toId2 resolves a name by trying, in order, a leading-digit number, a base0-style indexed name,
 * the cache, a #n# form and finally a new id; toName reverses these cases. The allocation counters
 * advance under one lock.
 */
package com.dranetor.celib.properties;

import com.dranetor.celib.cache.BoundedHashMap;
import com.dranetor.celib.cache.SnapshotMap;
import com.dranetor.celib.classloader.ClassLoaderHelper;
import com.dranetor.celib.trace.Logger;
import com.dranetor.celib.trace.LoggerFactory;
import com.dranetor.celib.util.IntegerParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * IDHelper can convert between integer IDs and String names.
 * <ul>
 * <li>[0..0x00ffffff] = standard numeric ID</li>
 * <li>[0x01000000..0x01ffffff] = indexed property</li>
 * <li>[0x02000000..0x0fffffff] = named indexed bases</li>
 * <li>above 0x10000000 = names allocated at run time</li>
 * </ul>
 */
public class IDHelper {
    // trace manager
    private static final Logger logger = LoggerFactory.getLogger("com.dranetor.celib.properties.IDHelper");

    /**
     * Start of indexed property IDs.
     */
    private static final int INDEXED_BASE = 0x01000000;
    /**
     * End of the named indexed range; run-time named ids start here.
     */
    private static final int NAMED_LIMIT = 0x10000000;

    /**
     * Start of named indexed bases.
     */
    private static final int NEW_INDEXED_BASE = 0x02000000;
    /**
     * Step between allocated named indexed bases.
     */
    private static final int INDEXED_START = 0x01000000;

    /**
     * Platform low mask
     */
    private static final int LOW_MASK = 0x00ffffff;

    /**
     * Platform high mask
     */
    private static final int HIGH_MASK = 0xff000000;

    /**
     * Cache for name to ID mappings: <String,
     * Integer>
     */
    private static SnapshotMap nameToIdCache = new SnapshotMap(
            new BoundedHashMap(800));

    /**
     * Cache for ID to Name mappings: <Integer,
     * String>
     */
    private static SnapshotMap idToNameCache = new SnapshotMap(new HashMap(
            800));

    /**
     * It starts off with NAMED_LIMIT and increments by 1 every time a new string
     * is mapped to an integer Id
     */
    private static int nextNamedId = NAMED_LIMIT;

    /**
     * It starts off with NEW_INDEXED_BASE and increments by INDEXED_START every
     * time a new indexed property is allocated
     */
    private static int nextIndexedId = NEW_INDEXED_BASE;

    /**
     * Object defined for synchronizing methods
     */
    private static final Object lock = new Object();

    /**
     * Delimiter around numeric names of the form #n#
     */
    private static final String HASH_DELIMITER = "#";

    /**
      *   Load the names and standard IDs of the commonly used properties.
      */
    static {
        // clearCaches runs after the load, so the snapshot it takes includes the predefined names
        // and indexed bases.
        loadPredefined("com/dranetor/celib/properties/WirePropIDs.properties");
        clearCaches();
    }

    /**
     * Return the name of an ID.
     *
     * @param id the ID
     * @return the corresponding name, or #number# if unknown
     */
    public static String toName(Integer id) {
        // Ids from 0 through 0x00ffffff come back as plain decimal text, for example 42 gives
        // "42", without consulting the cache.
        if (0 <= id.intValue() && id.intValue() < INDEXED_BASE) //standard values
            return id.toString();
        if (isNamed(id)) {
            // name of the base ("...0") with its trailing digit replaced by the index
            Integer baseId = new Integer(id.intValue() & HIGH_MASK);
            // The block base (top byte only) must have a cached name ending in one digit, which is
            // replaced by the low 24 bits in decimal. For example, if 0x02000000 is "SI_FILE0",
            // then 0x0200000C gives "SI_FILE12".
            String baseName = (String)idToNameCache.get(baseId);
            String numString = Integer.toString(id.intValue() & LOW_MASK);
            return baseName.substring(0, baseName.length() - 1) + numString;
        } // namedID
        String name = (String)idToNameCache.get(id);
        if (name != null)
            return name;
        // Unknown ids come back as #n# with n = id - 0x01000000, the form toId2 parses back; an
        // unnamed 0x01000005 gives "#5#".
        return HASH_DELIMITER + plain(id.intValue()) + HASH_DELIMITER;
    }

    /**
     * Compute property id from this name; unknown names get a newly
     * allocated id.
     */
    public static Integer toId2(String name) {
        Integer id = null;
        // A name starting with a digit is parsed as a whole integer first, and the later rules run
        // only if that yields null. An empty name throws StringIndexOutOfBoundsException here.
        if (isDigit(name.charAt(0)))
            id = IntegerParser.parseIntegerOrNull(name);
        if (id == null) {
        	// Only names ending in a digit can be indexed names such as SI_FILE12; indexedNameToId
        	// returns null when the matching base0 name is not a named indexed base.
        	if ( isDigit(  name.charAt( name.length()-1) ) ) {
                id = indexedNameToId(name);
        	}
            if (id == null) {
                id = (Integer)nameToIdCache.get(name);
                if (id == null) {
                    if (isHashName(name)) {
                        int iLength = HASH_DELIMITER.length();
                        name=name.substring(iLength,name.length()-iLength);
                        int iIndex = Integer.parseInt(name);
                        // "#5#" loses its delimiters and 5 maps to 0x01000005 through toIndexed,
                        // with nothing cached. A non-numeric middle throws NumberFormatException.
                        id = new Integer( IDHelper.toIndexed(iIndex) );
                    } else {
                        Integer newId;
                        synchronized (lock) {
                            // The counter is pre-incremented, so the first run-time id is
                            // 0x10000001. Only the increment is locked; the id kept is the one
                            // putIfAbsent returns, and the reverse mapping is recorded under that
                            // id.
                            newId = new Integer(++nextNamedId);
                        }
                        String newString = new String(name);
                        id = (Integer)nameToIdCache.putIfAbsent(newString,newId);
                        idToNameCache.putIfAbsent(id,newString);
                    }
                }
            }
        }
        return id;
    }

    /**
     * If name is of the form base12 and base0 is a named indexed property,
     * return the id of base0 plus the index. Return null if not.
     */
    private static Integer indexedNameToId(String name) {
        if (isDigit(name.charAt(name.length() - 1))) {
            int index = name.charAt(name.length() - 1) - '0'; // convert from
                                                              // character to
            // number
            int multiplier = 10;
            int i = name.length() - 2;
            // Example "SI_FILE12": index starts at 2, and this loop adds 10*1 for '1' and then
            // stops at 'E'. That leaves shortName "SI_FILE" and the lookup "SI_FILE0"; with that
            // base at 0x02000000 the result is 0x0200000C.
            while (isDigit(name.charAt(i--)) && i > 0) {
                index += multiplier * (name.charAt(i + 1) - '0');
                // Shifting left by one and then adding the value shifted by two multiplies by 2
                // and then by 5, so the multiplier grows 10, 100, 1000.
                multiplier <<= 1;
                multiplier += (multiplier << 2);
            }

            // make string base0 and check if in table
            String shortName = name.substring(0, i + 2);
            String indexName = shortName + '0';
            Integer cacheIntValue = (Integer)nameToIdCache.get(indexName);
            //check if in table and value in table is indexed
            if (cacheIntValue != null && isNamed((cacheIntValue).intValue()))
                return index == 0 ? cacheIntValue : new Integer(cacheIntValue.intValue() + index);
        } else
            throw new IllegalArgumentException("This is not an indexed property name.  Call nameToID instead");

        return null;
    }

    /**
     * Find or create new ID for this indexed name.
     */
    private static Integer allocateIndexed(String name) {
        // A name already in the cache returns its existing id, so repeated calls for one name
        // allocate nothing.
        Integer oldIntValue = (Integer)nameToIdCache.get(name);
        if (oldIntValue == null) {
            Integer newId;
            synchronized (lock) {
                // Bases go 0x02000000, 0x03000000 and so on up to 0x0f000000; once the next would
                // reach 0x10000000, further allocations throw IllegalArgumentException.
                if (nextIndexedId < NAMED_LIMIT) {
                    newId = new Integer(nextIndexedId);
                    nextIndexedId += INDEXED_START;
                } else {
                    throw new IllegalArgumentException(
                            "No new indexed properties should be defined."
                                    + "  Use the default indexed properties"
                                    + " 1, 2, 3, ...");
                }
            }

            oldIntValue = (Integer)nameToIdCache.putIfAbsent(name,newId);
            idToNameCache.putIfAbsent(oldIntValue,name);
        }
        return oldIntValue;
    }

    /**
     * Define a fixed ID for a name.
     *
     * @param name
     * @param value must be between 0 and 0x0f000000 (251658240) inclusive.
     * @return the ID: throws IllegalArgumentException if value is out of range
     */
    public static Integer defineFixed(String name, int value) {
        // Accepts 0 through 0x0F000000, and the id is 0x01000000 plus the value, so value 7
        // becomes 0x01000007; the returned id is what putIfAbsent gives back for the name.
        if ( value<0 || value>251658240 ) {
            throw new IllegalArgumentException();
        }
        Integer intValue = (Integer)nameToIdCache.putIfAbsent(name,new Integer(INDEXED_BASE + value));
        idToNameCache.putIfAbsent(intValue,name);
        return intValue;
    }

    /**
     * Return property id from string.
     */
    static public Integer toId(String name) {
      return toId2(name);
    }


    /**
     * Return the id just below the next indexed base after the given id.
     *
     * @param id Any valid indexed property id
     * @return the last indexed property
     */
    public static Integer lastIndexedId(Integer id) {
        // For 0x02000000 this gives 0x02FFFFFF, the top of that base's block.
        return new Integer(id.intValue() + INDEXED_BASE - 1);
    }

    public static Integer toIdOf(Object id) {
        // Integers pass unchanged with no range check, Strings go through toId2 and may allocate,
        // and null or any other type throws IllegalArgumentException.
        if (id instanceof Integer) {
            return (Integer)id;
        } else if (id instanceof String) {
            return toId2(((String)id));
        } else {
            throw new IllegalArgumentException("property id must be either Integer or String");
        }
    }

    public static String toNames(Integer[] ids) {
        StringBuffer result = new StringBuffer();
        // A null or empty array gives "*"; otherwise the toName results are joined by commas with
        // no spaces.
        if (ids == null || ids.length <= 0) {
            result.append('*');
        } else {
            for (int i = 0; i < ids.length; ++i) {
                Integer id = ids[i];
                if (i == 0)
                    result.append(toName(id));
                else
                    result.append(("," + toName(id)));
            }
        }
        return result.toString();
    }

    /*****************************
     * convenience numerical tests *
     ******************************/

    public static boolean isDigit(char c) {
        return (c >= '0' && c <= '9');
    }

    public static boolean isIndexed(int id) {
        return (id >= INDEXED_BASE && id < NEW_INDEXED_BASE);
    }

    /**
     * Verify the ID is in the named range.
     */
    public static boolean isNamed(int id) {
        return (id >= NEW_INDEXED_BASE && id < NAMED_LIMIT);
    }

    /**
     * Is this standard?
     */
    public static boolean isStandard(int id) {
        // Negative ids also count as standard.
        return (id < INDEXED_BASE);
    }

    public static boolean isHashName(String name) {
         return (name.startsWith(HASH_DELIMITER) && name.endsWith(HASH_DELIMITER));
    }


    /**
     * Convert a standard id to indexed.
     *
     * @param id the id to convert
     * @return the converted id
     */
    public static int toIndexed(int id) {
        // Inverse of plain: plain(toIndexed(5)) is 5, and toIndexed(5) is 0x01000005.
        return (id + INDEXED_BASE);
    }

    /**
     * Converts named IDs to standard.
     */
    public static int toStandard(int id) {
        return id;
    }

    /**
     * Combines an index base with an id.
     *
     * @param indexBase placed in the top byte
     * @param id value to use with offset base
     * @returns the combined id
     */
    static public int combine (int indexBase, int id ) {
        // combine(2, 12) gives 0x0200000C; the id must fit in 24 bits or the OR spills into the
        // top byte.
        return ( (indexBase<<24 ) | id );
    }

    /**
     * Extracts index from an indexed property id
     *
     * @param id property id
     * @return index base for the indexed property
     */
    public static int fromIndexed(int id) {
        return id;
    }

    /**
     * Removes the indexed base from an indexed property
     *
     * @param id
     * @return
     */
    public static int plain (int id) {
    	return id-INDEXED_BASE;
    }

    /**
     * Utility to split an ID into its top byte and its low 24 bits.
     * For example, 0x01010020 would be split into 1 and 0x00010020
     * @param id value to use with offset base
     */
    static public int[] split(int id) {
        int[] base = new int[2];
        // The shift keeps the sign, so 0xff000000 splits into -1 and 0.
        base[0] = id >> 24;
        base[1] = id & LOW_MASK;
        return base;
    }

    /*******************
     * property caches *
     *******************/

    protected static void clearCaches() {
        nameToIdCache.snapshot();
        idToNameCache.snapshot();
    }

    private static void loadPredefined(String propFileInput) {
        try (InputStream inputStream = ClassLoaderHelper.getResourceAsStream(propFileInput)) {
              Properties prop = new Properties();
              prop.load(inputStream);
              // A key with a numeric value is fixed through defineFixed. A key with an empty value
              // gets a run-time id through toId.
              for ( Enumeration e = prop.keys() ; e.hasMoreElements() ;){
                  String sPropName = (String)e.nextElement();
                  String sPropValue = prop.getProperty(sPropName);
                  if (sPropValue != null && sPropValue.trim().length() != 0) {
                      try {
                        defineFixed(sPropName, Integer.parseInt(sPropValue));
                      }
                      catch (NumberFormatException nfe) {
                        // The bad entry is skipped and loading goes on with the remaining keys.
                        logger.error("(loadPredefinedProperties:342): fileName:" + propFileInput +",key=" + sPropName + ",value=" + sPropValue,nfe);
                      }
                  }
                  else {
                        //If the value is empty, then use toId to put properties.
                        toId(sPropName);
                  }
                }
        } catch (IOException e) {
            // A read failure is only logged; the indexed bases below are still allocated.
            logger.error("(loadPredefinedProperties:353): can't load property file:" + propFileInput,e);
        }
        //add properties for indexed.
        allocateIndexed("SI_FILE0");
        // Base names end in 0 because toName replaces that last character with the index and
        // indexedNameToId looks up name plus '0'. In this order, SI_FILE0 gets 0x02000000 and
        // SI_TEMPLATE_DATE0 gets 0x03000000, unless a name was already cached.
        allocateIndexed("SI_TEMPLATE_DATE0");
        allocateIndexed("SI_TEMPLATE_DAY0");
        allocateIndexed("SI_FOLDER_NAME0");
        allocateIndexed("SI_FOLDER_ID0");
        allocateIndexed("SI_FOLDER_OBTYPE0");
        allocateIndexed("SI_LOGON0");
        allocateIndexed("SI_PROMPT0");
        allocateIndexed("SI_VALUE0");
        allocateIndexed("SI_ALERT0");
        allocateIndexed("SI_GROUP_MEMBER0");
        allocateIndexed("SI_SUBGROUP0");
        allocateIndexed("SI_SUBST_STRING0");

    }

} // end class IDHelper
