package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfNumber;

/**
 * A visual effect for the border of an annotation: none, or clouds of an intensity from 0 to 2.
 */
public class BorderEffect {
    private final boolean cloudy;
    private final double intensity;

    public BorderEffect(boolean cloudy, double intensity) {
        this.cloudy = cloudy;
        this.intensity = intensity;
    }

    public final boolean getCloudy() {
        return cloudy;
    }

    public final double getIntensity() {
        return intensity;
    }

    public com.ixleza.pdfdoc.midlevel.BorderEffect toMLBorderEffect() {
        com.ixleza.pdfdoc.midlevel.BorderEffect effect = new com.ixleza.pdfdoc.midlevel.BorderEffect();
        effect.getExtraEntries().put("S", new PdfName(cloudy ? "C" : "S"));
        effect.getExtraEntries().put("I", new PdfNumber(intensity));
        return effect;
    }

    public static BorderEffect fromMLBorderEffect(com.ixleza.pdfdoc.midlevel.BorderEffect effect) {
        // A missing dictionary gives no effect rather than a default one.
        if (effect == null) {
            return null;
        }
        Object style = effect.getExtraEntries().get("S");
        Object intensity = effect.getExtraEntries().get("I");
        // Reading is lenient: a missing style, or one other than C, counts as not cloudy, and an
        // intensity that is not a Number becomes 0.
        return new BorderEffect(style instanceof PdfName && ((PdfName) style).getValue().equals("C"),
                intensity instanceof Number ? ((Number) intensity).doubleValue() : 0);
    }
}
