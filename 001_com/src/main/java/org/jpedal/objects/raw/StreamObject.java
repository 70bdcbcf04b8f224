package org.jpedal.objects.raw;

import org.apache.pdfbox.cos.COSObjectKey;

/**
 * a stream of a PDF file, named by its reference ("12 0 R"), and its decoded data once read
 */
public class StreamObject extends PdfDictionary {

    private byte[] streamData;

    public StreamObject(final String ref) {
        // Starts with no dictionary, so value reads return null until setValues is called.
        super(parse(ref), null);
    }

    private static COSObjectKey parse(final String ref) {
        // For example, "12 0 R" gives number 12 and generation 0. Anything after the first two
        // parts is ignored.
        final String[] parts = ref.trim().split("\\s+");
        try {
            return new COSObjectKey(Long.parseLong(parts[0]), Integer.parseInt(parts[1]));
        } catch (final RuntimeException e) {
            return null;
        }
    }

    public byte[] getStreamData() {
        return streamData;
    }

    public void setStreamData(final byte[] streamData) {
        this.streamData = streamData;
    }
}
