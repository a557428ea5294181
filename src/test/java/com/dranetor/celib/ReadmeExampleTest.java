/*
 * Packs a bag that holds a hidden class-name item and one pair into a URL string, then unpacks
 * that string into a fresh bag and checks that both come back.
 */
package com.dranetor.celib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.celib.properties.Property;
import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.celib.properties.UrlPacker;
import com.dranetor.celib.properties.UrlUnpacker;
import org.junit.jupiter.api.Test;

class ReadmeExampleTest {
    @Test
    void packsABagToAUrlStringAndReadsItBack() {
        PropertyBag bag = new PropertyBag();
        bag.addItem(UrlPacker.mockClassNameId, "Report", Property.HIDDEN);
        bag.setProperty("a", 1);
        String packed = (String) new UrlPacker().pack(bag, 0, 0, false);
        // The hidden class-name item becomes the text before ?, and a=1 becomes the query pair.
        assertEquals("Report?a=1", packed);
        PropertyBag back = new PropertyBag();
        UrlUnpacker unpacker = new UrlUnpacker();
        unpacker.initialize2(packed);
        back.unpack(unpacker);
        assertEquals(1, back.getInt("a"));
        assertEquals("Report", back.getString(UrlPacker.mockClassNameId));
    }
}
