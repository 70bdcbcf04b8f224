/*
 * Wraps a PdfDecoder2 so that a PDF can be opened from a file name or a byte array, optionally
 * with a password, and then queried. The constructors run init, which resets font setup, loads the
 * message bundle and creates the decoder. Callers should call setPassword, if needed, before open,
 * and call open before reading page count, form values, marks or page bounds. openPage decodes a
 * page only when it differs from the last one it decoded, and hasMarkedPages caches its scan until
 * close.
 */
package org.jpedal.examples;

import com.ixleza.pdfdoc.midlevel.StringMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.jpedal.PdfDecoder2;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.DocumentTextHolder;
import org.jpedal.objects.PdfPageData;
import org.jpedal.utils.Messages;

/**
 *
 * Example of how to use the decoder to access page data
 */
public class SimplePdfDecoder {

    /**
     * Resolved once at class load: when the decoded property name is empty the field is null and
     * System.getProperty is not called.
     */
    final static String systemProperty = decode("").isEmpty() ? null : System.getProperty(decode(""));

    String filename;
    /**
     * Last page decoded by openPage, with pages numbered from 1; -1 means none, so the next
     * openPage call always decodes.
     */
    private int currentPage = -1;
    byte[] data;
    PdfDecoder2 reader;

    /**
     * Cache for hasMarkedPages: checked says the scan has run, and hasMarks holds its result;
     * close clears both.
     */
    boolean hasMarks,checked;

    DocumentTextHolder documentInfo;

    boolean opened;
    String password;
    PdfPageData pageData;

    /**
     * constructor
     *
     * @param filename - name of PDF file
     */
    public SimplePdfDecoder(String filename) {
        this.filename = filename;
        init();
    }

    public SimplePdfDecoder(byte[] data) {
        this.data = data;
        init();
    }

    //needs to be called before open to allow decoding of protected files
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A failure to load the message bundle is printed and does not stop construction, so the
     * decoder is still created.
     */
    void init() {

        org.jpedal.fonts.FontSetup.reset();

        try {
            Messages.setBundle(ResourceBundle.getBundle(StringMapper.map(strings[4])));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(strings[3]);
        }

        reader = new org.jpedal.DecoderImpl(false);

    }

    /**
     * pageData is read before the flush, and any decoding failure becomes a PdfException that
     * carries only the original message.
     */
    void openPage(int pageNo) throws PdfException {
        if (pageNo != currentPage) {

            pageData = reader.getPdfPageData();

            reader.flush(true);
            try {

                reader.decodePage(pageNo);
            } catch (Exception ee) {
                throw new PdfException(ee.getMessage());
            }
            // Set only after decodePage succeeds, so a failed page is attempted again on the next
            // call.
            currentPage = pageNo;
        }
    }

    /**
     * get the file page count
     */
    public int getPageCount() {
        return reader.getPageCount();
    }

    /**
     * open and store pdf
     */
    public boolean open() throws PdfException {

        // Resetting both flags first means a failed open leaves the object marked unopened with no
        // cached page.
        opened = false;
        currentPage = -1;

        try {

            //open the file
            if (filename != null) {
                // A file name takes precedence over byte data; the password variants are used
                // whenever setPassword supplied a non-null value.
                try {

                    if (password == null) {
                        reader.openPdfFile(filename);
                    } else {
                        reader.openPdfFileWithPassword(filename, password);
                    }

                } catch (Exception e) {
                    throw e;
                }
            } else if (data != null) {
                try {

                    if (password == null) {
                        reader.openPdfArray(data);
                    } else {
                        reader.openPdfArrayWithPassword(data, password);
                    }

                } catch (Exception e) {
                    throw e;
                }
            }

            // An encrypted file opened without a password is accepted only if the decoder reports
            // that extraction is allowed; otherwise a PdfException is thrown.
            if (reader.isEncrypted() && !reader.isPasswordSupplied()) {

                boolean canAssemble = false;
                try {
                    canAssemble = reader.isExtractionAllowed();
                } catch (Exception e) {
                    throw e;
                }

                if (!canAssemble) {
                    if (!reader.isExtractionAllowed()) {
                        throw new PdfException(strings[1]);
                    }

                    if (password == null) {
                        throw new PdfException(strings[2]);
                    } else {
                        throw new PdfException(strings[0] + password);
                    }
                }
            }

            opened = true;
            documentInfo = reader.getDocumentInfo();

            pageData = reader.getPdfPageData();
        } catch (Exception e) {
            // Every failure, including the PdfExceptions thrown above, is rethrown as a new
            // PdfException with only the message, so open either returns true or throws.
            throw new PdfException(e.getMessage());
        }

        return opened;
    }

    /**
     * flush data and close file
     */
    public void close() {
        // The decoder is flushed and closed only if it is open, but the marked-content cache is
        // reset in every case.
        if ((reader != null) && (reader.isOpen())) {
            reader.flush(true);

            //finish with decoder
            reader.closePdfFile();
        }

        hasMarks=false;
        checked=false;

    }

    /**
     * Scans pages from 1 to getPageCount by calling decodePage directly, so currentPage is left
     * unchanged. The result is cached until close.
     */
    public boolean hasMarkedPages() throws Exception{

        if(!checked){

            // checked is set before the scan, so if a page throws, later calls do not rescan and
            // return the current hasMarks.
            checked =true;

            int pageCount=getPageCount();
            for (int i = 1; i < pageCount+1; i++) {

                try {
                    reader.decodePage(i);
                    hasMarks=reader.hasMarkedContent();
                    // The scan stops at the first marked page: with 3 pages and marks on page 2, i
                    // becomes 3, the increment makes it 4 and page 3 is never decoded.
                    if(hasMarks)
                    i=pageCount;
                    
                } catch (Exception ee) {
                    throw ee;
                }
            }
        }

        return hasMarks;
    }

    /**
     * get any forms in document
     */
    public Map getFormValues() {
        // Pairs the static field names with the values of the opened document by index. This needs
        // documentInfo from open and at least as many values as names; a repeated name keeps the
        // later value.
        String[] formNames = DocumentTextHolder.getNames();
        int formCount = formNames.length;
        String[] formValues = documentInfo.getValues();

        Map results = new HashMap();
        for (int i = 0; i < formCount; i++) {
            results.put(formNames[i], formValues[i]);
        }

        return results;
    }

    public String getFormVersion() {
        return documentInfo.getText();
    }

    /**
     * get the bounding box for page with unit scaling
     * and bounding box (CROPBOX, MEDIABOX)
     */
    public float[] getPageBounds(int page, Unit unitScaling, BoxType boundingBox) {

        // Slots 0 to 3 hold x, y, width and height divided by points per unit; slot 4 holds the
        // page value unscaled.
        float[] bounds = new float[5];

        float scaling = 0;
        switch (unitScaling) {
            case POINTS:
                scaling = 1;
                break;
            case INCHES:
                // 72 points per inch and 2.8346457 per millimetre (72 / 25.4). For example, a
                // 612-point width gives 8.5 inches, and a 595-point width gives about 209.9 mm. A
                // unit not listed leaves scaling at 0.
                scaling = 72;
                break;
            case MILLIMETRES:
                scaling = 2.8346457f;
                break;

        }

        switch (boundingBox) {

            case CROPBOX:
                bounds[0] = pageData.getCropBoxX(page) / scaling;
                bounds[1] = pageData.getCropBoxY(page) / scaling;
                bounds[2] = pageData.getCropBoxWidth(page) / scaling;
                bounds[3] = pageData.getCropBoxHeight(page) / scaling;
                break;

            case MEDIABOX:
                bounds[0] = pageData.getMediaBoxX(page) / scaling;
                bounds[1] = pageData.getMediaBoxY(page) / scaling;
                bounds[2] = pageData.getMediaBoxWidth(page) / scaling;
                bounds[3] = pageData.getMediaBoxHeight(page) / scaling;
                break;

        }

        // pageData must already be set by open or openPage, and a box type not listed leaves slots
        // 0 to 3 at zero.
        bounds[4] = pageData.getPageValue(page);

        return bounds;
    }


    //////////

    final private static String[] strings;

    static {
        // Indexes used: 0 to 2 are the PdfException messages from open, 3 is the text printed when
        // the bundle fails to load, and 4 is the bundle name passed through StringMapper.
        String[] encoded = {"", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // strings are stored XOR-masked with a repeating five value key
    private static String decode(String value) {
        // Each character is masked by the key for its position modulo 5, using the same scheme as
        // in SwingPageDisplay but with different key values.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
