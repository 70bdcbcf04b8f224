package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.midlevel.PdfColorSpace;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfStream;

import java.io.IOException;

class PdfIccColorSpace extends com.ixleza.pdfdoc.midlevel.PdfWriter
{
    public PdfIccColorSpace(PdfImageObject context, 
                            ColorProfile colorProfile,
                            PdfColorSpace alternate,
                            int     components)
    {
        this.context = context;
        this.colorProfile = colorProfile;
        this.alternate = alternate;
        this.components = components;
    }

    public void toStream(com.ixleza.pdfdoc.midlevel.PdfWriteContext writeContext, com.ixleza.pdfdoc.midlevel.PdfWriteState writeState)
    {
        try {
            ByteArrayImageInputStream imageStream = new ByteArrayImageInputStream(colorProfile.getProfileBytes());
            PdfStream stream = new PdfStream(imageStream);

            stream.getExtraEntries().put("", new PdfNumber(components));
            stream.getExtraEntries().put(strings[2], alternate);

            // Write the stream;
            if (writeState.hasReference(this)) {
                com.ixleza.pdfdoc.midlevel.PdfWriter.writeReferenceDefinitionBegin(this, writeContext, writeState);
            }
            writeState.getWriter().println("");
            writeState.getWriter().indent();
            com.ixleza.pdfdoc.midlevel.PdfWriter.writeName(strings[0],
                                                               writeContext, writeState);
            com.ixleza.pdfdoc.midlevel.PdfWriter.writeReferencedObject(stream,
                                                                           writeContext, writeState);
            writeState.getWriter().printlnExdent("");
            if (writeState.hasReference(this)) {
                com.ixleza.pdfdoc.midlevel.PdfWriter.writeReferenceDefinitionEnd(this, writeContext, writeState);
            }
        }
        catch (IOException ex) {
            throw new com.ixleza.pdfdoc.PdfException(strings[1] + ex.getMessage());
        }
    }
    
    public final PdfColorSpace getAlternate()
    {
        return alternate;
    }
    
    public final ColorProfile getColorProfile()
    {
        return colorProfile;
    }
    
    final PdfImageObject context;
    PdfColorSpace alternate;
    ColorProfile colorProfile;
    int components;
    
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
