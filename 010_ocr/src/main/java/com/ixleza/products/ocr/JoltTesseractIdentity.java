/*
 * Builds the product identity by handing two strings and an empty int array to the Identity
 * constructor. The strings are filled into a static table once, when the class loads. A loop makes
 * two passes, and each pass XORs the characters of its working string with a key that repeats
 * every five positions.
 */
package com.ixleza.products.ocr;

import com.ixleza.products.Identity;

/**
 * Identity of the Jolt Tesseract OCR product.
 */
public class JoltTesseractIdentity extends Identity
{
    private static final String[] strings;

    /**
     * Package-private constructor; instances are created by JoltTesseractProduct.
     */
    JoltTesseractIdentity()
    {
        // The table is filled slot 0 first, but slot 1 goes in as the first argument and slot 0 as
        // the second. The static initializer finishes before any constructor runs, so both slots
        // are set by then.
        super(strings[1], strings[0], new int[] {  });
    }

    static
    {
        String[] what = new String[2];
        int index = 0;
        String str = "";
        // Starting at -1 selects the default branch on the first pass. That pass stores slot 0 and
        // sets key to 0, so the second pass stores slot 1 and then breaks out of the loop.
        int key = -1;
        decoding:
        while (true)
        {
            int key_final = key;
            char[] data = str.toCharArray();
            // Each character is XORed with a five-value key picked by its position
            int index_0 = 0;
            while (index_0 < data.length)
            {
                data[index_0] = (char)(data[index_0] ^ ((index_0 % 5 == 0) ? 6 : ((index_0 % 5 == 1) ? 48 : ((index_0 % 5 == 2) ? 115 : ((index_0 % 5 == 3) ? 19 : 16)))));
                index_0++;
            }
            // Interning makes each produced string the single pooled instance for its value.
            str = (new String(data)).intern();
            switch (key_final)
            {
                case 0:
                    what[index] = str;
                    break decoding;
                default:
                    what[index] = str;
                    index = 1;
                    str = "";
                    key = 0;
                    break;
            }
        }
        strings = what;
    }
}
