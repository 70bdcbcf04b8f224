/*
 * Supplies the Identity that the barcoding product hands to licensing checks, built from two
 * strings that are XOR-decoded with a repeating key when the class loads.
 */
package com.ixleza.products.barcoding.reading;

import com.ixleza.products.Identity;

public class BarcodingIdentity extends Identity
{
    private static final String[] IDENTITY_STRINGS = {
        decode("", 104, 98, 42, 98, 68),
        decode("", 104, 98, 42, 98, 68)
    };

    // Strings are stored XOR-encoded with a repeating key
    private static String decode(String encoded, int... key)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            // The key index wraps with i % key.length, so a short key repeats across a longer
            // string.
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }

    BarcodingIdentity()
    {
        super(IDENTITY_STRINGS[0], IDENTITY_STRINGS[1],
            new int[]{
            });
    }
}
