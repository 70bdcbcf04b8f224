/*
 * Converts between this encoding enum and the mid-level one by ordinal, so both must list their
 * constants in the same order; a null mid-level format becomes RAW.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.pdfdoc.midlevel.MLSoundEncodingFormat;

/**
 * How the samples of a sound are encoded.
 */
public enum SoundEncodingFormat {
    RAW, SIGNED, MULAW, ALAW;

    public MLSoundEncodingFormat toMLSoundEncodingFormat() {
        return MLSoundEncodingFormat.values()[ordinal()];
    }

    public static SoundEncodingFormat fromMLSoundEncodingFormat(MLSoundEncodingFormat format) {
        return format == null ? RAW : values()[format.ordinal()];
    }
}
