package com.ixleza.ocr;

//  ---------------------------------------------------------------------------
/**
 * Keys of the document information of an OCR document
 */
public enum OcrDocumentInfoKey {
    TITLE,
    SUBJECT,
    AUTHOR,
    CREATOR,
    PRODUCER,
    KEYWORDS,
    CREATION_DATE
}
