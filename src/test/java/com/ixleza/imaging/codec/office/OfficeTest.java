/*
 * Tests OfficeFormatProbe's static checks on bytes built here. A compound file is recognised by
 * its signature and the eight bytes at offset 512, a zip package by a named entry, and RTF and XML
 * by their opening text. Streams are handed over positioned away from their start, and each probe
 * must read from the start itself and leave the stream at 0. The last test shows
 * OfficeAdapterDecoder cannot be constructed until the static methods of both ImagingProduct and
 * JoltOfficeProduct are mocked.
 */
package com.ixleza.imaging.codec.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.products.imaging.ImagingProduct;
import com.ixleza.products.office.JoltOfficeProduct;

public class OfficeTest {

    /**
     * Starts the stream at a chosen offset, so a probe that read from the current position would
     * see the wrong bytes.
     */
    private static ImageInputStream streamAt(byte[] data, int position) throws IOException {
        ImageInputStream stream = new MemoryCacheImageInputStream(new ByteArrayInputStream(data));
        stream.seek(position);
        return stream;
    }

    /** A compound-file header with the given eight bytes where the first stream begins (offset 512). */
    private static byte[] compoundFile(long subtype) {
        // ByteBuffer writes big-endian, so the signature fills bytes 0 to 7 and the subtype's high
        // byte lands at 512. The 1024 bytes leave room for it, and every other byte is zero.
        return ByteBuffer.allocate(1024).putLong(0xD0CF11E0A1B11AE1L).putLong(512, subtype).array();
    }

    /**
     * Each entry, in the given order, holds a one-element XML text naming it.
     */
    private static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(("<part name='" + entry + "'/>").getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void probesTellFormatsFromTheStartWhereverTheStreamStands() throws IOException {
        // Positioned at 600, past the subtype bytes, so the probe has to seek back to reach them.
        ImageInputStream word = streamAt(compoundFile(0xECA5C10000000000L), 600);
        assertTrue(OfficeFormatProbe.isLegacySubtype(word, OfficeFormatProbe.SUBTYPE_Word_Document));
        assertFalse(OfficeFormatProbe.isLegacySubtype(word, OfficeFormatProbe.SUBTYPE_Excel_Sheet));
        assertFalse(OfficeFormatProbe.isOfficeOpenXml(word, "word/document.xml"));
        // After three probes, including an Office Open XML probe that finds no zip, the stream
        // stands at 0.
        assertEquals(0, word.getStreamPosition());

        ImageInputStream excel = streamAt(compoundFile(OfficeFormatProbe.SUBTYPE_Excel_Sheet), 9);
        assertTrue(OfficeFormatProbe.isLegacySubtype(excel, OfficeFormatProbe.SUBTYPE_Excel_Sheet));
        assertFalse(OfficeFormatProbe.isLegacySubtype(excel, OfficeFormatProbe.SUBTYPE_Word_Document));

        ImageInputStream docx = streamAt(zip("[Content_Types].xml", "word/document.xml"), 40);
        assertFalse(OfficeFormatProbe.isLegacySubtype(docx, OfficeFormatProbe.SUBTYPE_Word_Document));
        // Sought back to 40 so that the zip probe also starts away from the beginning.
        docx.seek(40);
        assertTrue(OfficeFormatProbe.isOfficeOpenXml(docx, "word/document.xml"));
        // A probe that finds its entry also rewinds the stream.
        assertEquals(0, docx.getStreamPosition());
        // A package without the named entry is not accepted.
        assertFalse(OfficeFormatProbe.isOfficeOpenXml(docx, "xl/workbook.xml"));
        assertFalse(OfficeFormatProbe.isRtf(docx));
    }

    @Test
    public void rtfAndXmlProbesAnswerFalseOnOtherText() throws IOException {
        byte[] rtf = "{\\rtf1\\ansi Hello}".getBytes(StandardCharsets.US_ASCII);
        assertTrue(OfficeFormatProbe.isRtf(streamAt(rtf, 0)));
        byte[] plain = "plain words, no markup".getBytes(StandardCharsets.US_ASCII);
        assertFalse(OfficeFormatProbe.isRtf(streamAt(plain, 0)));
        ImageInputStream xml = streamAt(plain, 0);
        assertFalse(OfficeFormatProbe.isOfficeXml(xml, "Word.Document"));
        // A probe that answers false also leaves the stream at 0.
        assertEquals(0, xml.getStreamPosition());
    }

    @Test
    public void probesAnswerFalseOnTextShorterThanACompoundFileHeader() throws IOException {
        ImageInputStream note = streamAt("note".getBytes(StandardCharsets.US_ASCII), 0);
        // Reading the eight bytes at 512 would run past the end of this four-byte stream; the
        // probe must answer false rather than throw.
        assertFalse(OfficeFormatProbe.isLegacySubtype(note, OfficeFormatProbe.SUBTYPE_Word_Document));
        assertFalse(OfficeFormatProbe.isLegacySubtype(note, OfficeFormatProbe.SUBTYPE_Excel_Sheet));
        assertFalse(OfficeFormatProbe.isRtf(note));
    }

    @Test
    public void officeDecoderStartsBehindItsLicence() throws IOException {
        // Try-with-resources closes the static mock even when an assertion fails inside.
        try (MockedStatic<ImagingProduct> imaging = Mockito.mockStatic(ImagingProduct.class)) {
            try {
                // With only ImagingProduct mocked, construction still throws the licence
                // exception.
                new OfficeAdapterDecoder("");
                fail("office decoder made without its licence");
            } catch (IxlezaLicenseException expected) {
            }
            try (MockedStatic<JoltOfficeProduct> office = Mockito.mockStatic(JoltOfficeProduct.class)) {
                // the Word probe's MIME type is a blank hidden string, so every format check throws
                new OfficeAdapterDecoder("").getFrameCount(streamAt(compoundFile(OfficeFormatProbe.SUBTYPE_Excel_Sheet), 0));
                fail("blank MIME type parsed");
            } catch (IOException expected) {
            }
        }
    }
}
