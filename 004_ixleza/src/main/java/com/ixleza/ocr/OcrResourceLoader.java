package com.ixleza.ocr;

import java.nio.file.Paths;

//  ---------------------------------------------------------------------------
/**
 * Base of the factories for OCR resources
 */
public abstract class OcrResourceLoader {
    //  ---------------------------------------------------------------------------
    /**
     * Combines two paths; a blank or absolute second path wins over the first
     *
     * @param path1 first path
     * @param path2 second path
     * @return combined path
     */
    protected static String combine(String path1, String path2) {
        // resolve returns path2 when it is absolute and path1 when path2 is empty; for example,
        // combine("/a", "b") gives "/a/b".
        return Paths.get(path1).resolve(path2).toString();
    }
}
