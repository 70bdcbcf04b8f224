package org.jpedal.examples.viewer.utils;

import org.jpedal.PdfDecoder2;
import org.jpedal.gui.GuiContainer;

/**
 * prints the document of a decoder
 */
public interface Printable {

    /** excluded lists the names of printers not offered; the title is that of the print dialog */
    void print(PdfDecoder2 decoder, GuiContainer gui, String excluded, String title);
}
