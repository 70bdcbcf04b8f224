package com.ixleza.imaging.codec;

/** The compression a TiffEncoder writes, by the name of the JDK's TIFF writer. */
public enum TiffCompression {
    GROUP_4_FAX_ENCODING("CCITT T.6"),
    DEFLATE("Deflate");

    /**
     * The compression type name handed to ImageWriteParam.setCompressionType.
     */
    private final String imageIoName;

    TiffCompression(String imageIoName) {
        this.imageIoName = imageIoName;
    }

    final String getImageIoName() {
        return imageIoName;
    }
}
