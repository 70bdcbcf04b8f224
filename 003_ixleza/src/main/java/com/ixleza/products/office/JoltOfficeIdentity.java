/*
 * Supplies a fixed product identity to the Identity base class, using two strings decoded once in
 * the static initializer and an empty int array.
 */
package com.ixleza.products.office;

import com.ixleza.products.Identity;

public class JoltOfficeIdentity extends Identity
{
    JoltOfficeIdentity()
    {
        super(
            strings[1],
            strings[0],
            new int[] {
            });
    }

    private static final String[] strings;

    static 
    {
        strings = new String[] {
            decode(""),
            decode("")
        };
    }

    // Reverses the XOR obfuscation applied to the string constants
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        // Each character is XORed with the key entry at its index modulo 5, so running the routine
        // twice returns the input.
        int[] key = { 69, 49, 12, 64, 119 };
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        return new String(chars).intern();
    }
}
