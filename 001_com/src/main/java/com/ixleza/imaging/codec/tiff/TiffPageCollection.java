package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;

/** The pages of a TiffDocument, in the order they are saved. */
public class TiffPageCollection extends ArrayList<TiffPage> {
    private static final long serialVersionUID = 1L;

    /** Appends the pages of another collection. */
    public void add(TiffPageCollection pages) {
        addAll(pages);
    }
}
