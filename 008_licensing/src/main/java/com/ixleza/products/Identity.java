package com.ixleza.products;

/**
 * Describes a product for licensing: its name, its version and the flags it knows.
 */
public class Identity {
    private final String name;
    private final String version;
    private final int[] flags;

    protected Identity(String name, String version, int[] flags) {
        this.name = name;
        this.version = version;
        this.flags = flags;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public int[] getFlags() {
        // Callers get a copy and cannot change the flags. The constructor keeps the array as
        // given, so it must not be null.
        return flags.clone();
    }
}
