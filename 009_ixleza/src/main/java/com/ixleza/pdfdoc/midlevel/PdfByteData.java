/*
 * Keeps raw bytes and writes them through the serializer as a hex string. An IOException while
 * writing is handed to PdfErrors.exception instead of leaving toStream.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfErrors;

import java.io.IOException;

/**
 * A byte string, written in hexadecimal.
 */
public class PdfByteData extends PdfObjectSerializer {
    private byte[] data;

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] value) {
        data = value;
    }

    @Override
    public void toStream(ObjectEntry entry, PdfDocumentWriter writer) {
        try {
            writeString(data, true, entry, writer);
        } catch (IOException e) {
            PdfErrors.exception(e);
        }
    }

    /**
     * The bytes in hexadecimal, within angle brackets or not.
     */
    public static String toPdfString(byte[] data, boolean brackets) {
        StringBuilder sb = new StringBuilder(brackets ? "<" : "");
        for (byte b : data) {
            // Masking with 0xFF makes a negative byte print as two digits: byte -1 gives FF, not
            // FFFFFFFF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.append(brackets ? ">" : "").toString();
    }
}
