/*
 * Exercises PropertyBag and its helpers: typed and hidden items, dirty tracking that climbs from
 * nested bags to the parent, packing to URL text and unpacking it, the PropertyArrayHelper list
 * view, PropertyBagIndex lookups, and IDHelper's name-to-id mapping.
 */
package com.dranetor.celib.properties;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import org.junit.jupiter.api.Test;

class PropertiesTest {
    @Test
    void bagHoldsTypedHiddenAndDirtyState() {
        PropertyBag bag = new PropertyBag();
        bag.setProperty("count", 5);
        bag.addItem("secret", "x", Property.HIDDEN);
        assertTrue(bag.isDirty());
        assertEquals(5, bag.getInt("count"));
        // size counts only count, so the hidden secret item is expected to be left out.
        assertEquals(1, bag.size());
        assertEquals("x", bag.getString("secret"));
        bag.cleanupChanges();
        assertFalse(bag.isDirty());
        bag.unpack(stream("count=7"));
        assertEquals(7, bag.getInt("count"));
        // Unpacking is expected to leave only what the text holds, so the hidden item is gone.
        assertNull(bag.getItem("secret"));
    }

    @Test
    void nestedBagChangeMarksParentDirty() {
        PropertyBag bag = new PropertyBag();
        bag.addItem("child", null, Property.BAG).getPropertyBag().setProperty("x", "1");
        bag.cleanupChanges();
        // After cleanupChanges, a change inside the child bag marks the parent dirty.
        bag.getPropertyBag("child").setProperty("x", "2");
        assertTrue(bag.isDirty());
    }

    @Test
    void nestedBagSetOrCopiedInMarksParentDirty() {
        PropertyBag bag = new PropertyBag();
        bag.setProperty("set", "x");
        PropertyBag nested = new PropertyBag();
        bag.getItem("set").setValue(nested);
        bag.addItem("copied", new PropertyBag(), 0);
        PropertyBag source = new PropertyBag();
        source.addItem("copied", null, Property.BAG).getPropertyBag().setProperty("y", "1");
        // putAll from a bag whose copied item is a bag is expected to keep change tracking linked
        // to this parent.
        bag.putAll(source);
        bag.cleanupChanges();
        // Changing a bag that was put in through setValue marks the parent dirty.
        nested.setProperty("z", 1);
        assertTrue(bag.isDirty());
        bag.cleanupChanges();
        bag.getPropertyBag("copied").setProperty("y", "2");
        assertTrue(bag.isDirty());
    }

    @Test
    void packedNestedBagIsUnpackedOnRead() {
        PropertyBag bag = new PropertyBag();
        bag.addItem("outer", null, Property.BAG).getPropertyBag().setProperty("in", "a b");
        String packed = (String) new URLPacker().pack(bag, 0, 0, false);
        // The inner bag packs to in=a+b, with the space as +. That text is then encoded again as
        // the outer value, so = becomes %3D and + becomes %2B.
        assertEquals("outer=in%3Da%2Bb", packed);
        PropertyBag back = new PropertyBag();
        back.unpack(stream(packed));
        // Unpacked text carries no flags, so outer reads as a plain string until it is flagged
        // BAG, after which getPropertyBag yields the inner bag.
        back.getItem("outer").setFlags(Property.BAG);
        assertEquals("a b", back.getPropertyBag("outer").getString("in"));
    }

    @Test
    void urlPackerRoundTripsClassNameAndPairs() {
        PropertyBag back = new PropertyBag();
        back.unpack(stream("Class?a=1&b=2"));
        // Text that already has a class name and pairs packs back unchanged, and 2 reads as an
        // int.
        assertEquals("Class?a=1&b=2", new UrlPacker().pack(back, 0, 0, false));
        assertEquals(2, back.getInt("b"));
    }

    @Test
    void urlPackerRoundTripsBareClassNameSpecialCharactersAndNestedBags() {
        PropertyBag bag = new PropertyBag();
        bag.addItem(UrlPacker.mockClassNameId, "Class", Property.HIDDEN);
        PropertyBag back = new PropertyBag();
        back.unpack(stream((String) new UrlPacker().pack(bag, 0, 0, false)));
        assertEquals("Class", back.getString(UrlPacker.mockClassNameId));
        bag.setProperty("text", "a=b&c?d%e+f g");
        PropertyBag child = bag.addItem("child", null, Property.BAG).getPropertyBag();
        child.setProperty("x", 1);
        child.setProperty("y", "2");
        back.unpack(stream((String) new UrlPacker().pack(bag, 0, 0, false)));
        assertEquals("a=b&c?d%e+f g", back.getString("text"));
        assertNull(back.getItem("x"));
        back.getItem("child").setFlags(Property.BAG);
        assertEquals("2", back.getPropertyBag("child").getString("y"));
        back.unpack(stream("a=x?y&b=2"));
        assertEquals("x?y", back.getString("a"));
        // A ? after = belongs to the value, so this text has no class name, and the class name
        // from the earlier unpack is gone.
        assertNull(back.getItem(UrlPacker.mockClassNameId));
    }

    @Test
    void urlPackerUsesItsSeparatorAndEncodesStrings() {
        PropertyBag bag = new PropertyBag();
        bag.setProperty("name", "x,y&z");
        bag.setProperty("flag", true);
        String packed = (String) new URLPacker(',').pack(bag, 0, 0, false);
        // Pair order is not fixed, so only pieces are checked. A comma, which is the separator
        // here, is escaped as %2C inside a value, and & as %26.
        assertTrue(packed.contains("name=x%2Cy%26z"), packed);
        assertTrue(packed.contains(","), packed);
        PropertyBag back = new PropertyBag();
        UrlUnpacker unpacker = new UrlUnpacker(',');
        unpacker.initialize2(packed);
        back.unpack(unpacker);
        assertEquals("x,y&z", back.getString("name"));
        // true packs as 1, which reads back as the string 1 and as the boolean true.
        assertEquals("1", back.getString("flag"));
        assertTrue(back.getBoolean("flag"));
    }

    @Test
    void arrayHelperAddsGetsAndRemoves() {
        PropertyBag bag = new PropertyBag();
        PropertyArrayHelper array = new PropertyArrayHelper(bag);
        array.add("a");
        array.add("b");
        assertEquals(2, array.size());
        assertEquals("b", array.get(1));
        array.remove(1);
        assertEquals(1, array.size());
        // Reading past the end throws NoSuchElementException.
        assertThrows(java.util.NoSuchElementException.class, () -> array.get(3));
    }

    @Test
    void arrayShiftsAroundAnEmptySlot() {
        PropertyBag bag = new PropertyBag();
        PropertyArrayHelper array = new PropertyArrayHelper(bag, 0);
        array.add("a");
        array.add("b");
        array.add("c");
        // delete(2) removes the item keyed 2, which the expected lists show held b, and leaves a
        // gap that reads as null.
        bag.delete(2);
        array.add(0, "x");
        // Inserting at 0 shifts every element, gap included, up one place, and removing at 0
        // shifts them back.
        assertEquals(java.util.Arrays.asList("x", "a", null, "c"), array);
        array.remove(0);
        assertEquals(java.util.Arrays.asList("a", null, "c"), array);
    }

    @Test
    void indexFindsBagsByCriteria() {
        Integer key = IDHelper.toId("SI_NAME");
        PropertyBagIndex index = new PropertyBagIndex(new Integer[] {key});
        PropertyBag a = new PropertyBag();
        a.setProperty(key, "alpha");
        PropertyBag b = new PropertyBag();
        b.setProperty(key, "beta");
        index.add(a);
        index.add(b);
        assertSame(a, index.get(key, "alpha"));
        PropertyBagIndex.Criteria criteria = new PropertyBagIndex.Criteria();
        criteria.addTerm(key, "beta");
        Set found = index.query(criteria);
        assertEquals(Set.of(b), found);
        index.remove(b);
        assertNull(index.get(key, "beta"));
    }

    @Test
    void indexMatchesManyQueryBagsToOneAndUpdatesANullValue() {
        Integer key = IDHelper.toId("SI_NAME");
        PropertyBagIndex index = new PropertyBagIndex(new Integer[] {key});
        PropertyBag a = new PropertyBag();
        a.addItem(key, null, 0);
        index.add(a);
        // a was added while its indexed value was null, and updateBag files it under the new
        // value.
        index.updateBag(a, key, "alpha");
        assertSame(a, index.get(key, "alpha"));
        PropertyBag q1 = new PropertyBag();
        q1.setProperty(key, "alpha");
        q1.setProperty("other", 1);
        PropertyBag q2 = new PropertyBag();
        q2.setProperty(key, "alpha");
        q2.setProperty("other", 2);
        // q1 and q2 differ only in other, which is not an indexed key, and the set is expected to
        // match.
        assertTrue(index.matchesAll(Set.of(q1, q2)));
    }

    @Test
    void idHelperMapsNamesAndIndexedNames() {
        Integer id = IDHelper.toId("SOME_NAME");
        assertEquals(id, IDHelper.toId("SOME_NAME"));
        assertEquals("SOME_NAME", IDHelper.toName(id));
        // Names in these forms must also map back to themselves.
        assertEquals("SI_FILE12", IDHelper.toName(IDHelper.toId("SI_FILE12")));
        assertEquals("#5#", IDHelper.toName(IDHelper.toId("#5#")));
    }

    private static PropertyStream stream(String text) {
        // Uses the default separator, unlike the ',' unpacker built inline above.
        UrlUnpacker unpacker = new UrlUnpacker();
        unpacker.initialize2(text);
        return unpacker;
    }
}
