/*
 * Creates one font, template, image and colour space manager for each instance and keeps them for
 * its whole life; the getters always return these same objects, so all code holding one
 * GlobalResources works with shared managers.
 */
package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfColorSpaceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageManager;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateManager;

/**
 * The resources of a generated document, by their global names.
 */
public class GlobalResources {
    /**
     * The fields are final and built at construction, so a manager is never null or replaced.
     */
    private final PdfFontManager fonts = new PdfFontManager();
    private final PdfTemplateManager templates = new PdfTemplateManager();
    private final PdfImageManager images = new PdfImageManager();
    private final PdfColorSpaceManager colorSpaces = new PdfColorSpaceManager();

    public final PdfFontManager getFonts() {
        return fonts;
    }

    public final PdfImageManager getImages() {
        return images;
    }

    public final PdfTemplateManager getTemplates() {
        return templates;
    }

    public final PdfColorSpaceManager getColorSpaces() {
        return colorSpaces;
    }
}
