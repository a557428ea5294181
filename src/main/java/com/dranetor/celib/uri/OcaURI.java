package com.dranetor.celib.uri;

import com.dranetor.celib.exception.LibraryException;
import com.dranetor.celib.properties.PropertyBagWriter;
import com.dranetor.celib.properties.PropertyStream;
import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.celib.properties.URLPacker;
import com.dranetor.celib.properties.UrlUnpacker;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Represents an OCA URI.
 */
public class OcaURI extends AbstractUri
{
    static final private String OCA_PROTOCOL = "osca:iiop";

    /**
     * Constructor.
     *
     * @param spec A builtin string representation of the object.
     * @throws LibraryException If the string representation is invalid.
     */
    public OcaURI(String spec) throws LibraryException
    {
        super(spec);
    }

    /**
     * Constructor.
     *
     * @param machine The machine the URI refers to.
     * @param id The id of the single property.
     * @param value The value of the single property.
     */
    public OcaURI(String machine, Integer id, String value)
    {
        scheme = OcaURI.OCA_PROTOCOL;
        hierPart = "//" + machine;
        PropertyBag pb = getProperties();
        // The 0 passed here is also used for every entry in the map constructor.
        pb.addItem(id, value, 0);
    }

    /**
     * Constructor.
     *
     * @param machine The machine the URI refers to.
     * @param props The properties to add, keyed by id.
     */
    public OcaURI(String machine, Map<Integer, String> props)
    {
        scheme = OcaURI.OCA_PROTOCOL;
        hierPart = "//" + machine;
        PropertyBag pb = getProperties();
        for (Map.Entry<Integer, String> entry : props.entrySet())
        {
            pb.addItem(entry.getKey(), entry.getValue(), 0);
        }
    }

    /**
     * Retrieves a string value from a property bag.
     *
     * @param spec The URI representing the property bag.
     * @param id The id of the property.
     * @returns The value of the property.
     */
    public static String getString(String spec, Object id)
    {
        OcaURI uri;
        try
        {
            uri = new OcaURI(spec);
        }
        catch (LibraryException e)
        {
            // An invalid spec is treated as a programming error here, so callers get an unchecked
            // AssertionError rather than LibraryException.
            throw new AssertionError(e);
        }
        return uri.getProperties().getString(id);
    }

    /** Creates a properties packer.
     * @return The properties packer.
     */
    protected PropertyBagWriter newPropertyFormatter()
    {
        // Properties are separated by ',', and the unpacker below uses the same separator so a
        // written URI can be parsed back.
        return new URLPacker(',');
    }

    /** Creates a properties unpacker.
     * @return The properties unpacker.
     */
    protected PropertyStream newPropertyReader()
    {
        return new UrlUnpacker(',');
    }

    /**
     * Parses the protocol element of a string representation.
     *
     * @param spec The string to parse.
     * @param i The starting location.
     * @returns The location at which following elements continue.
     * @throws LibraryException If the string is invalid.
     */
    protected int parseScheme(String spec, int i) throws LibraryException
    {
        if ((spec.regionMatches(i, OCA_PROTOCOL, 0, OCA_PROTOCOL.length()))
            && (spec.charAt(i + OCA_PROTOCOL.length()) == ':'))
        {
            scheme = OCA_PROTOCOL;
            // Skips the protocol plus the ':' after it: starting at 0, i becomes 10.
            i += OCA_PROTOCOL.length() + 1;
        }
        else
        {
            throw new UriFormatException.MalformedUriException(spec);
        }
        return i;
    }
    
    /**
     * Parses the path element of a string representation.
     *
     * @param spec The string to parse.
     * @param i The starting location.
     * @returns The location at which following elements continue.
     * @throws LibraryException If the string is invalid.
     */
    protected int parseHierPart(String spec, int i) throws LibraryException
    {
        // The path must open with "//"; a spec that ends right at i throws
        // StringIndexOutOfBoundsException from charAt, not LibraryException.
        if ((spec.charAt(i) != '/') || (spec.charAt(i + 1) != '/'))
        {
            throw new UriFormatException.MalformedUriException(spec);
        }

        int j = spec.indexOf(';', i + 2);
        if (j == -1)
        {
            j = spec.length();
        }
        // hierPart keeps the leading "//", matching what the constructors store, so writeHierPart can
        // write it back unchanged.
        hierPart = spec.substring(i, j);
        // When no ';' was found, i stays at spec.length().
        i = Math.min(j + 1, spec.length());
        return i;
    }

    /**
     * Writes the path element of a builtin string representation.
     *
     * @param sw The stream to write to.
     * @param haveProperties Indicates if properties will follow the path.
     * @throws IOException If the stream cannot be written to.
     */
    protected void writeHierPart(Writer sw, boolean haveProperties) throws IOException
    {
        sw.write(hierPart);
        if (haveProperties)
        {
            // The ';' separates the path from the properties; parseHierPart splits on the first ';'
            // after "//".
            sw.write(';');
        }
    }
}
