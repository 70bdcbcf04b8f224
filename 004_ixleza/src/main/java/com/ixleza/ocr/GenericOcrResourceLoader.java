package com.ixleza.ocr;

import java.util.ArrayList;

//  ---------------------------------------------------------------------------
/**
 * Specialized factory for generic OCR resources.
 */
public class GenericOcrResourceLoader extends OcrResourceLoader {
    //  ---------------------------------------------------------------------------
    /**
     * Location of the ocr resources
     */
    private static String ocrResources;

    //  ---------------------------------------------------------------------------
    /**
     * Gets the ocr resources
     * @return resources
     */
    public static String getOcrResources() {
        return ocrResources;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the base resource paths
     * @return paths
     */
    public static ArrayList<String> getBaseResourcePaths()  {
        var paths = new ArrayList<String>();
        var ocrResourceLocation = makeLocalPath("");
        paths.add(combine(ocrResourceLocation, GenericOcrResourceLoader.ocrResources));
        return paths;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Makes a local path
     * @param localPath local path
     * @return the local path unchanged
     */
    protected static String makeLocalPath(String localPath)  {
        return localPath;
    }

    static {
        char[] c = "".toCharArray();
        int i = 0;
        int j = c.length;
        // every character is XORed with a five-character key
        while (i < j) {
            char c1 = c[i];
            c[i] = (char) (c1 ^
                    ("\040\145\043\025\115"
                            .charAt(i % 5)));
            i++;
        }
        ocrResources = (new String(c)).intern();
    }
}
