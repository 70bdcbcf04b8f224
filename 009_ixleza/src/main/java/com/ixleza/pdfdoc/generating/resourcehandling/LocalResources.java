/*
 * Sets up, for one page or form, four local resource dictionaries (fonts, templates, colour spaces
 * and images) over the document's resource map, and wraps each in the local manager of its kind.
 * Each dictionary is given the names that the imported resources already hold for its kind.
 * Callers ask a manager for the local name of a global resource, and the manager adds into its own
 * dictionary, which the dictionary getters expose. Templates and images get separate dictionaries,
 * although both draw their names from the same imported XObject class.
 */
package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.ColorSpaceHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfLocalColorSpaceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfLocalFontManager;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfLocalImageManager;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.FormHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfLocalTemplateManager;
import com.ixleza.pdfdoc.midlevel.FieldParent;
import com.ixleza.pdfdoc.midlevel.ResourceType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The resources that one page or form uses, by kind.
 */
public class LocalResources {
    private final DocumentResourceMap documentResourceMap;
    private final ImportResourceInfo importResourceInfo;
    private final LocalResourceDictionary<FieldParent> fontDictionary;
    private final LocalResourceDictionary<FormHolder> templateDictionary;
    private final LocalResourceDictionary<ColorSpaceHolder> colorSpaceDictionary;
    private final LocalResourceDictionary<PdfImageHolder> imageDictionary;
    private final PdfLocalFontManager fonts;
    private final PdfLocalTemplateManager templates;
    private final PdfLocalColorSpaceManager colorSpaces;
    private final PdfLocalImageManager images;

    /**
     * @param importResourceInfo the resources of the imported content that the page or form draws on, or null
     */
    public LocalResources(DocumentResourceMap documentResourceMap, ImportResourceInfo importResourceInfo) {
        this.documentResourceMap = documentResourceMap;
        // Assigned before the dictionaries are built, because reserved reads it; a null value
        // gives every dictionary an empty name set.
        this.importResourceInfo = importResourceInfo;
        fontDictionary = new LocalResourceDictionary<FieldParent>(documentResourceMap, reserved(ResourceType.FONT));
        templateDictionary = new LocalResourceDictionary<FormHolder>(documentResourceMap,
                reserved(ResourceType.X_OBJECT));
        colorSpaceDictionary = new LocalResourceDictionary<ColorSpaceHolder>(documentResourceMap,
                reserved(ResourceType.COLOR_SPACE));
        // Images take the imported XObject names just as templates do, since in PDF both image and
        // form XObjects sit under the one XObject resource class.
        imageDictionary = new LocalResourceDictionary<PdfImageHolder>(documentResourceMap,
                reserved(ResourceType.X_OBJECT));
        fonts = new PdfLocalFontManager(fontDictionary);
        images = new PdfLocalImageManager(imageDictionary);
        templates = new PdfLocalTemplateManager(templateDictionary);
        colorSpaces = new PdfLocalColorSpaceManager(colorSpaceDictionary);
    }

    /**
     * Gives a fresh HashSet of the keys of the imported resource class's extra entries, so each
     * dictionary gets its own copy. With no import info, no resources, or a class that is not a
     * FieldParent (null included), it gives an empty immutable set.
     */
    private Set<String> reserved(ResourceType type) {
        Object names = importResourceInfo == null || importResourceInfo.getResources() == null ? null
                : importResourceInfo.getResources().getResourceClass(type);
        return names instanceof FieldParent ? new HashSet<String>(((FieldParent) names).getExtraEntries().keySet())
                : Collections.<String>emptySet();
    }

    public final DocumentResourceMap getDocumentResourceMap() {
        return documentResourceMap;
    }

    public final PdfLocalFontManager getFonts() {
        return fonts;
    }

    public final PdfLocalTemplateManager getTemplates() {
        return templates;
    }

    public final PdfLocalImageManager getImages() {
        return images;
    }

    public final LocalResourceDictionary<PdfImageHolder> getImageDictionary() {
        return imageDictionary;
    }

    public final PdfLocalColorSpaceManager getColorSpaces() {
        return colorSpaces;
    }

    public final LocalResourceDictionary<FieldParent> getFontDictionary() {
        return fontDictionary;
    }

    public final LocalResourceDictionary<FormHolder> getTemplateDictionary() {
        return templateDictionary;
    }

    public final LocalResourceDictionary<ColorSpaceHolder> getColorSpaceDictionary() {
        return colorSpaceDictionary;
    }
}
