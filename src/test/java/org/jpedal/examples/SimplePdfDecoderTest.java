/*
 * Exercises SimplePdfDecoder and AcroFormScripts on PDFs built in memory with PDFBox. Helpers
 * produce each file as a byte array through save, which also closes the PDDocument. The opened
 * helper then sets the password and requires open to succeed. The script tests reload a saved
 * form, wrap it in FormFields and register each field action under a trigger constant. They then
 * drive validateAction, flush and reset, with values set on the fields between calls. The last
 * test loads AcroFormScripts through a class loader that sees only that class's own code location.
 */
package org.jpedal.examples;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.pdmodel.interactive.form.PDXFAResource;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.AcroFormScripts;
import org.jpedal.objects.acroforms.FormFields;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimplePdfDecoderTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards; only the first test
     * writes a file there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Closes the document once it is written, so a caller must not use it again; the bytes
     * returned are the whole saved file.
     */
    private static byte[] save(final PDDocument document) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        document.close();
        return out.toByteArray();
    }

    /** page 1 is 200 x 100 points; page 2 is A4, turned 90 degrees, cropped to 72 x 144 at (36, 72), with marked content */
    private static byte[] pages(final boolean marked) throws IOException {
        final PDDocument document = new PDDocument();
        document.addPage(new PDPage(new PDRectangle(200, 100)));
        final PDPage page = new PDPage(PDRectangle.A4);
        // The crop box is given in points from the lower left corner; at 72 points per inch it
        // becomes 0.5, 1, 1, 2 inches in the bounds test below.
        page.setCropBox(new PDRectangle(36, 72, 72, 144));
        page.setRotation(90);
        document.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(document, page)) {
            // Only when marked is true is the rectangle wrapped in a P marked-content sequence;
            // hasMarkedPages is expected to follow this flag.
            if (marked) {
                content.beginMarkedContent(COSName.P);
            }
            content.addRect(40, 80, 10, 10);
            content.fill();
            if (marked) {
                content.endMarkedContent();
            }
        }
        return save(document);
    }

    /**
     * A null password means none is given; if open returns false the assertion fails here, while a
     * PdfException passes up to the caller.
     */
    private static SimplePdfDecoder opened(final byte[] data, final String password) throws PdfException {
        final SimplePdfDecoder decoder = new SimplePdfDecoder(data);
        decoder.setPassword(password);
        assertTrue(decoder.open());
        return decoder;
    }

    @Test
    public void readsPagesBoundsAndMarksWithoutAWindow() throws Exception {
        final java.io.File file = folder.newFile("pages.pdf");
        java.nio.file.Files.write(file.toPath(), pages(true));
        // Unlike the other tests, this one opens the decoder from a file path rather than from
        // bytes.
        final SimplePdfDecoder decoder = new SimplePdfDecoder(file.getPath());
        assertTrue(decoder.open());

        assertEquals(2, decoder.getPageCount());
        // Five values come back per page, and the last one matches the page rotation, 0 here and
        // 90 on page 2.
        assertArrayEquals(new float[] {0, 0, 200, 100, 0}, decoder.getPageBounds(1, Unit.POINTS, BoxType.CROPBOX), 0.01f);
        // The crop box in inches: 36/72 = 0.5, 72/72 = 1, 72/72 = 1 and 144/72 = 2, with the
        // rotation of 90 kept.
        assertArrayEquals(new float[] {0.5f, 1, 1, 2, 90}, decoder.getPageBounds(2, Unit.INCHES, BoxType.CROPBOX), 0.01f);
        // A4 is 595 x 842 points, which gives 210 x 297 mm within the 0.1 tolerance; the media box
        // ignores the crop.
        assertArrayEquals(new float[] {0, 0, 210, 297, 90}, decoder.getPageBounds(2, Unit.MILLIMETRES, BoxType.MEDIABOX), 0.1f);
        assertTrue(decoder.hasMarkedPages());
        decoder.close();

        // The same two pages without the marked-content operators must report no marked pages.
        assertFalse(opened(pages(false), null).hasMarkedPages());
    }

    private static byte[] encrypted(final String user, final boolean extract) throws IOException {
        final PDDocument document = new PDDocument();
        document.addPage(new PDPage());
        final AccessPermission permission = new AccessPermission();
        permission.setCanExtractContent(extract);
        // The owner password is always "owner", so tests can unlock any of these files with it.
        final StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", user, permission);
        policy.setEncryptionKeyLength(128);
        document.protect(policy);
        return save(document);
    }

    /**
     * Passes only when opening throws PdfException. If the file opens, fail() is reached. If open
     * returns false, the AssertionError from opened is not caught and the test fails.
     */
    private static void refused(final byte[] data, final String password) {
        try {
            opened(data, password);
            fail();
        } catch (final PdfException expected) {
        }
    }

    @Test
    public void anEncryptedFileOpensOnlyWithItsPassword() throws Exception {
        // With user password "user", neither no password nor a wrong one opens the file.
        final byte[] locked = encrypted("user", true);
        refused(locked, null);
        refused(locked, "wrong");
        assertEquals(1, opened(locked, "user").getPageCount());

        // An empty user password that forbids extraction still refuses a plain open; the owner
        // password lets it open.
        final byte[] noExtraction = encrypted("", false);
        refused(noExtraction, null);
        assertEquals(1, opened(noExtraction, "owner").getPageCount());
        // An empty user password that allows extraction opens with no password at all.
        assertEquals(1, opened(encrypted("", true), null).getPageCount());
    }

    /**
     * Builds one page with a single text field named "name", plus an XFA stream that holds the
     * given text as ISO-8859-1 bytes.
     */
    private static byte[] form(final String xfa) throws IOException {
        final PDDocument document = new PDDocument();
        document.addPage(new PDPage());
        final PDAcroForm form = new PDAcroForm(document);
        document.getDocumentCatalog().setAcroForm(form);
        final PDTextField field = new PDTextField(form);
        field.setPartialName("name");
        form.getFields().add(field);
        final COSStream stream = document.getDocument().createCOSStream();
        try (java.io.OutputStream out = stream.createOutputStream()) {
            out.write(xfa.getBytes(StandardCharsets.ISO_8859_1));
        }
        form.setXFA(new PDXFAResource(stream));
        return save(document);
    }

    @Test
    public void readsTheFormStreamAndItsValues() throws Exception {
        // The expected version drops blank and whitespace-only lines, removes the indent,
        // collapses the double space inside the tag and trims the end.
        final SimplePdfDecoder decoder = opened(form("<xdp>\n\n  <form  a='1'/>\n</xdp>\n   \n"), null);
        assertEquals("<xdp>\n<form a='1'/>\n</xdp>", decoder.getFormVersion());
        assertEquals(Collections.singletonMap("", ""), decoder.getFormValues());

        // Text with no tags comes back unchanged, and a PDF with no form gives an empty string.
        assertEquals("no tags", opened(form("no tags"), null).getFormVersion());
        assertEquals("", opened(pages(false), null).getFormVersion());
    }

    /**
     * Trigger codes passed both to registerScript and to validateAction; each script runs only
     * under the code it was registered with.
     */
    private static final int KEYSTROKE = 4865, CALCULATE = 4866, VALIDATE = 4867;

    @Test(timeout = 10000)
    public void formScriptsCalculateAndValidateTheFields() throws Exception {
        final PDDocument document = new PDDocument();
        final PDAcroForm form = new PDAcroForm(document);
        form.setNeedAppearances(true);
        document.getDocumentCatalog().setAcroForm(form);
        for (final String name : new String[] {"price", "tax", "total"}) {
            final PDTextField field = new PDTextField(form);
            field.setPartialName(name);
            final PDFormFieldAdditionalActions actions = new PDFormFieldAdditionalActions();
            if (name.equals("total")) {
                actions.setC(new PDActionJavaScript("AFSimple_Calculate(\"SUM\", new Array(\"price\",\"tax\"));"));
            } else {
                actions.setV(new PDActionJavaScript("AFRange_Validate(true, 0, true, 100);"));
                actions.setK(new PDActionJavaScript("AFNumber_Keystroke(2, 0, 0, 0, \"\", true);"));
            }
            field.setActions(actions);
            form.getFields().add(field);
        }
        // Reloads the saved bytes so that the actions are read back as parsed PDF objects rather
        // than the ones built above.
        final PDAcroForm read = Loader.loadPDF(save(document)).getDocumentCatalog().getAcroForm();
        final FormFields fields = new FormFields(read);
        // Only the FormFields argument is supplied; the other two constructor arguments are null.
        final AcroFormScripts scripts = new AcroFormScripts(null, fields, null);
        for (final String name : new String[] {"price", "tax", "total"}) {
            final PDFormFieldAdditionalActions actions = read.getField(name).getActions();
            if (name.equals("total")) {
                scripts.registerScript(name, ((PDActionJavaScript) actions.getC()).getAction(), CALCULATE);
            } else {
                scripts.registerScript(name, ((PDActionJavaScript) actions.getV()).getAction(), VALIDATE);
                scripts.registerScript(name, ((PDActionJavaScript) actions.getK()).getAction(), KEYSTROKE);
            }
        }

        fields.setValue("price", "30");
        fields.setValue("tax", "4.5");
        // Calculating total returns 3 and leaves the field empty until flush writes 30 + 4.5 =
        // 34.5.
        assertEquals(3, scripts.validateAction(fields.getFormObject("total"), CALCULATE, 6, ' '));
        assertEquals("", fields.getValue("total"));
        scripts.flush();
        assertEquals("34.5", fields.getValue("total"));

        // AFRange_Validate allows 0 to 100, so 30 gives 0 and 150 gives 1.
        assertEquals(0, scripts.validateAction(fields.getFormObject("price"), VALIDATE, 6, ' '));
        fields.setValue("price", "150");
        assertEquals(1, scripts.validateAction(fields.getFormObject("price"), VALIDATE, 6, ' '));
        // The number keystroke script rejects 'x' (1) and accepts the digit '7' (0).
        assertEquals(1, scripts.validateAction(fields.getFormObject("tax"), KEYSTROKE, 1, 'x'));
        assertEquals(0, scripts.validateAction(fields.getFormObject("tax"), KEYSTROKE, 1, '7'));
        // No validate script is registered for total, and the test expects 0 for it.
        assertEquals(0, scripts.validateAction(fields.getFormObject("total"), VALIDATE, 6, ' '));

        // After reset the test expects total's calculation to give 0, no longer 3.
        scripts.reset();
        assertEquals(0, scripts.validateAction(fields.getFormObject("total"), CALCULATE, 6, ' '));
    }

    @Test(timeout = 10000)
    public void formScriptsRunJavaScriptInOneScope() throws Exception {
        final PDDocument document = new PDDocument();
        document.getDocumentCatalog().setAcroForm(new PDAcroForm(document));
        final PDAcroForm form = document.getDocumentCatalog().getAcroForm();
        for (final String name : new String[] {"price", "total"}) {
            final PDTextField field = new PDTextField(form);
            field.setPartialName(name);
            form.getFields().add(field);
        }
        final FormFields fields = new FormFields(form);
        final AcroFormScripts scripts = new AcroFormScripts(null, fields, null);
        // The string value "refused" declares a variable that the price keystroke script reads
        // later, so both must run in one shared scope.
        scripts.putStringValue("refused", "var refused = 'x';");
        // This one calls app.alert with no viewer; the asserts that follow expect the scope to
        // keep working after it.
        scripts.putStringValue("broken", "app.alert('no viewer');");
        scripts.registerScript("total", "event.value = this.getField(\"price\").value * 2;", CALCULATE);
        scripts.registerScript("price", "event.rc = event.change != refused;", KEYSTROKE);

        fields.setValue("price", "21");
        // The calculation returns 3 and writes nothing until flush, which then sets 21 * 2 = 42.
        assertEquals(3, scripts.validateAction(fields.getFormObject("total"), CALCULATE, 6, ' '));
        assertEquals("", fields.getValue("total"));
        scripts.flush();
        assertEquals("42", fields.getValue("total"));

        // event.change 'x' equals refused, so rc is false and 1 comes back; '7' differs and gives
        // 0.
        assertEquals(1, scripts.validateAction(fields.getFormObject("price"), KEYSTROKE, 1, 'x'));
        assertEquals(0, scripts.validateAction(fields.getFormObject("price"), KEYSTROKE, 1, '7'));
    }

    @Test
    public void formScriptsWithoutRhinoRunOnTheBasicEngine() throws Exception {
        // The directory or jar that holds the AcroFormScripts class itself.
        final URL classes = AcroFormScripts.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the platform loader, so only JDK platform modules and that one location
        // are visible; jars on the test class path, such as Rhino, are not.
        try (URLClassLoader withoutRhino = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            // Takes the first public constructor by reflection and passes three nulls; the test
            // passes as long as construction and flush throw nothing.
            final Object scripts = withoutRhino.loadClass(AcroFormScripts.class.getName()).getConstructors()[0].newInstance(null, null, null);
            scripts.getClass().getMethod("flush").invoke(scripts);
        }
    }
}
