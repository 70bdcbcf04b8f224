/*
 * Maps global font names to local names like the other local managers, storing each font's shared
 * dictionary. It also keeps, for each local name, the set of characters drawn with that font.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfLocalResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.ResourceProvider;
import com.ixleza.pdfdoc.midlevel.FieldParent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Gives the local names of the fonts a page or form uses, and notes the characters drawn with each.
 */
public class PdfLocalFontManager extends PdfLocalResourceManager<FieldParent> {
    private final HashMap<String, Set<Character>> glyphUsage = new HashMap<String, Set<Character>>();

    public PdfLocalFontManager(ResourceProvider<FieldParent> resources) {
        super(resources);
    }

    /**
     * Creates and stores an empty set on the first request for a name, so callers add characters
     * to the returned set directly. The name is not checked against the fonts already mapped.
     */
    public Set<Character> getGlyphUsage(String localName) {
        Set<Character> used = glyphUsage.get(localName);
        if (used == null) {
            used = new HashSet<Character>();
            glyphUsage.put(localName, used);
        }
        return used;
    }

    @Override
    protected FieldParent makeMLPdfObjectForGlobalResource(String globalName, GlobalResources globalResources) {
        return globalResources.getFonts().get(globalName).getFontDictionary();
    }

    @Override
    protected boolean hasResource(String globalName, GlobalResources globalResources) {
        return globalResources.getFonts().contains(globalName);
    }
}
