package com.ixleza.pdfdoc.generating.multimedia;

/**
 * The sample encodings a WAV format chunk names.
 */
public enum WavCompression {
    /**
     * Of these, only PCM, ALAW and MULAW share a name with a SoundEncodingFormat constant.
     */
    UNKNOWN, EXPERIMENTAL, PCM, ADPCM, ALAW, MULAW, IMAADPCM, ITUG723, GSM610, ITUG721, MPEG
}
