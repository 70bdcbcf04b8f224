package com.ixleza.ocr;

import java.util.ArrayList;

//  ---------------------------------------------------------------------------
/**
 * Pages of an OCR document
 */
public class OcrPageCollection extends ArrayList<OcrPage> {
}
