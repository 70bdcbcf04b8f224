/*
 * Builds a fixed Identity from two static strings and an empty flag array; only code in the same
 * package can construct it.
 */
package com.ixleza.products.webcapture;

import com.ixleza.products.Identity;

public final class WebCaptureIdentity extends Identity {
    private static final String[] strings;

    static {
        String[] tempStrings = new String[2];
        tempStrings[0] = "";
        tempStrings[1] = "";
        strings = tempStrings;
    }

    WebCaptureIdentity() {
        // Unlike ImagingIdentity, the strings are passed in reverse index order, strings[1] then
        // strings[0].
        super(strings[1], strings[0],
              /* flags */
              new int[] {});
    }
}
