/*
 * Writes an ICC-based color space for a PDF image: a name followed by a stream whose body is the
 * color profile's bytes. Two extra entries go into the stream dictionary, one for the component
 * count and one for the alternate color space. toStream adds the begin and end
 * reference-definition markers only when the writer holds a reference to this object.
 * PdfIndexedColorSpace reads the profile through getColorProfile to choose how many bytes each
 * palette entry gets.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.ObjectEntry;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfObjectSerializer;
import com.ixleza.pdfdoc.midlevel.PdfStream;

import java.io.IOException;

class PdfIccColorSpace extends PdfObjectSerializer
{
    /**
     * The component count is written as given, not derived from the profile.
     */
    public PdfIccColorSpace(PdfImageObject context, 
                            ColorProfile colorProfile,
                            ColorSpaceType alternate,
                            int     components)
    {
        this.context = context;
        this.colorProfile = colorProfile;
        this.alternate = alternate;
        this.components = components;
    }

    public void toStream(ObjectEntry writeContext, PdfDocumentWriter writeState)
    {
        try {
            // The profile's bytes become the stream's input, so its whole content is the ICC data.
            ByteArrayImageInputStream imageStream = new ByteArrayImageInputStream(colorProfile.getProfileBytes());
            PdfStream stream = new PdfStream();
            stream.setStream(imageStream);

            // Added as extra dictionary entries alongside the stream's own entries.
            stream.getExtraEntries().put("", new PdfNumber(components));
            stream.getExtraEntries().put(strings[2], alternate);

            // Write the stream;
            if (writeState.hasReference(this)) {
                PdfObjectSerializer.writeReferenceDefinitionBegin(this, writeContext, writeState);
            }
            writeState.getWriter().println("");
            writeState.getWriter().indent();
            PdfObjectSerializer.writeName(strings[0],
                                                               writeContext, writeState);
            // The stream is passed to writeReferencedObject rather than written inline here.
            PdfObjectSerializer.writeReferencedObject(stream,
                                                                           writeContext, writeState);
            writeState.getWriter().printlnExdent("");
            // The same test as before, so a begin marker is always matched by an end marker.
            if (writeState.hasReference(this)) {
                PdfObjectSerializer.writeReferenceDefinitionEnd(this, writeContext, writeState);
            }
        }
        catch (IOException ex) {
            // I/O failures become an unchecked PdfException with the original message appended.
            throw new com.ixleza.pdfdoc.PdfException(strings[1] + ex.getMessage());
        }
    }
    
    public final ColorSpaceType getAlternate()
    {
        return alternate;
    }
    
    public final ColorProfile getColorProfile()
    {
        return colorProfile;
    }
    
    final PdfImageObject context;
    /**
     * These three are package-visible, so same-package code can change them after construction.
     */
    ColorSpaceType alternate;
    ColorProfile colorProfile;
    int components;
    
    /**
     * Names and message text used by toStream, built once when the class loads.
     */
    private static final String[] strings;
    
    static {
        // Each entry is XOR-encoded with a repeating five-character key
        String[] encoded = { "", "", "" };
        String[] s = new String[encoded.length];
        
        for (int n = 0; n < encoded.length; n++) {
            StringBuilder sb = new StringBuilder();
            char[] stringChars = encoded[n].toCharArray();
            for (int i = 0; i < stringChars.length; i++) {
                sb.append((char) (
                    stringChars[i] ^
                    "\u0013-M$(".charAt(i % "\u0013-M$(".length())));
            }
            s[n] = sb.toString().intern();
        }
        strings = s;
    }
}
