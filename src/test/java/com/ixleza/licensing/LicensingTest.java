/*
 * Checks that, in a run with no licence installed, each of the seven product classes refuses:
 * checkLicense and containsFlag throw IxlezaLicenseException and isLicensed is false. Metadata
 * calls must instead fail with some other runtime exception. It also checks that a LicenseParser
 * cannot be built, and how LicenseData matching treats name, version and expiry date. The helpers
 * are static, and the tests share no state.
 */
package com.ixleza.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import com.ixleza.products.Identity;
import com.ixleza.products.ProductToken;
import com.ixleza.products.barcoding.reading.BarcodingProduct;
import com.ixleza.products.imaging.ImagingProduct;
import com.ixleza.products.joltpdfencoder.JoltPdfEncoderProduct;
import com.ixleza.products.ocr.JoltTesseractProduct;
import com.ixleza.products.office.JoltOfficeProduct;
import com.ixleza.products.pdfdoc.JoltPdfProduct;
import com.ixleza.products.webcapture.WebCaptureProduct;

public class LicensingTest {

    /**
     * Passes only on IxlezaLicenseException. A normal return reaches fail, whose AssertionError is
     * not caught, and any other runtime exception propagates.
     */
    private static void assertRefused(Runnable check) {
        try {
            check.run();
            fail("check passed without a licence");
        } catch (IxlezaLicenseException expected) {
        }
    }

    /**
     * The licence exception is caught first, so it counts as a failure rather than falling into
     * the broader clause. Any other RuntimeException passes, and the AssertionError from fail() is
     * an Error, so neither clause catches it.
     */
    private static void assertMetadataRefused(Runnable call) {
        try {
            call.run();
            fail("metadata call passed in an unsigned build");
        } catch (IxlezaLicenseException e) {
            fail("wrong exception " + e);
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void everyProductRefusesWithoutLicence() {
        assertRefused(ImagingProduct::checkLicense);
        assertRefused(WebCaptureProduct::checkLicense);
        assertRefused(BarcodingProduct::checkLicense);
        assertRefused(JoltOfficeProduct::checkLicense);
        assertRefused(JoltPdfEncoderProduct::checkLicense);
        assertRefused(JoltPdfProduct::checkLicense);
        assertRefused(JoltTesseractProduct::checkLicense);

        assertFalse(ImagingProduct.isLicensed());
        assertFalse(WebCaptureProduct.isLicensed());
        assertFalse(BarcodingProduct.isLicensed());
        assertFalse(JoltOfficeProduct.isLicensed());
        assertFalse(JoltPdfEncoderProduct.isLicensed());
        assertFalse(JoltPdfProduct.isLicensed());
        assertFalse(JoltTesseractProduct.isLicensed());

        assertFalse(WebCaptureProduct.isVrsLicensed());
        assertRefused(() -> BarcodingProduct.containsFlag("X"));
        assertRefused(() -> JoltOfficeProduct.containsFlag("X"));
        assertRefused(() -> JoltPdfEncoderProduct.containsFlag("X"));
        assertRefused(() -> JoltPdfProduct.containsFlag("X"));
        assertRefused(() -> JoltTesseractProduct.containsFlag("X"));

        // The same refusals are checked through LicenseValidator directly, using each product's
        // Identity.
        for (Identity id : List.of(ImagingProduct.getIdentity(), WebCaptureProduct.getIdentity(),
                BarcodingProduct.getIdentity(), JoltOfficeProduct.getIdentity(), JoltPdfEncoderProduct.getIdentity(),
                JoltPdfProduct.getIdentity(), JoltTesseractProduct.getIdentity())) {
            assertFalse(LicenseValidator.isLicensed(id));
            assertFalse(LicenseValidator.containsFlag(id, "X"));
            assertRefused(() -> LicenseValidator.throwIfNotLicensed(id));
        }
        // The bypass must report off; otherwise the refusals above would not show the checks
        // themselves at work.
        assertFalse(LicenseValidator.byPassJarSignCheck());
    }

    @Test
    public void metadataIsRefusedInUnsignedBuild() {
        ProductToken token = new ProductToken();
        assertMetadataRefused(() -> ImagingProduct.setMetadata(token, "k", "v"));
        assertMetadataRefused(() -> ImagingProduct.getMetadata(token, "k"));
        assertMetadataRefused(() -> WebCaptureProduct.setMetadata(token, "k", "v"));
        assertMetadataRefused(() -> WebCaptureProduct.getMetadata(token, "k"));
        assertMetadataRefused(() -> BarcodingProduct.setMetadata(token, "k", "v"));
        assertMetadataRefused(() -> BarcodingProduct.getMetadata(token, "k"));
        assertMetadataRefused(() -> JoltOfficeProduct.setMetadata(token, "k", "v"));
        assertMetadataRefused(() -> JoltOfficeProduct.getMetadata(token, "k"));
        assertMetadataRefused(() -> JoltPdfEncoderProduct.setMetadata(token, "k", "v"));
        assertMetadataRefused(() -> JoltPdfEncoderProduct.getMetadata(token, "k"));
        assertMetadataRefused(() -> JoltPdfProduct.setMetadata(token, "k", "v"));
        assertMetadataRefused(() -> JoltPdfProduct.getMetadata(token, "k"));
        assertMetadataRefused(() -> JoltTesseractProduct.setMetadata(token, "k", "v"));
        assertMetadataRefused(() -> JoltTesseractProduct.getMetadata(token, "k"));
    }

    @Test
    public void licenceFileIsFoundButCannotBeVerified() throws Exception {
        // src/test/resources/Test.lic is a licence for this identity; the parser's key is a blank hidden string
        Identity test = new Identity("Test", "1.0", new int[0]) {
        };
        assertFalse(LicenseValidator.isLicensed(test));
        try {
            // Construction is expected to fail with NumberFormatException instead of yielding a
            // parser.
            new LicenseParser();
            fail("parser built without its key");
        } catch (NumberFormatException expected) {
        }
        try {
            // Only the exception type is asserted, not any converted value.
            LicenseParser.convertToBigInteger("AQAB");
            fail("hex digits are a blank hidden string");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void licenceDataMustMatchIdentity() {
        Identity test = new Identity("Test", "1.0", new int[0]) {
        };
        LicenseData data = new LicenseData();
        data.Name = "Test";
        data.Version = "1.0";
        // An empty expiry string leaves ExpirationDate null, and a null date does not stop the
        // match.
        data.setExpirationDate("");
        assertNull(data.ExpirationDate);
        assertTrue(LicenseValidator.matches(data, test));

        // The date is parsed year-month-day, so YEAR reads 2001. A past date fails the match,
        // while a far-future one passes.
        data.setExpirationDate("2001-02-03");
        assertEquals(2001, data.ExpirationDate.get(Calendar.YEAR));
        assertFalse(LicenseValidator.matches(data, test));
        data.setExpirationDate("2999-01-01");
        assertTrue(LicenseValidator.matches(data, test));

        // Name and version must each equal the identity's; changing either one alone breaks the
        // match.
        data.Version = "2.0";
        assertFalse(LicenseValidator.matches(data, test));
        data.Version = "1.0";
        data.Name = "Other";
        assertFalse(LicenseValidator.matches(data, test));
    }
}
