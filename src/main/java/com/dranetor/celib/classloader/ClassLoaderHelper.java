package com.dranetor.celib.classloader;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads classes and resources, using the context class loader
 * where the Java version provides one (not on Java 1.1).
 *
 */
public class ClassLoaderHelper
{
    /**
     * Set once during class initialization and never reassigned.
     */
    static private IClassLoader loader ;

	/**
	 * Chooses the loader implementation by Java version.
	 */
    static
    {
            String jver = System.getProperty("java.version");
            // A missing java.version property also selects the Java 1.1 variant.
            if (jver != null && !jver.startsWith("1.1")) 
            {
				// Java 1.2 and later
                loader = new IClassLoader()
                {
                    public Class loadClass(String className)
                        throws ClassNotFoundException
                    {
			            try
			            {
                            // Catching Exception also covers a null context loader: its
                            // NullPointerException, like a ClassNotFoundException, falls back to
                            // Class.forName.
                            return Thread.currentThread().getContextClassLoader().loadClass(className);
				            
			            }
			            catch(Exception e)
			            {
                            return Class.forName(className);
			            }
                    }
                    
                    public java.io.InputStream getResourceAsStream(String resourceName)
                    {
                        java.io.InputStream inputStream = null ;

                        //check the context classLoader first
                        ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();

                        // Lookup order is context loader, this class's loader, then the system
                        // loader; the first non-null result wins.
                        if ( ctxClassloader != null ) 
                        {
                            inputStream = ctxClassloader.getResourceAsStream(resourceName);
                        }

                        if ( inputStream == null )
                        {
                            //check this classes classloader 
                            inputStream = this.getClass().getClassLoader()
                                        .getResourceAsStream(resourceName);

                            //check the system classloader
                            if ( inputStream == null )
                            {
                                inputStream = ClassLoader.getSystemResourceAsStream(resourceName);
                            }
                        }

                        return inputStream ;
                    }
                    
                    public URL getResource(String resourceName)
                    {
                        URL url = null ;

                        //check the context classLoader first
                        ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();

                        // Same search order as getResourceAsStream.
                        if ( ctxClassloader != null )
                        {
                            url = ctxClassloader.getResource(resourceName);
                        }

                        if ( url == null )
                        {
                            //check this classes classloader
                            url = this.getClass().getClassLoader()
                                      .getResource(resourceName);
                            //check the system classloader
                            if ( url == null )
                            {
                                url = ClassLoader.getSystemResource(resourceName);
                            }
                        }

                        return url ;
                    }
                };
				
            } 
	
            else 
            {
				// Local loading of classes for Java 1.1
                loader = new IClassLoader()
                {
                    public Class loadClass(String className)
                        throws ClassNotFoundException
                    {
			            return Class.forName(className);
                    }
                    
                    public java.io.InputStream getResourceAsStream(String resourceName)
                    {
                        // Class.getResourceAsStream resolves a name without a leading '/' against
                        // this class's package, unlike the ClassLoader lookups of the other
                        // variant, so the same name can find different resources.
                        java.io.InputStream inputStream = null ;

                        //check this classes classloader 
                        inputStream = this.getClass().getResourceAsStream(resourceName);
                        //check the system classloader
                        if ( inputStream == null )
                        {
                            inputStream = ClassLoader.getSystemResourceAsStream(resourceName);
                        }
                        return inputStream ;
                    }
                    
                    public URL getResource(String resourceName)
                    {
                        // Same relative-name rule as getResourceAsStream above.
                        URL url = null ;

                        //check this classes classloader
                        url = this.getClass().getResource(resourceName);
                        //check the system classloader
                        if ( url == null )
                        {
                            url = ClassLoader.getSystemResource(resourceName);
                        }

                        return url ;
                    }
                };
				
            }
    }

    /**
     * Delegates to the variant chosen at class initialization; ClassNotFoundException passes
     * through to the caller.
     */
    public static Class loadClass( String className ) throws ClassNotFoundException
    {
        return loader.loadClass( className ) ;
    }
    
    /**
     * Gets an InputStream for the resource with the specified name by calling 
     * getResourceAsStream of the active class loader.
     * @param resourceName  The resource name in the classloader.
     * @return InputStream for the resource, or null if the resource cannot be found.
     */

    public static InputStream getResourceAsStream(String resourceName)
    {
        return loader.getResourceAsStream(resourceName);
    }

    /**
     * Gets the URL for the resource with the specified name by calling 
     * getResource of the active class loader.
     * @param resourceName  The resource name in the classloader.
     * @return URL for the resource, or null if the resource cannot be found.
     */

    public static URL getResource(String resourceName)
    {
        return loader.getResource(resourceName);
    }
    
    /**
     * Common surface for both variants, so callers never test the Java version themselves.
     */
    private interface IClassLoader
    {
        public Class loadClass( String className ) throws ClassNotFoundException ;
        public InputStream getResourceAsStream(String resourceName);
        public URL getResource(String resourceName);
    }
}
