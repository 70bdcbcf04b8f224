/*
 * Holds an annotation's normal and activated appearances as maps from state to template name, and
 * turns them into a mid-level appearance dictionary. toMLAppearance writes the N and D entries
 * through put. put looks up each template by its global name through form. A template's form is
 * built on first use and cached on the template's form holder, so later calls reuse it instead of
 * building it again.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.FormHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfLocalTemplateManager;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.midlevel.FieldParent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An annotation's appearances: for each state, the global name of the template drawn; the state "" stands for
 * the one appearance of an annotation without states.
 */
public class AppearanceSet {
    /**
     * A LinkedHashMap keeps states in insertion order, and put copies them into the state
     * dictionary in that order.
     */
    private final LinkedHashMap<String, String> normal = new LinkedHashMap<String, String>();
    /**
     * Written as the D entry of the appearance dictionary, beside N for the normal map.
     */
    private final LinkedHashMap<String, String> activated = new LinkedHashMap<String, String>();

    public final Map<String, String> getNormal() {
        return normal;
    }

    public final Map<String, String> getActivated() {
        return activated;
    }

    /**
     * The appearance dictionary (AP), its streams the forms of the templates; null when there are none.
     */
    FieldParent toMLAppearance(GlobalResources resources) {
        if (normal.isEmpty() && activated.isEmpty()) {
            return null;
        }
        FieldParent appearance = new FieldParent();
        put(appearance, "N", normal, resources);
        put(appearance, "D", activated, resources);
        return appearance;
    }

    private static void put(FieldParent appearance, String key, Map<String, String> states,
            GlobalResources resources) {
        // A map holding only the state "" is written as the form itself. For example, {""→"logo"}
        // gives N = form of logo, while {"On"→"a", "Off"→"b"} gives N = {On: form a, Off: form b}.
        // An empty map writes no entry.
        if (states.size() == 1 && states.containsKey("")) {
            appearance.getExtraEntries().put(key, form(states.get(""), resources));
        } else if (!states.isEmpty()) {
            FieldParent byState = new FieldParent();
            for (Map.Entry<String, String> e : states.entrySet()) {
                byState.getExtraEntries().put(e.getKey(), form(e.getValue(), resources));
            }
            appearance.getExtraEntries().put(key, byState);
        }
    }

    /**
     * Builds the template's form from the resource only while its form holder is null, then
     * returns the cached form.
     */
    private static Object form(String templateName, GlobalResources resources) {
        PdfTemplateResource template = resources.getTemplates().get(templateName);
        if (template.getFormHolder() == null) {
            template.setFormHolder(new FormHolder(PdfLocalTemplateManager.pdfFormFromResource(resources, template)));
        }
        return template.getFormHolder().getForm();
    }
}
