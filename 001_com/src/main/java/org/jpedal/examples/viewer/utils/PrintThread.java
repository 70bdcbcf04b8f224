/*
 * Runs one print job on its own thread: reads the handler's print options, starts JavaFX where
 * printers exist, hands printer, layout mode and page range to the handler, then prints the file
 * as a new PdfPage. Any exception is shown to the user as a message, and at the end the printing
 * flag is cleared and the job count lowered.
 */
package org.jpedal.examples.viewer.utils;

import javafx.application.Platform;
import javafx.print.Printer;

import org.jpedal.PdfPage;
import org.jpedal.examples.viewer.gui.popups.PrintSettings;
import org.jpedal.gui.GuiContainer;

/**
 * prints a file with the options chosen, away from the event thread
 */
class PrintThread extends Thread {

    private final PrintHandler handler;

    private final String fileName;

    private final GuiContainer gui;

    PrintThread(final PrintHandler handler, final String fileName, final GuiContainer gui) {
        this.handler = handler;
        this.fileName = fileName;
        this.gui = gui;
    }

    @Override
    public void run() {
        final PrintSettings options = PrintHandler.getPrintOptions(handler);
        try {
            if (options != null) {
                PrintHandler.setPrinting(handler, true);
                // JavaFX is started only when at least one printer is found; startup throws
                // IllegalStateException on a running platform, which is caught.
                if (!Printer.getAllPrinters().isEmpty()) {
                    try {
                        Platform.startup(() -> { });
                    } catch (final IllegalStateException running) {
                        // started by an earlier print
                    }
                }
                PrintHandler.selectPrinter(handler, options.getPrinter());
                PrintHandler.setPageLayoutMode(handler, options.getPageLayoutMode());
                PrintHandler.setFirstPage(handler, options.getFirstPage());
                PrintHandler.setLastPage(handler, options.getLastPage());
                PrintHandler.printDocument(handler, new PdfPage(fileName), gui, PrintHandler.getFirstPage(handler));
            }
        } catch (final Exception e) {
            gui.showMessage(e.getMessage());
        } finally {
            // Runs even when options is null, so the job count is lowered for cancelled jobs too.
            PrintHandler.setPrinting(handler, false);
            PrintHandler.decrementPrintJobCount();
        }
    }
}
