/*
 * Filename filter that accepts a name when its lower-cased form ends with either of two stored
 * suffixes. It lets directory listings return only matching files.
 */
package com.ixleza.pdfdoc;

import java.io.File;
import java.io.FilenameFilter;

class SuffixFilenameFilter implements FilenameFilter
{
    final FontManager source;
    
    SuffixFilenameFilter(FontManager source)
    {
        this.source = source;
    }
    
    @Override
    public boolean accept(File dir, String name)
    {
        // Lower-casing uses the default locale and makes the comparison ignore the name's letter
        // case. For example, upper-case endings still match lower-case suffixes.
        name = name.toLowerCase();
        return name.endsWith(strings[1])
        		|| name.endsWith(strings[0]);
    }
    
    // START OBFUSCATED STRING CONSTANTS
    private static final String[] strings = new String[2];
    static {
    	strings[0] = decode("");
    	strings[1] = decode("");
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String encoded) {
    	char[] stringChars = encoded.toCharArray();
    	for (int i = 0; i < stringChars.length; i++) {
    		// The index mod 5 selects the key value. For example, index 6 gives 1, the second
    		// value.
    		switch(i % 5) {
    		case 0: stringChars[i] = (char) (stringChars[i] ^ 0x2f); break;
    		case 1: stringChars[i] = (char) (stringChars[i] ^ 0x7c); break;
    		case 2: stringChars[i] = (char) (stringChars[i] ^ 0x43); break;
    		case 3: stringChars[i] = (char) (stringChars[i] ^ 0x1e); break;
    		default: stringChars[i] = (char) (stringChars[i] ^ 0x7d); break;
    		}
    	}
    	return (new String(stringChars)).intern();
    }
    // END OBFUSCATED STRING CONSTANTS
}
