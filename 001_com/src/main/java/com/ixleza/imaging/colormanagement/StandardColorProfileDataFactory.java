package com.ixleza.imaging.colormanagement;

/**
 * An abstract base class that describes the interface that must be implemented by any class
 * that provides standard color profiles.  The job of this object is to find
 * profile data that directly maps to some names given as Strings in the interface,
 * such as SRGB and CMYK.
 * <p>
 * The built-in implementation for this class is BuiltInColorProfileDataFactory.
 */
public abstract class StandardColorProfileDataFactory
{
    public static final String SRGB;
    public static final String CMYK;

    public abstract byte[] getProfileData(String profileName);

    private static Object lock;
    private static StandardColorProfileDataFactory instance;
    
    static 
    { 
        SRGB = decode("");
        CMYK = decode("");
        lock = new Object();
        builtInInstance = new BuiltInColorProfileDataFactory();
        instance = StandardColorProfileDataFactory.builtInInstance;
    }
    
    /**
     * Returns the current instance of the StandardColorProfileDataFactory.
     */
    public static StandardColorProfileDataFactory getInstance()
    {
        synchronized (lock)
        {
            return instance;
        }
    }

    /**
     * Sets the current StandardColorProfileDataFactory instance to be the provided factory. If
     * the provided factory is null, this method throws an IllegalArgumentException.
     * @param factory  the StandardColorProfileDataFactory to set.
     */
    public static void setInstance(StandardColorProfileDataFactory factory)
    {
        if (factory == null)
            throw new IllegalArgumentException(errorMessage);

        synchronized (lock)
        {
            instance = factory;
        }
    }

    private static BuiltInColorProfileDataFactory builtInInstance;

    /**
     * Returns the built-in StandardColorProfileDataFactory implementation.
     */
    public static StandardColorProfileDataFactory getBuiltInInstance()
    {
        return builtInInstance;
    }

    private static final String errorMessage = decode("");

    // Strings are stored XOR-masked with a rotating five-value key.
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 86; break;
                case 1: key = 72; break;
                case 2: key = 115; break;
                case 3: key = 84; break;
                default: key = 68; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
