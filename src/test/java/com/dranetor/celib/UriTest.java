/*
 * Parses and rebuilds each URI and URL format class. Each test checks the hierarchical part, the
 * properties read from the text, the string rebuilt by toString, and which malformed inputs throw.
 */
package com.dranetor.celib;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.celib.exception.LibraryException;
import com.dranetor.celib.uri.*;
import com.dranetor.celib.url.DefaultFormat;
import com.dranetor.celib.url.IiopFormat;
import org.junit.jupiter.api.Test;

class UriTest {
    @Test
    void httpUriParsesQueryAndEchoesIt() throws Exception {
        HttpUri uri = new HttpUri("http://host/p?a=1&b=x");
        // The hierarchical part runs from after the scheme's colon up to the ?, and the query
        // pairs become properties.
        assertEquals("//host/p", uri.getHierPart());
        assertEquals("x", uri.getProperties().getString("b"));
        assertEquals("http://host/p?a=1&b=x", uri.toString());
        // With no query, toString adds no trailing ?.
        assertEquals("http://h/p", new HttpUri("http://h/p").toString());
        assertThrows(UriFormatException.MalformedUriException.class, () -> new HttpUri("ftp://host"));
        // A scheme other than http is rejected, and so is http without the // authority marker.
        assertThrows(UriFormatException.MalformedUriException.class, () -> new HttpUri("http:host"));
    }

    @Test
    void genericUriIsAllProperty() throws Exception {
        GenericUri uri = new GenericUri("any text");
        assertEquals("any text", uri.getStringProperty());
        uri.setStringProperty("other");
        assertEquals("other", uri.toString());
    }

    @Test
    void frsUriSplitsHostAndPath() throws Exception {
        FrsUri uri = new FrsUri("frs://machine/dir/file");
        assertEquals("machine", uri.getHost());
        assertEquals("/dir/file", uri.getPath2());
        // The two-part constructor joins host and path with exactly one slash, even though the
        // host ends with a slash and the path starts without one.
        assertEquals("frs://machine/dir/file", new FrsUri("machine/", "dir/file").toString());
        assertThrows(UriFormatException.MalformedUriException.class, () -> new FrsUri("frs://machine"));
    }

    @Test
    void oscaIiopUriRoundTripsCommaProperties() throws Exception {
        String text = new OscaIiopUri("host", 12, "key").toString();
        // Properties follow the host after ;, as id=value pairs.
        assertEquals("osca:iiop://host;12=key", text);
        assertEquals("key", new OscaIiopUri(text).getProperties().getString(12));
        assertEquals("//host", new OscaIiopUri("osca:iiop://host").getHierPart());
        assertEquals("osca:iiop://host", new OscaIiopUri("osca:iiop://host").toString());
        assertThrows(LibraryException.class, () -> new OscaIiopUri("osca:iop://host"));
    }

    @Test
    void ocaUriReadsAPropertyFromItsSpec() throws Exception {
        String text = new OcaURI("host", java.util.Map.of(3, "a,b")).toString();
        // The comma in the value is written as %2C, and getString decodes it back.
        assertEquals("osca:iiop://host;3=a%2Cb", text);
        assertEquals("a,b", OcaURI.getString(text, 3));
        assertEquals("//host", new OcaURI("osca:iiop://host").getHierPart());
        assertEquals("osca:iiop://host", new OcaURI("osca:iiop://host").toString());
        // A spec of another scheme fails with an AssertionError, not a LibraryException.
        assertThrows(AssertionError.class, () -> OcaURI.getString("http://host", 3));
    }

    @Test
    void urlFormatsParseAndWrite() throws Exception {
        DefaultFormat format = new DefaultFormat("Report?a=1");
        // getNewProperty returns the text before ?.
        assertEquals("Report", format.getNewProperty());
        assertEquals("Report?a=1", format.toString());
        IiopFormat iiop = new IiopFormat("osca:iiop://host/5=v");
        assertEquals("v", iiop.getProperties().getString(5));
        // IiopFormat puts its properties after /, not after the ; that OscaIiopUri uses.
        assertEquals("osca:iiop://host/5=v", new IiopFormat("host", 5, "v").toString());
        assertEquals("//host", new IiopFormat("osca:iiop://host").getHierPart());
        assertThrows(LibraryException.class, () -> new IiopFormat("osca:iiop:host"));
    }
}
