/*
 * Supplies the product identity used by the licensing checks. The constructor passes the second
 * and first entries of a string table, restored by decode when the class is initialized, plus an
 * empty int array, to the Identity base class.
 */
package com.ixleza.products.joltpdfencoder;

import com.ixleza.products.Identity;

public class JoltPdfEncoderIdentity extends Identity
{

    JoltPdfEncoderIdentity()
    {
        super(strings[1], strings[0], new int[0]);
    }

    // Undoes the repeating five-value XOR applied to the string constants.
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles every five characters, so index 7 gets key 82 because 7 % 5 is 2.
            switch(i % 5)
            {
            case 0:
                key = 21;
                break;
            case 1:
                key = 14;
                break;
            case 2:
                key = 82;
                break;
            case 3:
                key = 77;
                break;
            default:
                key = 14;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning makes equal decoded values share one String instance.
        return new String(chars).intern();
    }

    private static final String strings[] = {
        decode("\u0345\u0340\u033D\u033C\u033E\u0412\u0409\u0438\u0407"), decode("\u0353\u034A")
    };
}
