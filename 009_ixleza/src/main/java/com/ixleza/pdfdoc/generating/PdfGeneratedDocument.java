/*
 * Holds the pages and shared global resources of a generated document, and writes the document
 * through a private renderer. save gives the renderer a writer on an in-memory stream. The
 * renderer's callbacks first build one mid-level page per page under a single page tree. For each
 * page they then draw its list, make its annotations, turn its local resources into resource
 * dictionaries and a content stream, and fill the templates and images each page placed, once
 * each. The code needs llBeginDoc before any makePageRenderer, and each page's makePageRenderer
 * before its llGenerate and llEndPage, because those read the current field. importFormElements
 * separately rebuilds form elements from a field's Kids array.
 */
package com.ixleza.pdfdoc.generating;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.annotations.BaseAnnotation;
import com.ixleza.pdfdoc.generating.annotations.BaseWidgetAnnotation;
import com.ixleza.pdfdoc.generating.annotations.CheckboxWidgetAnnotation;
import com.ixleza.pdfdoc.generating.annotations.ChoiceWidgetAnnotation;
import com.ixleza.pdfdoc.generating.forms.BaseFormField;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.rendering.AnnotationRenderingContext;
import com.ixleza.pdfdoc.generating.rendering.DocumentRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.generating.rendering.ResourcePageRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.DocumentResourceMap;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.LocalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.ColorSpaceHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfCompressedImageStreamProvider;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageResource;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.FormHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.pdfdoc.midlevel.ChoiceFieldAnnot;
import com.ixleza.pdfdoc.midlevel.FieldDictionary;
import com.ixleza.pdfdoc.midlevel.FieldNode;
import com.ixleza.pdfdoc.midlevel.FieldParent;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.MarkupAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfCheckboxWidgetAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.MLPdfForm;
import com.ixleza.pdfdoc.midlevel.ObjectProxy;
import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfImageXObject;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.pdfdoc.midlevel.PdfPages;
import com.ixleza.pdfdoc.midlevel.PdfResources;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.VersionMismatchAction;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * A document built page by page, with the resources its pages share.
 */
public class PdfGeneratedDocument {
    /**
     * Pages are kept in document order. A page's index here is its index in the written page tree,
     * and makePageRenderer relies on that.
     */
    private final ArrayList<BasePage> pages = new ArrayList<BasePage>();
    /**
     * These are the resources shared by all pages, such as templates and images; fillResources
     * reads them after each page.
     */
    private final GlobalResources resources = new GlobalResources();

    public final List<BasePage> getPages() {
        return pages;
    }

    public final GlobalResources getResources() {
        return resources;
    }

    /**
     * Imports the fields and widgets of a field's Kids array as form elements: a field as the form field of its
     * type, its own kids imported with it; a check box or choice widget as its widget annotation.
     *
     * @param treeNode the node of the field whose kids they are
     */
    public static void importFormElements(PdfForm form, PdfDocument mlDoc, FieldNode treeNode, KidsList kids,
            List<FormElement> children) {
        // A field with no Kids array contributes nothing.
        if (kids == null) {
            return;
        }
        for (Object kid : kids) {
            ObjectProxy proxy = (ObjectProxy) TypeCaster.as(kid, ObjectProxy.class);
            PdfObject dict = proxy == null ? null : proxy.getObject(PdfObject.class);
            // A kid that yields no dictionary, including one with no proxy, is skipped.
            if (!(dict instanceof PdfDictionary)) {
                continue;
            }
            PdfObject subtype = ((PdfDictionary) dict).get("Subtype");
            // A kid whose Subtype is the name Widget is treated as a widget annotation; any other
            // dictionary is taken as a child field.
            if (subtype instanceof PdfName && ((PdfName) subtype).getValue().equals("Widget")) {
                // The widget's kind comes from the parent node's FT entry, not from the widget
                // itself. BTN gives a check box and CH a choice widget; any other type, or no node
                // or field, gives null, and the widget is not imported.
                FieldType type = treeNode == null || treeNode.getField() == null ? null : treeNode.getField().getFT();
                BaseWidgetAnnotation widget = type == FieldType.BTN ? new CheckboxWidgetAnnotation()
                        : type == FieldType.CH ? new ChoiceWidgetAnnotation() : null;
                if (widget != null) {
                    // The proxy's object is read as the mid-level class that matches the widget
                    // kind chosen above, so the two conditional expressions must stay in step.
                    Class<? extends MarkupAnnotation> cls = type == FieldType.BTN ? PdfCheckboxWidgetAnnotation.class
                            : ChoiceFieldAnnot.class;
                    widget.initializeFromMLAnnot(null, null, mlDoc, null, proxy.getObject(cls), null);
                    children.add(widget);
                }
            } else {
                // makeFormField picks the form field class. The child's node is built from its
                // field and treeNode, so the child is initialized with its place under the parent
                // node.
                FieldDictionary field = proxy.getObject(FieldDictionary.class);
                BaseFormField child = BaseFormField.makeFormField(field);
                child.initializeFromMLAcroFormField(form, mlDoc, new FieldNode(field, treeNode), field);
                children.add(child);
            }
        }
    }

    /**
     * Writes the document, its pages rendered with their resources, to the stream.
     */
    public void save(OutputStream stream) throws IOException {
        // The document is assembled in memory first, and the caller's stream receives the bytes in
        // one write after render returns.
        MemoryImageOutputStream out = new MemoryImageOutputStream();
        PdfDocumentWriter writer = new PdfDocumentWriter(out);
        writer.setVersionMismatchAction(VersionMismatchAction.REWRITE);
        new Renderer(writer).render(this);
        stream.write(out.toArray());
        stream.flush();
    }

    /**
     * Renders the pages into mid-level pages, with their content streams, resources and annotations, and writes
     * the catalog.
     */
    private static final class Renderer extends DocumentRenderer {
        private final PdfDocumentWriter writer;
        private final DocumentResourceMap resourceMap = new DocumentResourceMap();
        private final PdfCatalog catalog = new PdfCatalog();
        /**
         * This identity set records form holders already drawn, so each template is filled once
         * even though fillResources runs after every page.
         */
        private final Set<Object> filled = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        /**
         * This is the renderer of the page in progress. makePageRenderer sets it, and llGenerate,
         * llEndPage and fillResources read it, so it must belong to the same page.
         */
        private ResourcePageRenderer current;

        Renderer(PdfDocumentWriter writer) {
            this.writer = writer;
        }

        @Override
        protected void llBeginDoc(PdfGeneratedDocument doc) {
            // Every page is placed in the one page tree up front, so a destination built against
            // the catalog can name any page index, even one rendered later.
            PdfPages tree = new PdfPages();
            for (BasePage page : doc.getPages()) {
                PdfPage mlPage = new PdfPage();
                mlPage.setResources(new PdfResources());
                PdfBounds box = page.getMediaBox();
                // MediaBox is written as left, bottom, right, top; for the example's page box at
                // the origin, 612 by 792, that is [0 0 612 792].
                mlPage.getExtraEntries().put("MediaBox",
                        new double[] { box.getLeft(), box.getBottom(), box.getRight(), box.getTop() });
                // Each page points back at the tree through its Parent entry.
                mlPage.getExtraEntries().put("Parent", tree);
                tree.getKids().add(new ObjectProxy(mlPage));
            }
            // Count equals the number of kids because the tree is flat, with no intermediate
            // nodes.
            tree.setCount(tree.getKids().size());
            catalog.setPages(tree);
        }

        @Override
        protected PdfPageRenderer makePageRenderer(PdfGeneratedDocument document, BasePage page) {
            PdfGeneratedPage generated = (PdfGeneratedPage) TypeCaster.as(page, PdfGeneratedPage.class);
            // The page's position in doc.getPages() selects the kid built for it in llBeginDoc.
            PdfPage mlPage = catalog.getPages().getKids().get(document.getPages().indexOf(page)).getPage();
            // Each page gets fresh local resources over the shared resource map and global
            // resources. A page that is not a PdfGeneratedPage gets no import info.
            current = new ResourcePageRenderer(document.getResources(), new LocalResources(resourceMap,
                    generated == null ? null : generated.getImportResourceInfo()), writer, mlPage, false);
            return current;
        }

        @Override
        protected void llGenerate(PdfGeneratedDocument doc, BasePage page, PdfPageRenderer renderer) {
            PdfGeneratedPage generated = (PdfGeneratedPage) TypeCaster.as(page, PdfGeneratedPage.class);
            // Pages of other kinds draw nothing and get no annotations here.
            if (generated == null) {
                return;
            }
            for (PdfRenderable item : generated.getDrawingList()) {
                item.render(renderer);
            }
            PdfPage mlPage = current.getMLPdfPage();
            // The context carries the page, the import info and the catalog, so annotations can
            // refer to their page and to the document's pages.
            AnnotationRenderingContext context = new AnnotationRenderingContext(new ObjectProxy(mlPage),
                    generated.getImportResourceInfo(), catalog);
            KidsList<Object> annotations = new KidsList<Object>();
            for (BaseAnnotation annotation : generated.getAnnotations()) {
                MarkupAnnotation mlAnnotation = annotation.makeFinalAnnot();
                annotation.projectProperties(mlAnnotation, renderer, context);
                // Each annotation is registered with the writer through getReference before it is
                // listed.
                writer.getReference(mlAnnotation);
                annotations.add(mlAnnotation);
            }
            // A page with no annotations gets no Annots entry rather than an empty array.
            if (!annotations.isEmpty()) {
                mlPage.getExtraEntries().put("Annots", annotations);
            }
        }

        @Override
        protected void llEndPage(PdfGeneratedDocument doc, BasePage page) {
            PdfPage mlPage = current.getMLPdfPage();
            // finish moves the page's local resources into its resource dictionary and turns what
            // was drawn into the Contents stream. It runs before fillResources, which starts
            // template renderers from this same page renderer.
            mlPage.getExtraEntries().put("Contents", finish(current, mlPage.getResources()));
            // Templates and images first placed on this page are filled now; those filled on
            // earlier pages are skipped.
            fillResources(doc.getResources());
        }

        @Override
        protected void llEndDoc(PdfGeneratedDocument doc) {
            // When an error has been recorded, the catalog is not written.
            if (getErrorOccurred()) {
                return;
            }
            try {
                // An IOException is rethrown unchecked as a PdfException that keeps only the
                // message.
                writer.writeDocument(catalog, true);
            } catch (IOException e) {
                throw new PdfException(e.getMessage());
            }
        }

        /**
         * Puts the renderer's local resources into the resource dictionary.
         *
         * @return the content stream of what the renderer drew
         */
        private PdfStream finish(ResourcePageRenderer renderer, PdfResources target) {
            LocalResources local = renderer.getLocalResources();
            // Each category becomes a sub-dictionary of the resources, and putResources leaves
            // empty categories out.
            putResources(target, "Font", local.getFontDictionary().getEntries());
            putResources(target, "ColorSpace", local.getColorSpaceDictionary().getEntries());
            // Images and templates share the XObject dictionary. The copy lists images first, and
            // a template with the same name as an image replaces it.
            LinkedHashMap<String, Object> xObjects = new LinkedHashMap<String, Object>(local.getImageDictionary()
                    .getEntries());
            xObjects.putAll(local.getTemplateDictionary().getEntries());
            putResources(target, "XObject", xObjects);
            MemoryImageOutputStream content = new MemoryImageOutputStream();
            try {
                // The graphics' drawing is serialized into memory and becomes the stream's data.
                renderer.getGraphics().internalToStream(content);
            } catch (IOException e) {
                throw new PdfException(e.getMessage());
            }
            PdfStream stream = new PdfStream();
            stream.setStream(new ByteArrayImageInputStream(content.toArray()));
            return stream;
        }

        private void putResources(PdfResources target, String key, Map<String, ?> entries) {
            if (entries.isEmpty()) {
                return;
            }
            FieldParent dictionary = new FieldParent();
            target.getExtraEntries().put(key, dictionary);
            for (Map.Entry<String, ?> e : entries.entrySet()) {
                Object value = e.getValue();
                // Holders are unwrapped to the mid-level objects they hold; any other value is
                // registered with the writer as is.
                if (value instanceof PdfImageHolder) {
                    value = ((PdfImageHolder) value).getImage();
                } else if (value instanceof FormHolder) {
                    value = ((FormHolder) value).getForm();
                } else if (value instanceof ColorSpaceHolder) {
                    value = ((ColorSpaceHolder) value).getColorSpace();
                } else {
                    writer.getReference(value);
                }
                dictionary.getExtraEntries().put(e.getKey(), value);
            }
        }

        /**
         * Draws the templates that pages placed into their forms, and gives the images placed their data, each
         * once.
         */
        private void fillResources(GlobalResources global) {
            boolean more = true;
            while (more) {
                more = false;
                // The names are copied on each pass so the loop can go on while drawing adds
                // names. Passes repeat until one fills nothing new, which covers templates placed
                // by other templates.
                for (String name : new ArrayList<String>(global.getTemplates().getNames())) {
                    PdfTemplateResource template = global.getTemplates().get(name);
                    // Templates with no form holder, and holders already in filled, are skipped.
                    if (template.getFormHolder() != null && filled.add(template.getFormHolder())) {
                        // The template renderer is made from the current page's renderer, so
                        // fillResources needs current to be set.
                        ResourcePageRenderer renderer = (ResourcePageRenderer) current
                                .makeDrawingTemplateRenderer(template.getTemplate());
                        for (PdfRenderable item : template.getTemplate().getDrawingList()) {
                            item.render(renderer);
                        }
                        MLPdfForm form = template.getFormHolder().getForm();
                        // The template's local resources go into the form's own resource
                        // dictionary, and only the data of the built stream is kept.
                        form.setStream(finish(renderer, form.getResources()).getStream());
                        more = true;
                    }
                }
            }
            for (String name : global.getImages().getNames()) {
                PdfImageResource image = global.getImages().get(name);
                // An image whose XObject already has stream data was filled on an earlier page and
                // is skipped.
                if (image.getImageHolder() != null && image.getImageHolder().getImage().getStream() == null) {
                    PdfImageXObject xObject = image.getImageHolder().getImage();
                    PdfCompressedImageStreamProvider provider = image.getImageProvider();
                    xObject.setStream(read(provider.getImageStream()));
                    // When the provider has a mask, its data goes to the soft mask if there is
                    // one, otherwise to the mask.
                    if (provider.hasMask()) {
                        (xObject.getSMask() != null ? xObject.getSMask() : xObject.getMask())
                                .setStream(read(provider.getMaskStream()));
                    }
                }
            }
        }

        /**
         * Copies a stored stream's bytes into memory from offset 0 for its full length. The stored
         * stream is then released and disposed whether or not the read succeeds, and an
         * IOException becomes a PdfException.
         */
        private static ImageInputStream read(StoredStream stored) {
            try {
                ImageOutputStream stream = stored.acquire();
                try {
                    return new ByteArrayImageInputStream(PdfStream.readRaw(stream, 0, (int) stream.length()));
                } finally {
                    stored.release();
                    stored.dispose();
                }
            } catch (IOException e) {
                throw new PdfException(e.getMessage());
            }
        }
    }
}
