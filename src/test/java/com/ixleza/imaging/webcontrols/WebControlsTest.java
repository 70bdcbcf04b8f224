/*
 * Exercises the web-controls layer from outside: JSON text written through a JsonUtil method
 * reached by reflection, XML-bound capture field definitions and their validators, a web-service
 * client built from a local WSDL file, and the conversion of PDF widget annotations to key/value
 * tables and back. The helpers are static and hold no state, and each test builds its own maps. In
 * the widget test one GlobalResources is shared by every field table, so the font imported at the
 * end lands in the same collection checked afterwards.
 */
package com.ixleza.imaging.webcontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleza.imaging.webcontrols.capture.kic.BatchFieldDefinitionValidation;
import com.ixleza.imaging.webcontrols.capture.kic.BatchTypeBatchField;
import com.ixleza.imaging.webcontrols.capture.kic.ImportService;
import com.ixleza.imaging.webcontrols.capture.kic.IndexFieldDefinition;
import com.ixleza.imaging.webcontrols.capture.kic.IndexFieldDefinitionValidation;
import com.ixleza.imaging.webcontrols.JSON.JsonObject;
import com.ixleza.imaging.webcontrols.formfields.BorderHashtable;
import com.ixleza.imaging.webcontrols.formfields.PdfTextAppearanceHashtable;
import com.ixleza.imaging.webcontrols.formfields.TestWidgetField;
import com.ixleza.pdfdoc.actions.PdfJavaScriptAction;
import com.ixleza.pdfdoc.actions.PdfURIAction;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.annotations.BorderStyle;
import com.ixleza.pdfdoc.generating.annotations.CheckboxWidgetAnnotation;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import javax.xml.bind.JAXBContext;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;
import org.junit.Test;

public class WebControlsTest {

    /**
     * Looks up JsonUtil by name and calls the named static method with one argument. getMethod
     * matches the parameter type exactly, so passing LinkedHashMap.class finds only an overload
     * declared with that type. setAccessible lets the call through even if JsonUtil itself is not
     * public.
     */
    private static String json(String method, Class<?> type, Object arg) throws Exception {
        Method m = Class.forName("com.ixleza.imaging.webcontrols.capture.JsonUtil").getMethod(method, type);
        m.setAccessible(true);
        return (String) m.invoke(null, arg);
    }

    /**
     * Each part is searched from one past the previous match's start, so parts may overlap but
     * cannot share a start. A missing part gives indexOf -1, which never beats at; that includes
     * the first part, since at starts at -1. For "{a}" with parts "{", "a", "}" the matches are 0,
     * 1, 2.
     */
    private static void assertInOrder(String text, String... parts) {
        int at = -1;
        for (String part : parts) {
            int next = text.indexOf(part, at + 1);
            assertTrue(part + " after " + at + " in " + text, next > at);
            at = next;
        }
    }

    @Test
    public void jsonWritesKeysValuesAndItemsInOrder() throws Exception {
        LinkedHashMap<String, String> first = new LinkedHashMap<>();
        first.put("zeta", "one");
        first.put("alpha", "two");
        String map = json("linkedHashMapToJson", LinkedHashMap.class, first);
        // Only the braces and the order are checked, so quoting and spacing are left free.
        assertTrue(map.startsWith("{") && map.endsWith("}"));
        assertInOrder(map, "zeta", "one", "alpha", "two");

        LinkedHashMap<String, String> second = new LinkedHashMap<>();
        second.put("beta", "three");
        assertInOrder(json("linkedMapListToJson", java.util.List.class, Arrays.asList(first, second)),
                "{", "zeta", "two", "}", "{", "beta", "three", "}");
        // Hashtable gives no fixed iteration order, so a single entry keeps the expected order
        // certain.
        Hashtable<String, String> dict = new Hashtable<>();
        dict.put("key", "value");
        assertInOrder(json("dictListToJson", java.util.List.class, Arrays.asList(dict)), "{", "key", "value", "}");
        assertInOrder(json("listToJson", java.util.List.class, Arrays.asList("first", "second")), "first", "second");
    }

    /**
     * Unmarshalling with a declared type binds by class rather than by root element name, which is
     * why the XML below can use a bare "f" element.
     */
    private static <T> T read(Class<T> type, String xml) throws Exception {
        return JAXBContext.newInstance(type).createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
    }

    /**
     * Passes only on an IllegalArgumentException whose message names the bad field and not the
     * good one. Any other exception propagates, and fail() throws an AssertionError that this
     * catch does not take.
     */
    private static void assertOnlyUntypedRejected(Runnable validation) {
        try {
            validation.run();
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Untype") && !e.getMessage().contains("Good"));
        }
    }

    @Test
    public void captureFieldsReadFromXmlAreValidated() throws Exception {
        LinkedHashMap<String, IndexFieldDefinition> index = new LinkedHashMap<>();
        index.put("a", read(IndexFieldDefinition.class, "<f Name=\"Good\" FieldTypeName=\"Text\" FieldValue=\"hello\" Required=\"false\"/>"));
        IndexFieldDefinitionValidation.validateIndexFields(index, Locale.US);
        index.get("a").Validate();
        // This definition leaves out FieldTypeName.
        index.put("b", read(IndexFieldDefinition.class, "<f Name=\"Untyped\" FieldValue=\"hello\"/>"));
        assertOnlyUntypedRejected(() -> IndexFieldDefinitionValidation.validateIndexFields(index, null));

        LinkedHashMap<String, BatchTypeBatchField> batch = new LinkedHashMap<>();
        batch.put("a", read(BatchTypeBatchField.class, "<f Name=\"Good\" FieldTypeName=\"Text\" Value=\"hello\"/>"));
        BatchFieldDefinitionValidation.validateBatchFields(batch, Locale.US);
        batch.get("a").Validate();
        batch.put("b", read(BatchTypeBatchField.class, "<f Name=\"Untyped\" Value=\"hello\"/>"));
        assertOnlyUntypedRejected(() -> BatchFieldDefinitionValidation.validateBatchFields(batch, null));
    }

    @Test
    public void importServiceReadsItsWsdl() throws Exception {
        String ns = "http://www.topcall.com/2005/solution.wsdl";
        // The WSDL is read from a path relative to the working directory the tests run in.
        ImportService service = new ImportService(new File("stubs/import.wsdl").toURI().toURL(), new QName(ns, "importService"));
        assertEquals(new QName(ns, "importPort"), service.getPorts().next());
    }

    @Test
    public void widgetFieldToTableAndBack() throws Exception {
        CheckboxWidgetAnnotation widget = new CheckboxWidgetAnnotation();
        widget.setFieldName("box");
        widget.setParentPage(new PdfGeneratedPage(new PdfBounds(0, 0, 612, 792)));
        widget.getAdditionalActions().getOnFieldValueChanging().add(new PdfURIAction(URI.create("http://example.com")));
        widget.getAdditionalActions().getOnFieldValueChanging().add(new PdfJavaScriptAction("f( 'a b' );"));
        GlobalResources resources = new GlobalResources();
        CheckboxWidgetAnnotation unnamed = new CheckboxWidgetAnnotation();
        unnamed.setParentPage(widget.getParentPage());
        new TestWidgetField(new PdfForm(), resources, unnamed);
        // the field names are blank: the events, put last, hold the one key
        Map<?, ?> events = (Map<?, ?>) new TestWidgetField(new PdfForm(), resources, widget).get("");
        // The URI action is absent, and the script keeps the quoted 'a b' while losing the spaces
        // outside the quotes.
        assertEquals(Arrays.asList("f('a b');"), events.get(""));

        BorderStyle style = new BorderStyle();
        new BorderHashtable(new JsonObject("{\"width\":2,\"style\":\"DASHED\",\"dash\":[4]}").getHashMap())
                .ImportInto(null, style, widget.getBorder());
        // Width 2 and dash [4] from the JSON come back as floats, so they print as 2.0 and [4.0].
        assertEquals("DASHED 2.0 [4.0]", style.getStyleKind() + " " + style.getWidth() + " " + style.getDashPattern());
        LinkedHashMap<String, Object> table = new LinkedHashMap<>();
        table.put("", new JsonObject("{\"fontName\":\"Helvetica\",\"fontSize\":9,\"color\":\"#ff0000\"}"));
        // Acts as an out-parameter that ImportInto fills with the appearance it builds.
        AtomicReference<PdfTextAppearance> text = new AtomicReference<>();
        ((PdfTextAppearanceHashtable) new TestWidgetField(table).get("")).ImportInto(text, resources.getFonts());
        assertEquals(9, text.get().getFontSize(), 0);
        assertTrue(resources.getFonts().contains("Helvetica"));
    }
}
