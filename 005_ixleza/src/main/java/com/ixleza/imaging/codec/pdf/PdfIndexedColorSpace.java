package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.Palette;
import com.ixleza.pdfdoc.midlevel.ObjectEntry;
import com.ixleza.pdfdoc.midlevel.PdfByteData;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfObjectSerializer;
import com.ixleza.pdfdoc.midlevel.PdfPropertyInfo;

import java.io.IOException;

class PdfIndexedColorSpace extends PdfObjectSerializer
{
    public PdfIndexedColorSpace(PdfImageObject context, Palette palette)
    {
        this.context = context;
        this.palette = palette;
    }

    public void toStream(ObjectEntry writeContext, PdfDocumentWriter writeState)
    {
        try {
            if (writeState.hasReference(this)) {
                PdfObjectSerializer.writeReferenceDefinitionBegin(this, writeContext, writeState);
            }

            writeState.getWriter().println("");
            writeState.getWriter().indent();
            PdfObjectSerializer.writeName(strings[5], writeContext, writeState);
            writeState.getWriter().println();
            if (iccProfile != null) {
                PdfObjectSerializer.writeReferencedObject(iccProfile, writeContext, writeState);
            }
            else {
                if (iccProfile != null &&
                    iccProfile.getColorProfile() != null)
                {
                    com.ixleza.imaging.colormanagement.support.ColorSpace colorSpace =
                        iccProfile.getColorProfile().getProfileInfo().getColorSpace();
                    String name;
                    switch (colorSpace) {
                        case RGB:
                            name = strings[6];
                            break;
                        case CMYK:
                            name = strings[7];
                            break;
                        case GRAY:
                            name = strings[4];
                            break;
                        default:
                            throw new IllegalArgumentException(strings[3] +
                                                               colorSpace.toColorSpaceString());
                    }
                    PdfObjectSerializer.writeName(name, writeContext, writeState);
                }
                else {
                    PdfObjectSerializer.writeName(strings[2], writeContext, writeState);
                }
            }
            writeState.getWriter().println();
            PdfObjectSerializer.writeObject(this.palette.getColors() - 1, writeContext, writeState,
                                new PdfPropertyInfo());
            writeState.getWriter().println();
            writeImageData(writeContext, writeState);
            writeState.getWriter().printlnExdent("");

            if (writeState.hasReference(this)) {
                PdfObjectSerializer.writeReferenceDefinitionEnd(this, writeContext, writeState);
            }
        }
        catch (IOException ex) {
            throw new com.ixleza.pdfdoc.PdfException(strings[8] + ex.getMessage());
        }
    }

    private void writeImageData(ObjectEntry writeContext, PdfDocumentWriter writeState)
    {
        byte[] buffer = buildPaletteBytes();
        PdfByteData data = new PdfByteData();
        data.setData(buffer);
        data.toStream(writeContext, writeState);
    }

    private byte[] buildPaletteBytes() {
        com.ixleza.imaging.colormanagement.ColorProfile cp = null;
        if (iccProfile != null) {
            cp = iccProfile.getColorProfile();
        }

        int nComps = componentsFor(cp);
        int bytesRequired = palette.getColors() * nComps;
        byte[] buffer = new byte[bytesRequired];
        byte[] grayCompBuffer = new byte[1];
        byte[] rgbCompBuffer = new byte[3];
        byte[] cmykCompBuffer = new byte[4];

        for (int i = 0; i < palette.getColors(); i++) {
            com.ixleza.imaging.Color color = palette.getEntry(i);
            byte[] compBytes = null;
            if (nComps == 1) {
                compBytes = grayCompBuffer;
                compBytes[0] = (byte) new com.ixleza.imaging.Palette(com.ixleza.imaging.PaletteType.GRAYSCALE).
                    getClosestPaletteIndex(color);
            } else if (nComps == 3) {
                compBytes = rgbCompBuffer;
                compBytes[0] = (byte) color.getR();
                compBytes[1] = (byte) color.getG();
                compBytes[2] = (byte) color.getB();
            } else if (nComps == 4) {
                compBytes = cmykCompBuffer;
                com.ixleza.imaging.CmykColor cmykColor =
                    new com.ixleza.imaging.CmykColor(color);
                compBytes[0] = (byte) cmykColor.getC();
                compBytes[1] = (byte) cmykColor.getM();
                compBytes[2] = (byte) cmykColor.getY();
                compBytes[3] = (byte) cmykColor.getK();
            }
            else {
                throw new IllegalArgumentException(strings[1]);
            }
            
            System.arraycopy(compBytes, 0, buffer, i * nComps, compBytes.length);
        }

        return buffer;
    }

    private int componentsFor(com.ixleza.imaging.colormanagement.ColorProfile
                              colorProfile) {
        int components = 3;
        if (colorProfile != null) {
            switch (colorProfile.getProfileInfo().getColorSpace()) {
                case RGB:
                    components = 3;
                    break;
                case CMYK:
                    components = 4;
                    break;
                case GRAY:
                    components = 1;
                    break;
                default:
                    throw new IllegalArgumentException(strings[0] +
                                                       colorProfile.getProfileInfo().getColorSpace().
                                                       toColorSpaceString());
            }
        }
        return components;
    }

    public final PdfIccColorSpace getIccProfile()
    {
        return iccProfile;
    }

    public final void setIccProfile(PdfIccColorSpace iccProfile)
    {
        this.iccProfile = iccProfile;
    }
    
    final PdfImageObject context;
    Palette palette;
    PdfIccColorSpace iccProfile;
    
    private static final String[] strings;
    
    static {
        // Each entry is XOR-encoded with a repeating five-character key
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        String[] s = new String[encoded.length];
        
        for (int n = 0; n < encoded.length; n++) {
            StringBuilder sb = new StringBuilder();
            char[] stringChars = encoded[n].toCharArray();
            for (int i = 0; i < stringChars.length; i++) {
                sb.append((char) (
                    stringChars[i] ^
                    "4w\f\u0007\u007f".charAt(i % "4w\f\u0007\u007f".length())));
            }
            s[n] = sb.toString().intern();
        }
        strings = s;
    }
}
