package com.ixleza.imaging.colormanagement;

/**
 * Abstract base class for creating ColorTransform objects from source and destination
 * color profiles.
 */
public abstract class ColorTransformFactory
{
    private static ColorTransformFactory instance;
    private static ColorTransformFactory builtInInstance;
    private static Object lock;
    
    static
    {
        instance = null;
        lock = null;
        lock = new Object();
        builtInInstance = new BuiltInColorTransformFactory();
        ColorTransformFactory.setInstance(builtInInstance);
    }

    /**
     * Constructs a ColorTransform object based on the provided source and dest profiles.
     * @param sourceProfile the source profile to convert the image from.
     * @param destProfile the destination profile to convert the image to.
     * @return the newly constructed ColorTransform
     */
    public abstract ColorTransform make(ColorProfile sourceProfile,
            ColorProfile destProfile);

    /**
     * Returns the current instance of the ColorTransformFactory. 
     */
    public static ColorTransformFactory getInstance()
    {
        synchronized (lock)
        {
            return instance;
        }
    }

    /**
     * Sets the current ColorTransformFactory instance to be the provided factory. If
     * the provided factory is null, this method throws an IllegalArgumentException.
     * @param value the ColorTransformFactory instance
     */
    public static void setInstance(ColorTransformFactory value)
    {
        synchronized (lock)
        {
            if (value == null)
                throw new IllegalArgumentException(errorMessage);
            instance = value;
        }
    }

    /**
     * Returns the built-in {@code ColorTransformFactory} implementation.
     */
    public static ColorTransformFactory getBuiltInInstance()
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
                case 0: key = 34; break;
                case 1: key = 43; break;
                case 2: key = 50; break;
                case 3: key = 60; break;
                default: key = 88; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
