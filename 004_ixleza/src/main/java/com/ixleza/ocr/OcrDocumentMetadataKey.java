package com.ixleza.ocr;

//  ---------------------------------------------------------------------------
/**
 * Keys of the metadata attached to an OCR document
 */
public enum OcrDocumentMetadataKey {
    DOCUMENT_INFO
}
