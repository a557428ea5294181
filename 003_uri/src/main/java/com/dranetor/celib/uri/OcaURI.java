package com.dranetor.celib.uri;

import com.dranetor.celib.exception.SILibException;
import com.dranetor.celib.properties.IBagUnpacker;
import com.dranetor.celib.properties.IStreamBagPacker;
import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.celib.properties.URLPacker;
import com.dranetor.celib.properties.URLUnpacker;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Represents an OCA URI.
 */
public class OcaURI extends AbstractURI
{
    static final private String OCA_PROTOCOL = "osca:iiop";

    /**
     * Constructor.
     *
     * @param spec A builtin string representation of the object.
     * @throws SILibException If the string representation is invalid.
     */
    public OcaURI(String spec) throws SILibException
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
        m_protocol = OcaURI.OCA_PROTOCOL;
        m_path = "//" + machine;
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
        m_protocol = OcaURI.OCA_PROTOCOL;
        m_path = "//" + machine;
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
        catch (SILibException e)
        {
            // An invalid spec is treated as a programming error here, so callers get an unchecked
            // AssertionError rather than SILibException.
            throw new AssertionError(e);
        }
        return uri.getProperties().getString(id);
    }

    /** Creates a properties packer.
     * @return The properties packer.
     */
    protected IStreamBagPacker getPacker()
    {
        // Properties are separated by ',', and the unpacker below uses the same separator so a
        // written URI can be parsed back.
        URLPacker packer = new URLPacker(',');
        return packer;
    }

    /** Creates a properties unpacker.
     * @return The properties unpacker.
     */
    protected IBagUnpacker getUnpacker()
    {
        URLUnpacker unpacker = new URLUnpacker(',');
        return unpacker;
    }

    /**
     * Parses the protocol element of a string representation.
     *
     * @param spec The string to parse.
     * @param i The starting location.
     * @returns The location at which following elements continue.
     * @throws URIException If the string is invalid.
     */
    protected int parseProtocol(String spec, int i) throws SILibException
    {
        if ((spec.regionMatches(i, OCA_PROTOCOL, 0, OCA_PROTOCOL.length()))
            && (spec.charAt(i + OCA_PROTOCOL.length()) == ':'))
        {
            m_protocol = OCA_PROTOCOL;
            // Skips the protocol plus the ':' after it: starting at 0, i becomes 10.
            i += OCA_PROTOCOL.length() + 1;
        }
        else
        {
            throw new URIException.Invalid(spec);
        }
        return i;
    }
    
    /**
     * Parses the path element of a string representation.
     *
     * @param spec The string to parse.
     * @param i The starting location.
     * @returns The location at which following elements continue.
     * @throws URIException If the string is invalid.
     */
    protected int parsePath(String spec, int i) throws SILibException
    {
        // The path must open with "//"; a spec that ends right at i throws
        // StringIndexOutOfBoundsException from charAt, not URIException.
        if ((spec.charAt(i) != '/') || (spec.charAt(i + 1) != '/'))
        {
            throw new URIException.Invalid(spec);
        }

        int j = spec.indexOf(';', i + 2);
        if (j == -1)
        {
            j = spec.length();
        }
        // m_path keeps the leading "//", matching what the constructors store, so pathToString can
        // write it back unchanged.
        m_path = spec.substring(i, j);
        // When no ';' was found, i becomes spec.length() + 1, one past the end, so callers must
        // not index from it without checking.
        i = j + 1;
        return i;
    }

    /**
     * Writes the path element of a builtin string representation.
     *
     * @param sw The stream to write to.
     * @param haveProperties Indicates if properties will follow the path.
     * @throws IOException If the stream cannot be written to.
     */
    protected void pathToString(Writer sw, boolean haveProperties) throws IOException
    {
        sw.write(m_path);
        if (haveProperties)
        {
            // The ';' separates the path from the properties; parsePath splits on the first ';'
            // after "//".
            sw.write(';');
        }
    }
}
