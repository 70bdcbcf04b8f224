/*
 * Builds a fixed Identity from two static strings and an empty flag array; only code in the same
 * package can construct it.
 */
package com.ixleza.products.imaging;

import com.ixleza.products.Identity;

public final class ImagingIdentity extends Identity { 
    private static final String[] strings;
    
    static {
        String[] tempStrings = new String[2];
        tempStrings[0] = "";
        tempStrings[1] = "";
        strings = tempStrings;
    }
    
    ImagingIdentity() {
        // The strings are passed in index order, strings[0] then strings[1].
        super(strings[0], strings[1], 
            /* flags */
            new int[] { 
            }); 
    }
}
