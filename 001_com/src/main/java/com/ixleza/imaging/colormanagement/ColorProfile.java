/*
 * Holds a private copy of ICC profile bytes and the ICCProfileInfo parsed from them, with a
 * license check in each constructor. fromSrgb builds, on first use, one shared profile from the
 * data the current StandardColorProfileDataFactory supplies for strings[0], then returns that same
 * instance on every later call.
 */
package com.ixleza.imaging.colormanagement;

import com.ixleza.imaging.colormanagement.support.ICCProfileInfo;
import com.ixleza.products.imaging.ImagingProduct;

/**
 * A class for storing ICC profile data.  fromSrgb returns the standard sRGB profile.
 */
public class ColorProfile implements com.ixleza.shared.Disposable
{
    private byte[] profileBytes = null;

    public ICCProfileInfo _profileInfo;

    public ColorProfile()
    {
        ImagingProduct.checkLicense();
    }

    /**
     * Creates a new ColorProfile from a copy of the given profile bytes.
     */
    public ColorProfile(byte[] profileBytes)
    {
        // Null input is rejected before the license check runs.
        if (profileBytes == null)
            throw new IllegalArgumentException(strings[1]);
        ImagingProduct.checkLicense();
            
        // Copying means later changes to the caller's array do not affect the stored bytes or the
        // parsed info.
        this.profileBytes = new byte[profileBytes.length];
        System.arraycopy(profileBytes, 0, this.profileBytes, 0, profileBytes.length);
        try
        {
            _profileInfo = ICCProfileInfo.fromBytes(this.profileBytes);
        }
        catch (java.io.IOException e)
        {
            // Parse failures surface as IllegalArgumentException wrapping the IOException, so the
            // constructor declares no checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    protected void dispose(boolean disposing)
    {
    }

    /**
     * Returns the copy made at construction, or null for a profile made with the no-argument
     * constructor.
     */
    public byte[] getProfileBytes()
    {
        return this.profileBytes;
    }
    
    public final ICCProfileInfo getProfileInfo()
    {
        return _profileInfo;
    }

    /**
     * @see com.ixleza.shared.Disposable#dispose()
     */
    public void dispose()
    {
        dispose(true);
    }

    private static ColorProfile srgbProfile;
    private static Object lock;
    static 
    {
        srgbProfile = null;
        lock = new Object();
    }
    
    /**
     * Constructs and returns a ColorProfile that represents the standard sRGB profile.
     * @return profile for sRGB
     */
    public static ColorProfile fromSrgb()
    {
        // Holding the lock across the check and the creation gives concurrent first callers one
        // shared instance. If construction throws, srgbProfile stays null and the next call tries
        // again.
        synchronized (lock)
        {
            if (srgbProfile == null)
            {
                byte[] data = StandardColorProfileDataFactory.getInstance().getProfileData(strings[0]);
                srgbProfile = new ColorProfile(data);
            }
            return srgbProfile;
        }
    }

    /**
     * strings[0] names the profile requested in fromSrgb; strings[1] is the message for null
     * profile bytes.
     */
    private static String[] strings = { decode(""), decode("") };

    // Strings are stored XOR-masked with a rotating five-value key.
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 27; break;
                case 1: key = 39; break;
                case 2: key = 73; break;
                case 3: key = 22; break;
                default: key = 74; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
