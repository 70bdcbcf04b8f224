/*
 * Every PdfDecoder2 call is passed on unchanged to whatever decoder() returns at that moment, so
 * an implementing class only has to supply decoder() and override the calls that need more.
 * DecoderPanel forwards to the Decoder it is built with. PdfPage forwards to its own DecoderImpl
 * but overrides decodePage so that it also draws the page into its image. Nothing is cached here:
 * each query reads the inner decoder's current state.
 */
package org.jpedal;

import java.awt.image.BufferedImage;
import java.util.Set;

import org.jpedal.display.DisplayOption;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.DocumentTextHolder;
import org.jpedal.objects.PdfPageData;

/**
 * a PdfDecoder2 which hands each call on to the decoder it holds
 */
interface ForwardingDecoder extends PdfDecoder2 {

    /** the decoder the calls go to */
    PdfDecoder2 decoder();

    /**
     * Like every method below, this calls decoder() afresh, so a class whose decoder() returns a
     * different object sends later calls to that object.
     */
    @Override
    default int getPageCount() {
        return decoder().getPageCount();
    }

    @Override
    default int getPageNumber() {
        return decoder().getPageNumber();
    }

    @Override
    default int getDisplayMode() {
        return decoder().getDisplayMode();
    }

    @Override
    default Set<DisplayOption> getDisplayOptions() {
        return decoder().getDisplayOptions();
    }

    @Override
    default float getScaling() {
        return decoder().getScaling();
    }

    @Override
    default PdfPageData getPdfPageData() {
        return decoder().getPdfPageData();
    }

    /**
     * The image comes straight from the inner decoder at whatever scaling it holds. PdfPage
     * changes that scaling around this call to get a higher resolution.
     */
    @Override
    default BufferedImage getPageAsImage(final int page) throws PdfException {
        return decoder().getPageAsImage(page);
    }

    /**
     * Opening goes to the inner decoder, so isOpen, getFileName and the page queries answer for
     * the file opened here.
     */
    @Override
    default void openPdfFile(final String file) throws PdfException {
        decoder().openPdfFile(file);
    }

    @Override
    default void openPdfFileWithPassword(final String file, final String password) throws PdfException {
        decoder().openPdfFileWithPassword(file, password);
    }

    @Override
    default void openPdfArray(final byte[] data) throws PdfException {
        decoder().openPdfArray(data);
    }

    @Override
    default void openPdfArrayWithPassword(final byte[] data, final String password) throws PdfException {
        decoder().openPdfArrayWithPassword(data, password);
    }

    @Override
    default boolean isOpen() {
        return decoder().isOpen();
    }

    @Override
    default void closePdfFile() {
        decoder().closePdfFile();
    }

    @Override
    default String getFileName() {
        return decoder().getFileName();
    }

    @Override
    default boolean isEncrypted() {
        return decoder().isEncrypted();
    }

    @Override
    default boolean isPasswordSupplied() {
        return decoder().isPasswordSupplied();
    }

    @Override
    default boolean isExtractionAllowed() {
        return decoder().isExtractionAllowed();
    }

    @Override
    default DocumentTextHolder getDocumentInfo() {
        return decoder().getDocumentInfo();
    }

    /**
     * Forwarded as is, so a PdfDecoder2 built only on this interface reads the page without
     * drawing it. Only PdfPage overrides this to draw the page as well.
     */
    @Override
    default void decodePage(final int page) throws PdfException {
        decoder().decodePage(page);
    }

    @Override
    default boolean hasMarkedContent() {
        return decoder().hasMarkedContent();
    }

    /**
     * The flag goes on unchanged. The inner decoder decides what is dropped for true and for
     * false.
     */
    @Override
    default void flush(final boolean all) {
        decoder().flush(all);
    }

    @Override
    default void setPageScaling(final float scaling, final int page) {
        decoder().setPageScaling(scaling, page);
    }
}
