/*
 * Builds the default appearance templates for checkbox and radio-button widgets and registers them
 * by name in a GlobalResources template store. installDefaultAppearances reads the four shared
 * static colours, getCheckAppearances and getRadioAppearances turn them into six named templates
 * each, and installAppearances adds them to the store. The private draw helpers fill a template's
 * drawing list with vector shapes and set its bounds. Those helpers share the box, check and
 * circle geometry defined below. Template names and error messages come from a string table
 * decoded when the class loads.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.shapes.PdfArc;
import com.ixleza.pdfdoc.generating.shapes.PdfCircle;
import com.ixleza.pdfdoc.generating.shapes.PdfPath;
import com.ixleza.pdfdoc.generating.shapes.PdfRectangle;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.util.ArrayList;
import java.util.List;

public class DefaultWidgetTemplates {

    /**
     * The four colour fields are shared, mutable statics that the static block fills in;
     * installDefaultAppearances reads them at call time, so setters must run before installing for
     * a change to take effect.
     */
    private static PdfColor normalColor;

    private static PdfColor activatedColor;

    private static PdfColor rolloverColor;

    private static PdfColor activatedHilightColor;

    /**
     * Holds 18 entries and each index is used exactly once: twelve by the name getters and six as
     * IllegalArgumentException messages in the two appearance builders.
     */
    private static final String[] strings;

    static {
        // Encoded template names and messages, decoded when the class loads
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Decoding completes and strings is assigned before the colour setters run, so every
        // static getter sees a filled table once class loading finishes.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
        // Normal, activated and rollover default to RGB black (0,0,0), and the activated highlight
        // to mid grey (0.5,0.5,0.5).
        setNormalColor(PdfColorFactory.fromRgb(0.0,0.0,0.0));
        setActivatedColor(PdfColorFactory.fromRgb(0.0,0.0,0.0));
        setActivatedHilightColor(PdfColorFactory.fromRgb(0.5,0.5,0.5));
        setRolloverColor(PdfColorFactory.fromRgb(0.0,0.0,0.0));
    }

    /**
     * XORs each character with a key picked by its position modulo 5 from a fixed five-key cycle
     * (position 7 uses the key for case 2). Because XOR undoes itself, applying the same cycle
     * twice returns the input. The result is interned, so equal names share one String instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Builds fresh checkbox templates and then radio templates from the current static colours,
     * and installs both sets with the same overwrite flag.
     */
    public static void installDefaultAppearances(GlobalResources resources, boolean overwriteCurrent) {
        installAppearances(resources, overwriteCurrent,
                getCheckAppearances(getNormalColor(),getActivatedColor(),getActivatedHilightColor(),getRolloverColor()));
        installAppearances(resources,overwriteCurrent,
                getRadioAppearances(getNormalColor(),getActivatedColor(),getActivatedHilightColor(),getRolloverColor()));
    }

    /**
     * With overwriteCurrent false, a name already in the store keeps its template, and for
     * duplicate names within appearances the first one wins. With true, every pair replaces any
     * existing entry, so for duplicates the last one wins.
     */
    public static void installAppearances(GlobalResources resources, boolean overwriteCurrent, Iterable<StringDrawingTemplatePair> appearances) {
        for (StringDrawingTemplatePair pair : appearances) {
            if (!overwriteCurrent) {
                if (!resources.getTemplates().contains(pair.getName())) {
                    resources.getTemplates().add(pair.getName(), pair.getTemplate());
                }
            } else {
                // The old entry is removed first, so add is never called with a name that is
                // already present.
                if (resources.getTemplates().contains(pair.getName())) {
                    resources.getTemplates().remove(pair.getName());
                }
                resources.getTemplates().add(pair.getName(), pair.getTemplate());
            }
        }
    }

    public static PdfColor getNormalColor() {
        return normalColor;
    }

    public static void setNormalColor(PdfColor normalColor) {
        DefaultWidgetTemplates.normalColor = normalColor;
    }

    public static PdfColor getActivatedColor() {
        return activatedColor;
    }

    public static void setActivatedColor(PdfColor activatedColor) {
        DefaultWidgetTemplates.activatedColor = activatedColor;
    }

    public static PdfColor getRolloverColor() {
        return rolloverColor;
    }

    public static void setRolloverColor(PdfColor rolloverColor) {
        DefaultWidgetTemplates.rolloverColor = rolloverColor;
    }

    public static PdfColor getActivatedHilightColor() {
        return activatedHilightColor;
    }

    public static void setActivatedHilightColor(PdfColor activatedHilightColor) {
        DefaultWidgetTemplates.activatedHilightColor = activatedHilightColor;
    }

    /**
     * Each name getter returns a fixed slot of strings; changing an index changes which name the
     * matching template is stored under.
     */
    public static String getCheckboxCheckedNormalName() {
        return strings[16];
    }

    public static String getCheckboxClearedNormalName() {
        return strings[4];
    }

    public static String getCheckboxCheckedActivatedName() {
        return strings[12];
    }

    public static String getCheckboxClearedActivatedName() {
        return strings[0];
    }

    public static String getCheckboxCheckedRolloverName() {
        return strings[11];
    }

    public static String getCheckboxClearedRolloverName() {
        return strings[1];
    }

    public static String getRadioButtonCheckedNormalName() {
        return strings[15];
    }

    public static String getRadioButtonClearedNormalName() {
        return strings[2];
    }

    public static String getRadioButtonCheckedActivatedName() {
        return strings[17];
    }

    public static String getRadioButtonClearedActivatedName() {
        return strings[3];
    }

    public static String getRadioButtonCheckedRolloverName() {
        return strings[14];
    }

    public static String getRadioButtonClearedRolloverName() {
        return strings[13];
    }

    /**
     * Rejects a null normal, activated or rollover colour with an IllegalArgumentException. It
     * then returns six pairs in a fixed order: checked and cleared variants for the normal,
     * activated and rollover states. Each pair is drawn into its own new template, whose empty
     * bounds the draw helper replaces.
     */
    public static Iterable<StringDrawingTemplatePair> getCheckAppearances(PdfColor normalColor, PdfColor activatedColor,
                                                                          PdfColor activatedHilightColor, PdfColor rolloverColor) {
        if (normalColor == null) {
            throw new IllegalArgumentException(strings[10]);
        }
        if (activatedColor == null) {
            throw new IllegalArgumentException(strings[9]);
        }
        if (rolloverColor == null) {
            throw new IllegalArgumentException(strings[8]);
        }

        List<StringDrawingTemplatePair> pairs = new ArrayList<StringDrawingTemplatePair>();

        // A new template is made for every pair because the helpers add shapes to the template
        // passed in and return it; reusing one would stack shapes across variants.
        DrawingTemplate template = new DrawingTemplate(PdfBounds.empty());
        pairs.add(new StringDrawingTemplatePair(getCheckboxCheckedNormalName(), drawCheck(normalColor, template)));

        template = new DrawingTemplate(PdfBounds.empty());
        pairs.add(new StringDrawingTemplatePair(getCheckboxClearedNormalName(), drawBox(normalColor, template)));

        template = new DrawingTemplate(PdfBounds.empty());
        pairs.add(new StringDrawingTemplatePair(getCheckboxCheckedActivatedName(), drawCheckWithBackground(activatedColor, activatedHilightColor, template)));

        template = new DrawingTemplate(PdfBounds.empty());
        pairs.add(new StringDrawingTemplatePair(getCheckboxClearedActivatedName(), drawBoxWithBackground(activatedColor, activatedHilightColor, template)));

        template = new DrawingTemplate(PdfBounds.empty());
        pairs.add(new StringDrawingTemplatePair(getCheckboxCheckedRolloverName(), drawCheckedCheck(rolloverColor, template)));

        template = new DrawingTemplate(PdfBounds.empty());
        pairs.add(new StringDrawingTemplatePair(getCheckboxClearedRolloverName(), drawClearedCheck(rolloverColor, template)));

        return pairs;
    }

    /**
     * Mirrors getCheckAppearances for radio buttons, with its own three error messages and six
     * names, and round dot or outline drawings in place of the check and box.
     */
    public static Iterable<StringDrawingTemplatePair> getRadioAppearances(PdfColor normalColor, PdfColor activatedColor,
                                                                          PdfColor activatedHilightColor, PdfColor rolloverColor) {
        if (normalColor == null) {
            throw new IllegalArgumentException(strings[7]);
        }
        if (activatedColor == null) {
            throw new IllegalArgumentException(strings[6]);
        }
        if (rolloverColor == null) {
            throw new IllegalArgumentException(strings[5]);
        }

        List<StringDrawingTemplatePair> pairs = new ArrayList<StringDrawingTemplatePair>();

        DrawingTemplate template = new DrawingTemplate(PdfBounds.empty());
        pairs.add(new StringDrawingTemplatePair(getRadioButtonCheckedNormalName(), drawRadioDot(normalColor, template)));

        template = new DrawingTemplate(PdfBounds.empty());
        pairs.add(new StringDrawingTemplatePair(getRadioButtonClearedNormalName(), drawRadioOutline(normalColor, template)));

        template = new DrawingTemplate(PdfBounds.empty());
        pairs.add(new StringDrawingTemplatePair(getRadioButtonCheckedActivatedName(), drawRadioDotWithBackground(activatedColor, activatedHilightColor, template)));

        template = new DrawingTemplate(PdfBounds.empty());
        pairs.add(new StringDrawingTemplatePair(getRadioButtonClearedActivatedName(), drawRadioOutlineWithBackground(activatedColor, activatedHilightColor, template)));

        template = new DrawingTemplate(PdfBounds.empty());
        pairs.add(new StringDrawingTemplatePair(getRadioButtonCheckedRolloverName(), drawRadioChecked(rolloverColor, template)));

        template = new DrawingTemplate(PdfBounds.empty());
        pairs.add(new StringDrawingTemplatePair(getRadioButtonClearedRolloverName(), drawRadioCleared(rolloverColor, template)));

        return pairs;
    }

    /**
     * Outer rectangle spans 0..165.834 by 0..166.166; the inner subpath spans 9.8335..156 by
     * 11..156, which leaves a border about 10 to 11 units wide.
     */
    private static PdfPath boxPath(PdfColor color) {
        PdfPath path = new PdfPath(color);
        path.moveTo(165.834, 166.166);
        path.lineTo(0.0, 166.166);
        path.lineTo(0.0, 0.0);
        path.lineTo(165.834, 0.0);
        path.close();
        // The inner square is nested inside the outer one and traced in the opposite direction, so
        // it is left as a hole under either PDF fill rule.
        path.moveTo(156.0, 11.0);
        path.lineTo(9.8335, 11.0);
        path.lineTo(9.8335, 156.0);
        path.lineTo(156.0, 156.0);
        path.close();
        return path;
    }

    private static PdfPath checkPath(PdfColor color) {
        // The check mark is drawn on top of the box shape from above
        PdfPath path = boxPath(color);
        // Appends the check mark as one closed curve subpath; all its points lie inside the box, x
        // from 31 to about 135.2 and y from about 16.9 to 143.
        path.moveTo(61.1665, 57.49902);
        path.curveTo(61.1665, 57.49902, 77.83301, 87.16699, 84.6665, 97.83301);
        path.curveTo(91.5, 108.49902, 112.6665, 138.33301, 119.6665, 140.66602);
        path.curveTo(126.6665, 142.99902, 135.1665, 141.66602, 135.1665, 141.66602);
        path.curveTo(125.8335, 129.99902, 101.1665, 92.16602, 95.6665, 82.16602);
        path.curveTo(90.60059, 72.95508, 67.0, 28.49902, 62.8335, 18.66602);
        path.curveTo(62.8335, 18.66602, 57.68848, 16.86035, 52.8335, 23.33301);
        path.curveTo(51.3335, 25.33301, 51.0415, 26.12305, 48.3335, 33.66602);
        path.curveTo(46.0, 40.16602, 42.16699, 49.33301, 38.3335, 56.33301);
        path.curveTo(34.5, 63.33301, 31.0, 68.83301, 31.0, 68.83301);
        path.curveTo(31.0, 68.83301, 36.33789, 77.43652, 44.6665, 76.99902);
        path.curveTo(51.0, 76.66602, 52.3335, 71.83301, 54.5, 68.83301);
        path.curveTo(56.6665, 65.83301, 61.1665, 57.49902, 61.1665, 57.49902);
        path.close();
        return path;
    }

    /**
     * The template's bounds are taken from the combined box-and-check path.
     */
    private static DrawingTemplate drawCheck(PdfColor normalColor, DrawingTemplate template) {
        PdfPath path = checkPath(normalColor);
        template.setBounds(path.getBounds());
        template.getDrawingList().add(path);
        return template;
    }

    private static DrawingTemplate drawBox(PdfColor normalColor, DrawingTemplate template) {
        PdfPath path = boxPath(normalColor);
        // Bounds come from the check path rather than the box alone, so the cleared box gets the
        // same bounds as the checked variant and the two line up when swapped.
        template.setBounds(checkPath(normalColor).getBounds());
        template.getDrawingList().add(path);
        return template;
    }

    private static DrawingTemplate drawCheckWithBackground(PdfColor normalColor, PdfColor backgroundColor, DrawingTemplate template) {
        drawCheck(normalColor, template);
        // drawCheck must run first because the background rectangle is sized from the bounds it
        // sets; inserting at index 0 puts the rectangle ahead of the check shapes in the drawing
        // list.
        PdfRectangle rect = new PdfRectangle(template.getBounds(), backgroundColor);
        template.getDrawingList().add(0, rect);
        return template;
    }

    private static DrawingTemplate drawBoxWithBackground(PdfColor normalColor, PdfColor backgroundColor, DrawingTemplate template) {
        drawBox(normalColor, template);
        // Same ordering as the checked variant: drawBox sets the bounds that size the rectangle,
        // which then goes in front of the box path.
        PdfRectangle rect = new PdfRectangle(template.getBounds(), backgroundColor);
        template.getDrawingList().add(0, rect);
        return template;
    }

    /**
     * The four rollover helpers reuse the normal drawings and differ only in the colour passed in.
     */
    private static DrawingTemplate drawRadioChecked(PdfColor rolloverColor, DrawingTemplate template) {
        return drawRadioDot(rolloverColor, template);
    }

    private static DrawingTemplate drawRadioCleared(PdfColor rolloverColor, DrawingTemplate template) {
        return drawRadioOutline(rolloverColor, template);
    }

    private static DrawingTemplate drawClearedCheck(PdfColor rolloverColor, DrawingTemplate template) {
        return drawBox(rolloverColor, template);
    }

    private static DrawingTemplate drawCheckedCheck(PdfColor rolloverColor, DrawingTemplate template) {
        return drawCheck(rolloverColor, template);
    }

    /**
     * The outline is drawn first, and it also sets the 218-square bounds. The filled dot of radius
     * 48 is appended after it at the same centre.
     */
    private static DrawingTemplate drawRadioDot(PdfColor normalColor, DrawingTemplate template) {
        drawRadioOutline(normalColor, template);
        PdfCircle dot = new PdfCircle(new PdfPoint(109.0, 109.0), 48.0, normalColor);
        template.getDrawingList().add(dot);
        return template;
    }

    private static DrawingTemplate drawRadioDotWithBackground(PdfColor normalColor, PdfColor backgroundColor, DrawingTemplate template) {
        drawRadioDot(normalColor, template);
        // The background circle has the outline's radius of 103 and goes to index 0, ahead of the
        // outline, arcs and dot.
        PdfCircle circle = new PdfCircle(new PdfPoint(109.0, 109.0), 103.0, backgroundColor);
        template.getDrawingList().add(0, circle);
        return template;
    }

    private static DrawingTemplate drawRadioOutlineWithBackground(PdfColor normalColor, PdfColor backgroundColor, DrawingTemplate template) {
        drawRadioOutline(normalColor, template);
        PdfCircle circle = new PdfCircle(new PdfPoint(109.0, 109.0), 103.0, backgroundColor);
        template.getDrawingList().add(0, circle);
        return template;
    }

    private static DrawingTemplate drawRadioOutline(PdfColor normalColor, DrawingTemplate template) {
        // Fixed bounds of 218 by 218, whose centre at (109,109) is used by every radio circle and
        // arc.
        template.setBounds(new PdfBounds(0.0, 0.0, 218.0, 218.0));
        PdfPoint midPoint = new PdfPoint(109.0, 109.0);
        // Radius 103 reaches 212 from the origin, leaving 6 units to the 218 edge on each side.
        PdfCircle outline = new PdfCircle(midPoint, 103.0, normalColor, 12.0);
        template.getDrawingList().add(outline);
        // The two arcs swap the angle arguments 45 and 225 on the same radius-91 circle; one is
        // dark grey 0.25 and the other light grey 0.75.
        PdfArc shadowArc = new PdfArc(midPoint, 91.0, 45.0, 225.0, PdfColorFactory.fromGray(0.25), 12.0);
        template.getDrawingList().add(shadowArc);
        PdfArc hilightArc = new PdfArc(midPoint, 91.0, 225.0, 45.0, PdfColorFactory.fromGray(0.75), 12.0);
        template.getDrawingList().add(hilightArc);
        return template;
    }
}
