package com.ixleza.pdfdoc.midlevel;

/**
 * The sample encodings of a sound object, by their PDF names.
 */
public enum MLSoundEncodingFormat {
    RAW("Raw"), SIGNED("Signed"), MU_LAW("muLaw"), A_LAW("ALaw");

    /**
     * The name as written in PDF, e.g. MU_LAW gives muLaw.
     */
    private final String name;

    MLSoundEncodingFormat(String name) {
        this.name = name;
    }

    public final String nameString() {
        return name;
    }
}
