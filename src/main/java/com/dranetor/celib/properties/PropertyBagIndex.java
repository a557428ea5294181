/*
 * Keeps a set of property bags with one lookup table per chosen property id, mapping each value
 * seen in that property to the set of bags holding it, and answers queries by intersecting those
 * tables. add() first calls hasMatch(), which turns the new bag's indexed values into Criteria in
 * findMatching() and runs query(), so a bag is stored only when no stored bag agrees with it on
 * all its non-null indexed values. remove() and updateCollection() find table entries through a
 * bag's current property values, so those must still equal what add() filed.
 */
package com.dranetor.celib.properties;

import com.dranetor.celib.trace.Logger;
import com.dranetor.celib.trace.LoggerFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * A basic query engine for property bags.
 * This class indexes property bags by the values of a number of property ids for lookups.
 * Bags are indexed by the values they have when they are added, so a bag's indexed properties
 * should not be changed outside this class while it is in the set.
 */
public class PropertyBagIndex
{
	/**
	 * Used only for the consistency checks in query() and get().
	 */
	private static final Logger logger = LoggerFactory.getLogger("com.dranetor.celib.properties.QBSet");
	/** A map that contains all indicies for this set.
	 * This map is of the form Integer(prop id) --> Map(value --> HashSet[bags])
	 */
	private Map indexes;
	/** All the bags in the set.
	 * Used to search all our bags, or to know the number of bags.
	 */
	private Set bags = new HashSet();

	/** Makes a new set with the given indicies. */
	public PropertyBagIndex(Integer[] indexnames)
	{
		this(indexnames, null);
	}
	/** Makes a new set with the given indicies; an index with a comparator is backed by a TreeMap, the others by a HashMap. */
	public PropertyBagIndex(Integer[] indexnames, Comparator[] comparators)
	{
		// Each listed property id gets its own table of value to set of bags; ids not listed here
		// are ignored by findMatching() and add().
		indexes = new HashMap();
		for (int i = 0; i < indexnames.length; i++)
		{
			Integer indexname = indexnames[i];
			if (comparators != null)
			{
				// The comparators array is read in step with indexnames, so when given it needs at
				// least as many entries; a null entry falls back to a HashMap.
				Comparator comparator = comparators[i];
				if (comparator != null)
				{
					// A TreeMap index compares values with this comparator, so lookups in query()
					// and add() find values the comparator treats as equal, not only those equal
					// by equals().
					indexes.put(indexname, new TreeMap(comparator));
				}
				else
				{
					indexes.put(indexname, new HashMap());
				}
			}
			else
			{
				indexes.put(indexname, new HashMap());
			}
		}
	}

	/** Returns a set of all bags in this set. */
	public Set getBags()
	{
		// This is the internal set itself, not a copy, so changing it bypasses the per-property
		// tables.
		return this.bags;
	}

	/** Returns whether every bag in the given set has a match in this set. */
	public boolean matchesAll(Set qbs)
	{
		// an optimization: an empty set has no match for any of the qbs.
		if (this.size() == 0 && qbs.size() > 0)
		{
			return false;
		}

		// An empty set of bags gives true; the loop stops at the first bag with no match.
		Iterator it = qbs.iterator();
		while (it.hasNext())
		{
			PropertyBag qb = (PropertyBag) it.next();
			if (this.hasMatch(qb) == false)
			{
				return false;
			}
		}
		return true;
	}

	/** Returns whether or not the parameter bag, or a bag matching it on the indexed keys, is in this set. */
	public boolean hasMatch(PropertyBag testBag)
	{
		// a quick check first: the bag itself may be in the set.
		if (this.bags.contains(testBag))
		{
			return true;
		}

		// otherwise, use a query to find a matching bag.
		Set ourQueryMatches = this.findMatching(testBag);
		// A true result can come from any stored bag that agrees on the test bag's indexed values,
		// even if the two differ on other properties.
		return ourQueryMatches.size() == 0 ? false : true;
	}

	/** Returns a set of bags that match the given bag on all indexed keys it has a value for. */
	public Set findMatching(PropertyBag testBag)
	{
		// Only indexed keys with a non-null value become terms; if there are none the criteria is
		// empty and query() returns every stored bag, so such a test bag matches any non-empty
		// set. Example: with ids 1 and 2 indexed, a test bag {1:"x", 3:"z"} gives the single term
		// 1="x".
		Criteria criteria = new Criteria();
		// for all keys in the bag
		for (Iterator iter = testBag.keySet().iterator(); iter.hasNext();)
		{
			Integer key = (Integer)iter.next();
			// filter out keys we're not indexing
			if (this.indexes.containsKey(key))
			{
				// get the property and check its value.
				Property testingProp = testBag.getItem(key);
				if (testingProp != null)
				{
					Object val = testingProp.getValue();

					if ( val != null )
					{
						criteria.addTerm(key,val);
					}
				}
			}
		}

		// perform QB
		return this.query(criteria);
	}

	/** Performs a basic incremental query on the indexed hashmaps. */
	public Set query(Criteria criteria)
	{
		// start with all our bags and narrow them down term by term.
		Set matchingBags = new HashSet(this.bags);

		// for all search terms, while there is anything left to match
		for (Iterator termit = criteria.getTerms().iterator(); termit.hasNext() && matchingBags.size() > 0;)
		{
			Term qbTerm = (Term) termit.next();

			// Each term must use an indexed key; an unindexed key gives a null table, which the
			// check below flags.
			Map index = (Map) this.indexes.get(qbTerm.getKey());
			logger.assertNotNull(index, "index");
			// grab the hashset that holds all my matching bags, and trim out anything not in that set
			Set allMatchesWithIndex = (Set) index.get(qbTerm.getValue());
			// trim out any items in the matchingBags set that are not in this set.
			// if no one has this value in this index, clear the set
			if (allMatchesWithIndex != null)
			{
				// Intersects with the bags holding this value; with terms 1="x" and 2="y", only
				// bags found in both the "x" set and the "y" set survive.
				matchingBags.retainAll(allMatchesWithIndex);
			}
			else
			{
				matchingBags.clear();
			}
		}
		// The result is a fresh set copied from bags before trimming, so callers may change it
		// without touching the index.
		return matchingBags;
	}

	/** A basic criteria class to pass to query(). */
	public static class Criteria
	{
		private Set terms = new HashSet();

		/** Adds a term to the criteria. */
		public void addTerm(Integer key, Object value)
		{
			// Since Term equality looks only at the key, this set holds at most one term per key;
			// a second addTerm() with the same key keeps the first value, because HashSet.add
			// leaves an equal element in place.
			this.terms.add(new Term(key, value));
		}

		/** Clears all the terms from the criteria.
		 */
		public void clear()
		{
			terms.clear();
		}

		/** Removes all terms with the given key.
		 */
		public void removeTerm(Integer key)
		{
			Iterator iter = terms.iterator();
			while (iter.hasNext())
			{
				Term term = (Term) iter.next();
				if (term.getKey().equals(key))
				{
					// Removing through the iterator keeps the loop valid while the set shrinks.
					iter.remove();
				}
			}
		}

		private Set getTerms()
		{
			return terms;
		}
	}

	/**
	 * A key and value pair that is never changed after construction; hashed and compared by key
	 * alone.
	 */
	private static class Term
	{
		private Integer key;
		private Object value;
		public Term(Integer key, Object value)
		{
			this.key = key;
			this.value = value;
		}
		public Integer getKey()
		{
			return key;
		}
		public Object getValue()
		{
			return value;
		}

		/** Two terms are the same if their keys are the same. */
		public boolean equals(Object obj)
		{
			if (obj instanceof Term)
			{
				Term sterm = (Term) obj;
				return sterm.getKey().equals(this.key);
			}
			return false;
		}
		public int hashCode()
		{
			// Kept consistent with equals(), which ignores the value.
			return this.key.hashCode();
		}
	}

	/** Adds the given bag, if no matching bag exists already.
	 * @return false if we already have a matching bag, or true if we added this one to the set.
	 */
	public boolean add(PropertyBag bag)
	{
		// only add the bag if it's really unique.
		if (this.hasMatch(bag) == false)
		{
			// The bag joins the set before indexing; for each indexed id it is then filed under
			// its current value, creating that value's set on first use.
			this.bags.add(bag);
			// for each index
			for (Iterator iter = this.indexes.keySet().iterator(); iter.hasNext();)
			{
				Integer indexKey = (Integer) iter.next();
				Map index = (Map) this.indexes.get(indexKey);
				Property testingProp = bag.getItem(indexKey);

				// Bags without the property are absent from that table, so any query with a term
				// on that id excludes them.
				if (testingProp != null)
				{
					Object val = testingProp.getValue();
					Set allMatchesWithIndex = (Set) index.get(val);
					if (allMatchesWithIndex == null)
					{
						allMatchesWithIndex = new HashSet();
						index.put(val, allMatchesWithIndex);
					}
					allMatchesWithIndex.add(bag);
				}
			}
			return true;
		}
		// Nothing is indexed when a match already exists, so re-adding a stored bag changes
		// nothing.
		return false;
	}

	/** A helper method to add all elements of the given collection.
	 */
	public void addAll(Collection c)
	{
		for (Iterator iter = c.iterator(); iter.hasNext();)
		{
			PropertyBag element = (PropertyBag) iter.next();
			// The result of add() is dropped, so bags matching one already stored are skipped
			// without notice.
			this.add(element);
		}
	}

	/** Adds each element of the given bags.
	 */
	public void addArray(PropertyBag[] bags)
	{
		for (int i = 0; i < bags.length; i++)
		{
			this.add(bags[i]);
		}
	}

	/** Helper method to get a loner from our index.
	 * Assumes that our index of key is unique.
	 */
	public PropertyBag get(Integer key, String val)
	{
		// A single-term query; the value is looked up in the key's table, so the key must be
		// indexed.
		Criteria c = new Criteria();
		c.addTerm(key, val);
		Set matches = this.query(c);
		// Flags a key whose values turn out not to be unique among the stored bags.
		logger.assertTrue(matches.size() <= 1, "get(): shoulnd't have more than one matches");
		if (matches.size() == 0)
		{
			return null;
		}
		Iterator iter = matches.iterator();
		return (PropertyBag) iter.next();
	}

	/** Removes all the property bags from the given collection.
	 */
	public void removeAll(Collection collection)
	{
		for (Iterator iter = collection.iterator(); iter.hasNext();)
		{
			PropertyBag elem = (PropertyBag) iter.next();
			this.remove(elem);
		}
	}
	/** Removes all the property bags from the given array.
	 */
	public void removeArray(PropertyBag[] bagArray)
	{
		for (int i = 0; i < bagArray.length; i++)
		{
			PropertyBag qb = bagArray[i];
			this.remove(qb);
		}
	}

	/**
	 * Unfiles the bag using its current property values; a bag not in the set still walks every
	 * table, and values changed since add() make it miss the entries it was filed under.
	 */
	public void remove(PropertyBag bag)
	{
		this.bags.remove(bag);
		// for each index
		for (Iterator iter = this.indexes.keySet().iterator(); iter.hasNext();)
		{
			Integer indexKey = (Integer) iter.next();
			Map index = (Map) this.indexes.get(indexKey);
			Property testingProp = bag.getItem(indexKey);
			if (testingProp != null)
			{
				Object val = testingProp.getValue();
				Set allMatchesWithIndex = (Set) index.get(val);
				if (allMatchesWithIndex != null)
				{
					allMatchesWithIndex.remove(bag);
					// cleanup if no one has that val anymore
					if (allMatchesWithIndex.size() == 0)
					{
						index.remove(val);
					}
				}
			}
		}
	}

	/** Bulk-updates the given QBs by the given property to a new value.
	 * @param c a collection of PropertyBag objects
	 * @param indexKey the key of the property that's getting update.
	 * @param newValue the value to set the property for.
	 */
	public void updateCollection(Collection c, Integer indexKey, Object newValue)
	{
		// if we have no bags to update, return immediately.
		if (c.size() == 0)
		{
			return;
		}
		
		Iterator bagIter = c.iterator();
		
		// get the index mapping our changing value to bags.
		Map index = (Map) this.indexes.get(indexKey);
		
		// get a link to the bags that have this new value to add to.
		Set allMatchesWithIndex = (Set) index.get(newValue);
		// The target set is created before the loop, even if no bag ends up moving into it.
		if (allMatchesWithIndex == null)
		{
			// sized for the bags being updated
			allMatchesWithIndex = new HashSet(c.size());
			index.put(newValue, allMatchesWithIndex);
		}
		
		// for each bag...
		while (bagIter.hasNext())
		{
			PropertyBag bag = (PropertyBag) bagIter.next();
			Property indexProp = bag.getItem(indexKey);
			if (indexProp != null)
			{
				// get the old val
				Object oldValue = indexProp.getValue();
				// Bags already holding newValue are left as they are; a null old value is filed
				// under null too.
				if ( !Objects.equals(oldValue, newValue) ) 
				{
					// remove it from the old value's set
					Set oldSetForVal = (Set) index.get(oldValue);
					oldSetForVal.remove(bag);
					
					// update the bag's property
					indexProp.assignValue(newValue);
					// add it to the new value's set
					allMatchesWithIndex.add(bag);
				}
			}
			else
			{
				// set the property and add it to the new value's set
				bag.setProperty(indexKey, newValue);
				allMatchesWithIndex.add(bag);
			}
		}
	}

	/** Bulk-updates the given QBs by the given property to a new value.
	 * This calls updateCollection().
	 */
	public void updateArray(PropertyBag[] bags, Integer indexKey, Object newValue)
	{
		// Arrays.asList wraps the array as a list, so an empty array returns at once in
		// updateCollection().
		Collection c = Arrays.asList(bags);
		this.updateCollection(c, indexKey, newValue);
	}

	/** Updates the given bag's indexKey property.
	 */
	public void updateBag(PropertyBag bag, Integer indexKey, Object newValue)
	{
		this.updateArray(new PropertyBag[]{bag}, indexKey, newValue);
	}

	/** The number of elements in this set.
	 */
	public int size()
	{
		return this.bags.size();
	}
	
	/** Prints all the QBs in this set, each followed by a newline.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (Iterator iter = this.bags.iterator(); iter.hasNext();)
		{
			PropertyBag qb = (PropertyBag) iter.next();
			// Each line comes from PropertyBag.toString(); the order follows HashSet iteration and
			// is unspecified.
			sb.append(qb + "\n");
		}
		return sb.toString();
	}
}
