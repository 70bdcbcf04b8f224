package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.PdfObjectSerializer;

/**
 * Where a line's caption goes: centred inside the line or on top of it.
 */
public enum CaptionPositionKind {
    INLINE, TOP;

    public String toMLCapPosition() {
        return PdfObjectSerializer.nameOf(this);
    }

    public static CaptionPositionKind fromMLCapPosition(String name) {
        // Only "Top" is recognised; any other or missing name means inline.
        return "Top".equals(name) ? TOP : INLINE;
    }
}
