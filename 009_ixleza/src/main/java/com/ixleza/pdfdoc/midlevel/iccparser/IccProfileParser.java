/*
 * Parses and validates the header of an ICC colour profile read from an image input stream, and
 * offers helpers for four-character tag signatures and date fields. A parse call clears earlier
 * state, reads the header through IccHeader, then checks device class, magic value and rendering
 * intent. The outcome is a boolean, with the reason kept in lastError and the header readable
 * through getHeader. Message and device-class strings are decoded once, in the static block, when
 * the class loads.
 */
package com.ixleza.pdfdoc.midlevel.iccparser;

import com.ixleza.pdfdoc.midlevel.truetypeparser.TrueTypeReader;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

import org.joda.time.DateTime;

@AtalaInternal
public class IccProfileParser {
   
    /**
     * Result of the latest parse; it stays set even when validation rejects it, and is null before
     * any parse or when reading the header failed.
     */
    private IccHeader header;
    /**
     * Reason for the latest failure; every parse resets it to an empty string before doing
     * anything else.
     */
    private String lastError;
    
    private static final String[] messages = new String[5];
    /**
     * Accepted device-class signatures; isSupportedDeviceClass compares the header value against
     * all seven with exact, case-sensitive equals.
     */
    private static final String[] supportedDeviceClasses = new String[7];
    
    static {
        String[] mySD = supportedDeviceClasses;
        mySD[0] = decode("");
        mySD[1] = decode("");
        mySD[2] = decode("");
        mySD[3] = decode("");
        mySD[4] = decode("");
        mySD[5] = decode("");
        mySD[6] = decode("");

        String[] myM = messages;
        myM[0] = decode("");
        myM[1] = decode("");
        myM[2] = decode("");
        myM[3] = decode("");
        myM[4] = decode("");
    }

    // string constants are stored XOR-encoded with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded constants share one String instance.
        return new String(chars).intern();
    }
    
    public IccProfileParser() {
       
    }

    public boolean parse(ImageInputStream icc) throws IOException {
        
        // Clearing first keeps a header or failure message from an earlier parse from leaking into
        // this result.
        reset();
        
        header = IccHeader.fromStream(icc);
        if (header == null) {
            lastError = messages[0];
            return false;
        }
        
        // A one-element array serves as an out-parameter, so validateHeader can hand back a
        // message alongside its boolean result.
        final String[] error = new String[1];
        error[0] = "";
        if (!validateHeader(error)) {
            lastError = error[0];
            return false;
        }
        
        return true;
    }
    
    private void reset() {
        lastError = "";
        header = null;
    }
    
    private static boolean isSupportedDeviceClass(String dc) {
        for (String s : supportedDeviceClasses) {
            if (dc.equals(s))
                return true;
        }
        return false;
    }
    
    private boolean validateHeader(final String[] error) {
        if (header == null) {
            error[0] = messages[3];
            return false;
        }
        
        if (!isSupportedDeviceClass(header.deviceClass)) {
            return false;
        }
        
        // The magic value must match the decoded constant exactly; the rejected value is appended
        // to the message so the caller can see what was found.
        if (!header.magic.equals(messages[4])) {
            
            error[0] = messages[2] + header.magic;
            return false;
        }
        
        /// make sure intent is expected value
        if ((header.renderingIntent & 0xFFFF) > 3) {
            error[0] = messages[1] + header.renderingIntent;
            return false;
        }
        return true;
    }
    
    public final IccHeader getHeader() {
        return header;
    }

    public final String getLastError() {
        return lastError;
    }

    /**
     * Unpacks a 32-bit signature big-endian into four characters, highest byte first, so
     * 0x61626364 gives "abcd". Masking each byte with 0xFF keeps a negative tag from
     * sign-extending into the characters.
     */
    public static String stringFromTag(int tag) {
        final char[] arry = new char[4];
        arry[3] = (char)(tag & 0xFF);
        tag >>= 8;
        arry[2] = (char)(tag & 0xFF);
        tag >>= 8;
        arry[1] = (char)(tag & 0xFF);
        tag >>= 8;
        arry[0] = (char)(tag & 0xFF);
        return new String(arry, 0, arry.length);
    }
    
    /**
     * Reads six consecutive shorts as year, month, day, hour, minute and second into toDate[0]. On
     * the first failed read it returns false, leaving toDate[0] at the epoch value set on entry.
     * Joda raises an exception if the assembled fields form no valid date.
     */
    public static boolean readDate(ImageInputStream iis, DateTime[] toDate) throws IOException {
        toDate[0] = new DateTime(0);
        short[] t = new short[1];
        if (!TrueTypeReader.read(iis, t))
            return false;
        int year = t[0];
        if (!TrueTypeReader.read(iis, t))
            return false;
        int month = t[0];
        if (!TrueTypeReader.read(iis, t))
            return false;
        int day = t[0];
        if (!TrueTypeReader.read(iis, t))
            return false;
        int hour = t[0];
        if (!TrueTypeReader.read(iis, t))
            return false;
        int minute = t[0];
        if (!TrueTypeReader.read(iis, t))
            return false;
        int second = t[0];
        toDate[0] = new DateTime(year, month, day, hour, minute, second);
        return true;
    }
}
