/*
 * Prints a PDF through JavaFX printing. print() raises a static job counter shared by all
 * handlers, keeps the settings returned by the GUI print dialog, and starts a daemon PrintThread
 * holding this handler. Package-private static accessors take the handler explicitly to reach its
 * private state: choosing a printer (which creates the PrinterJob), setting the page range and the
 * odd/even mode, and running printDocument. printDocument needs printOptions from print() and a
 * job from selectPrinter. It chooses paper, centres and rotates the page, prints every copy of the
 * range with scalePage applied per page, and then ends the job.
 */
package org.jpedal.examples.viewer.utils;

import java.util.Iterator;

import javafx.collections.ObservableSet;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

import javax.print.PrintService;

import org.jpedal.PdfDecoder2;
import org.jpedal.PdfPage;
import org.jpedal.examples.viewer.gui.popups.PrintSettings;
import org.jpedal.examples.viewer.gui.popups.PrintSettingsDialog;
import org.jpedal.exception.PdfException;
import org.jpedal.gui.GuiContainer;
import org.jpedal.utils.Messages;

/**
 * General class for Print support.
 */
public class PrintHandler implements Printable {

    /**
     * Only getCopyCount reads this field; the copy loop in printDocument takes its count from
     * printOptions instead.
     */
    public int copyCount = 1;
    /**
     * firstPage and lastPage form an inclusive range that defaults to page 1 alone. In
     * printDocument, pageLayoutMode 8 prints every page, 16 prints odd pages and 32 prints even
     * pages.
     */
    private int firstPage = 1, lastPage = 1, pageLayoutMode = 8;
    private boolean printing = false, cancelled = false;

    public int getCopyCount() {
        return copyCount;
    }

    /**
     * Stays null until selectPrinter finds a matching printer; printDocument returns at once while
     * it is null.
     */
    private PrinterJob printerJob;
    public static boolean debugEnabled;

    /**
     * A static count shared across handlers, so it tracks jobs from every instance. print raises
     * it and decrementPrintJobCount lowers it.
     */
    private static int printJobCount = 0;

    /**
     * Assigned only by print, and read by printDocument and scalePage, so print must run before
     * either of them.
     */
    private PrintSettings printOptions;

    /**
     * Prints a PDF file.
     */
    @Override
    public void print(PdfDecoder2 decoder, GuiContainer guiContainer, String excludedPrinters, String dialogTitle) {

        String fileName = decoder.getFileName();

        // Raised before the dialog appears, so hasActivePrints already reports true while the user
        // is still choosing settings.
        ++printJobCount;

        //Create printOptions to display and return printer and paper selection
        printOptions = (PrintSettingsDialog) guiContainer.showPrintDialog(findPrinterNames(excludedPrinters), dialogTitle);

        //Start print job with printer options
        Thread printThread = new PrintThread(this, fileName, guiContainer);
        // A daemon thread does not keep the JVM alive after all non-daemon threads have finished.
        printThread.setDaemon(true);
        printThread.start();
    }

    /**
     * Call this method to actually do the printing.
     *
     * @throws Exception if preparing or printing a page fails
     */
    private void printDocument(PdfPage pdfPage, GuiContainer guiContainer, int currentPage) throws Exception {

        if (printerJob == null) {
            return;
        }

        // The starting page is decoded first so that the bounds used below for rotation and
        // centring belong to currentPage.
        pdfPage.setPageNumber(currentPage);
        pdfPage.preparePage();
        pdfPage.decodePage(currentPage);

        Printer printer = printerJob.getPrinter();
        Iterator<Paper> supportedPages = printer.getPrinterAttributes().getSupportedPapers().iterator();
        // The printer's default paper is the starting choice, and a supported paper replaces it
        // only when it is closer in both width and height. For a 595x842 target and a 612x792
        // default (17 and 50 off), a 595x842 paper (0 and 0 off) wins. A paper that is closer in
        // width but farther in height is passed over.
        Paper paper = printer.getDefaultPageLayout().getPaper();
        double h, w;
        w = printOptions.getPaperSize().getWidth();
        h = printOptions.getPaperSize().getHeight();
        // When this is set, the media box of currentPage replaces the size chosen in the dialog as
        // the target.
        if (printOptions.usePdfPaperSize()) {
            w = pdfPage.getPdfPageData().getMediaBoxWidth(currentPage);
            h = pdfPage.getPdfPageData().getMediaBoxHeight(currentPage);
        }
        //Find most suitable paper size
        while (supportedPages.hasNext()) {
            Paper value;
            value = supportedPages.next();
            try {
                if ((Math.abs(w - value.getWidth()) < Math.abs(w - paper.getWidth())) && (Math.abs(h - value.getHeight()) < Math.abs(h - paper.getHeight()))) {
                    paper = value;
                }
            } catch (final Exception ex_) {
                throw ex_;
            }
        }

        // The cast requires the dialog to have returned a PrintSettingsDialog. The four margins go
        // to createPageLayout in left, right, top, bottom order.
        float[] margins = ((PrintSettingsDialog) printOptions).getMargins();

        //Set page layout
        PageLayout pageLayout = printer.createPageLayout(paper, PageOrientation.PORTRAIT, margins[0], margins[1], margins[2], margins[3]);
        boolean rotate = false;
        try {
            if (printOptions.isAutoRotateAndCenter()) {
                // Rotation is needed when the page's orientation differs from the paper's. A
                // 842x595 page on 595x842 paper gives true != false, so it is rotated.
                rotate = (pdfPage.getBoundsInParent().getWidth() > pdfPage.getBoundsInParent().getHeight()) != (paper.getWidth() > paper.getHeight());
            }
        } catch (final Exception ex_) {
            throw ex_;
        }

        //Set the centre point to rotate/translate
        double centreY = 0, centreX = 0;
        // The pivot is the page's own centre; the values stay 0 when auto-rotate is off, because
        // no Rotate is added then.
        if (printOptions.isAutoRotateAndCenter()) {
            centreX = pdfPage.getBoundsInParent().getWidth() / 2;
            centreY = pdfPage.getBoundsInParent().getHeight() / 2;
        }

        //Posiiton and rotate the page if needed
        try {
            if (printOptions.isAutoRotateAndCenter()) {
                // Centres the page in the printable area: a printable width of 500 and a page
                // width of 400 give translateX 50. The value goes negative when the page is larger
                // than the area.
                double translateX = (pageLayout.getPrintableWidth() - pdfPage.getBoundsInParent().getWidth()) / 2;
                double translateY = (pageLayout.getPrintableHeight() - pdfPage.getBoundsInParent().getHeight()) / 2;

                // Transforms are appended to the node's list, so they stack onto any that are
                // already on pdfPage.
                pdfPage.getTransforms().add(new Translate(translateX, translateY));
                if (rotate) {
                    pdfPage.getTransforms().add(new Rotate(90.0, centreX, centreY));
                }
            }
        } catch (final Exception ex_) {
            throw ex_;
        }

        // The layout must be in the job settings before printPage is called below.
        printerJob.getJobSettings().setPageLayout(pageLayout);

        //Iterate through the required range of pages
        int pageIter = 0;
        // The swap writes back into the fields, so after a reversed run firstPage holds the larger
        // page number. A range of 2..5 becomes 5..2, and the loop then steps down.
        if (printOptions.isReversed()) {
            //Swap first and last page if printing in reverse
            pageIter = firstPage;
            firstPage = lastPage;
            lastPage = pageIter;
        }
        if (printerJob != null) {
            // Each pass prints the whole range, so copies come out collated. A copy count of 0 or
            // less prints nothing, but endJob still runs.
            for (int c = printOptions.getCopies(); c > 0; c--) {

                int page = firstPage;
                // The != test stops before lastPage, so the range must lie in the stepping
                // direction. That means firstPage <= lastPage when not reversed, or the swapped
                // order when reversed, or else page moves away from lastPage.
                while (page != lastPage) {

                    //Mode 8 prints every page, 16 only odd pages, 32 only even pages
                    try {
                        // Example: mode 16 over pages 1..4 prints 1 inside the loop and 3 inside
                        // the loop, while 2 and 4 fail the odd test.
                        if (pageLayoutMode == 8 || (pageLayoutMode == 16 && page % 2 == 1) ||
                                (pageLayoutMode == 32 && page % 2 == 0)) {
                            // Scaling is computed per page, because each page's crop box may
                            // differ.
                            scalePage(pdfPage, pageLayout, page);
                            pdfPage.setPageNumber(page);
                            pdfPage.preparePage();
                            pdfPage.decodePage(page);
                            printerJob.printPage(pdfPage);
                        }
                    } catch (Exception ex) {
                        throw ex;
                    }

                    //Change the page iterator depending on whether the page order is reversed
                    try {
                        if (printOptions.isReversed()) {
                            page--;
                        } else {
                            page++;
                        }
                    } catch (Exception ex) {
                        throw ex;
                    }
                }

                //The last page of the range is handled after the loop
                try {
                    // This applies the same odd/even filter to lastPage, so mode 32 with lastPage
                    // 5 prints nothing here.
                    if (pageLayoutMode == 8 || (pageLayoutMode == 16 && page % 2 == 1) ||
                            (pageLayoutMode == 32 && page % 2 == 0)) {
                        scalePage(pdfPage, pageLayout, page);
                        pdfPage.setPageNumber(page);
                        pdfPage.preparePage();
                        pdfPage.decodePage(page);
                        printerJob.printPage(pdfPage);
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            }
            // Called once, after all copies have been sent.
            printerJob.endJob();
        }

        try {
            // The completion message is shown only when not cancelled and debugEnabled, which the
            // static block sets to true.
            if (!cancelled) {

                if (debugEnabled) {
                    guiContainer.showMessage(Messages.getMessage(strings[1]));
                }
            }
        } catch (final Exception ex_) {
            throw ex_;
        }
    }

    /**
     * Scale page depending on scale option
     */
    private void scalePage(PdfDecoder2 decoder, PageLayout pageLayout, int page) {
        //Get page and printer heights and widths
        double pageWidth = decoder.getPdfPageData().getCropBoxWidth(page);
        // Scaling uses the crop box, while paper selection above uses the media box.
        double pageHeight = decoder.getPdfPageData().getCropBoxHeight(page);
        double printWidth = pageLayout.getPrintableWidth();
        double printHeight = pageLayout.getPrintableHeight();

        //Get width and height ratios
        double scaleFactorWidth = printWidth / pageWidth;
        // A ratio above 1 means the page is smaller than the printable area along that axis.
        double scaleFactorHeight = printHeight / pageHeight;
        //Get mode
        double scalePercent = 1f;
        // Any mode other than 1 or 2 leaves scalePercent at 1, so the page prints at actual size.
        switch (printOptions.getScalingMode()) {
            case 1: {
                //Fit to smallest axis
                scalePercent = scaleFactorWidth;
                // Mode 1 example: a 600x800 page on a 500x700 area gives 0.833 and 0.875. The
                // smaller value, 0.833, is kept so that the whole page fits.
                if (scaleFactorHeight < scaleFactorWidth) {
                    scalePercent = scaleFactorHeight;
                }
            }
            break;
            case 2: //Fit to smallest axis, but never enlarge
            {
                scalePercent = scaleFactorWidth;
                if (scaleFactorHeight < scaleFactorWidth) {
                    scalePercent = scaleFactorHeight;
                }
                // Mode 2 example: a 300x400 page on a 500x700 area gives min(1.667, 1.75) = 1.667,
                // which is clamped to 1 so the page is not enlarged.
                if (scalePercent > 1f) {
                    scalePercent = 1f;
                }

                break;
            }
        }

        //Scale depending on the ratio
        decoder.setPageScaling((float) scalePercent, page);

    }

    /**
     * Get a String[] of all printers available for printing.
     * <p/>
     * Optional to pass in a list of printer names; printers matching an entry are left out.
     */
    public static String[] findPrinterNames(String excludeList) {

        // Names come from the AWT print services, while selectPrinter searches the JavaFX printer
        // list by substring.
        PrintService[] services = java.awt.print.PrinterJob.lookupPrintServices();

        //setup default
        String[] allPrinters = new String[services.length];
        String printServiceName;
        boolean addPrinter;
        int count = 0;

        // With a null list, every service name is returned in lookup order.
        if (excludeList != null) {

            String[] items = excludeList.split("");

            for (PrintService service : services) {

                addPrinter = true;

                printServiceName = service.getName();

                for (String item : items) {

                    if (item.contains("")) {
                        if (printServiceName.contains(item.replace("", "").trim())) {
                            addPrinter = false;
                        }
                    } else {
                        // equalsIgnoreCase already ignores case, so this branch is a
                        // case-insensitive whole-name comparison.
                        if (printServiceName.equalsIgnoreCase(item.toLowerCase())) {
                            addPrinter = false;
                        }
                    }
                }

                if (addPrinter) {
                    // count packs the kept names to the front of allPrinters.
                    allPrinters[count] = printServiceName;
                    count++;
                }
            }

            //resize array
            String[] foundPrinters = new String[count];
            // Copying into an array of exactly count elements leaves no trailing null slots.
            System.arraycopy(allPrinters, 0, foundPrinters, 0, count);
            allPrinters = foundPrinters;

        } else {

            int i = 0;

            for (PrintService service : services) {

                allPrinters[i] = service.getName();
                i++;
            }
        }

        return allPrinters;
    }

    /**
     * check if printing
     */
    public static boolean hasActivePrints() {

        // True while some print() call has not yet been matched by decrementPrintJobCount.
        return printJobCount > 0;
    }

    /**
     * Set the printer to use - throws exception if no printer name contains printerName
     */
    private void selectPrinter(String printerName) throws PdfException {

        // The first printer in set iteration order whose name contains printerName wins, and the
        // loop stops there.
        boolean printerSelected = false;

        //Set printer
        ObservableSet<Printer> printers = Printer.getAllPrinters();
        Iterator<Printer> iter = printers.iterator();
        Printer currentPrinter;

        while ((iter.hasNext()) && (printerSelected == false)) {
            currentPrinter = iter.next();
            if (currentPrinter != null) {
                if (currentPrinter.getName().contains(printerName)) {

                    // JavaFX may return null here, in which case printDocument returns without
                    // printing.
                    printerJob = PrinterJob.createPrinterJob(currentPrinter);
                    printerSelected = true;
                }
            }
        }
        // alert if printer is unavailable
        if (!printerSelected) {
            // The message is the strings[0] prefix followed by the requested name.
            throw new PdfException(strings[0] + printerName);
        }
    }

    /**
     * Static accessors that take the handler as an argument let other classes in the package read
     * and write its private state. Each setter returns the value it stored.
     */
    static PrintSettings getPrintOptions(PrintHandler handler) {
        return handler.printOptions;
    }

    static void selectPrinter(PrintHandler handler, String printerName) throws PdfException {
        handler.selectPrinter(printerName);
    }

    static int setPageLayoutMode(PrintHandler handler, int pageLayoutMode) {
        handler.pageLayoutMode = pageLayoutMode;
        return pageLayoutMode;
    }

    static boolean setPrinting(PrintHandler handler, boolean printing) {
        handler.printing = printing;
        return printing;
    }

    static boolean isPrinting(PrintHandler handler) {
        return handler.printing;
    }

    static int setFirstPage(PrintHandler handler, int firstPage) {
        handler.firstPage = firstPage;
        return firstPage;
    }

    static int getFirstPage(PrintHandler handler) {
        return handler.firstPage;
    }

    static int setLastPage(PrintHandler handler, int lastPage) {
        handler.lastPage = lastPage;
        return lastPage;
    }

    static PrinterJob getPrinterJob(PrintHandler handler) {
        return handler.printerJob;
    }

    static void printDocument(PrintHandler handler, PdfPage pdfPage, GuiContainer guiContainer, int currentPage) throws Exception {
        handler.printDocument(pdfPage, guiContainer, currentPage);
    }

    /**
     * Lowers the active print count, returning the value before the change.
     */
    static int decrementPrintJobCount() {
        // Post-decrement returns the old value: a count of 1 returns 1 and leaves 0, after which
        // hasActivePrints is false.
        return printJobCount--;
    }

    /**
     * Index 0 is the prefix for the missing-printer exception, and index 1 is the key passed to
     * Messages.getMessage for the completion message.
     */
    private static final String[] strings;

    static {
        strings = new String[]{decode(""), decode("")};
        // Turned on at class load, so the completion message appears unless a caller clears this
        // public field.
        debugEnabled = true;
    }

    /**
     * Reverses the XOR masking applied to the message keys.
     */
    private static String decode(String text) {
        // Masks each character with a value chosen by its position mod 5, cycling through 118, 81,
        // 69, 104 and 62; position 6, for example, gives 6 % 5 = 1 and so mask 81.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 104;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
