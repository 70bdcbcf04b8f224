/*
 * Reads the image file directories of a TIFF stream into per-directory maps from tag to typed
 * values, then writes them to a new TIFF stream together with the strip or tile data they point
 * at. read follows the chain of next-directory offsets from the header and keeps the source stream
 * in each directory, because save seeks back into it for the image data; that stream must stay
 * open until save is done. For each directory, save writes its data chunks, then its entries, then
 * the values too big for an entry, and patches the previous link so the directories stay chained.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.CodecException;
import com.ixleza.imaging.metadata.Rational;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/** The image file directories of a TIFF file: read from one stream, written to another with their image data. */
class TiffFile {
    /**
     * Bytes per value for TIFF field types 1 to 12 (BYTE, ASCII, SHORT, LONG, RATIONAL, SBYTE,
     * UNDEFINED, SSHORT, SLONG, SRATIONAL, FLOAT, DOUBLE), indexed by type code; read skips any
     * field whose type lies outside 1..12.
     */
    private static final int[] TYPE_SIZES = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};
    /**
     * TIFF tag numbers: save relocates the data that the strip and tile offset and byte-count
     * pairs point at, and checks BitsPerSample.
     */
    private static final int STRIP_OFFSETS = 273;
    private static final int STRIP_BYTE_COUNTS = 279;
    private static final int TILE_OFFSETS = 324;
    private static final int TILE_BYTE_COUNTS = 325;
    private static final int BITS_PER_SAMPLE = 258;
    /** Fields that point at data this class does not carry over: sub-IFDs, free space, JPEG interchange, EXIF and GPS. */
    private static final int[] DROPPED = {288, 289, 330, 513, 514, 34665, 34853};

    /**
     * Directories in file order; read appends to this list, save writes in this order, and
     * getImages returns the list itself.
     */
    private final List<Directory> images = new ArrayList<Directory>();
    /**
     * Byte order found by the last read, or PC if there has been none; save replaces it with the
     * first directory's order.
     */
    private TiffByteOrder byteOrder = TiffByteOrder.PC;

    /** One image file directory: its fields by tag, and the stream its image data is in. */
    static final class Directory {
        /**
         * TreeMap keeps the tags ascending, which save relies on because TIFF requires directory
         * entries sorted by tag.
         */
        private final Map<Integer, Field> fields = new TreeMap<Integer, Field>();
        /**
         * Stream the directory was read from; copyData seeks in it for the image data.
         */
        private ImageInputStream source;
        private TiffByteOrder byteOrder;
    }

    /**
     * A field's type code, value count and decoded values, held as one of the array classes that
     * readValues builds.
     */
    private static final class Field {
        private final int type;
        private final int count;
        private final Object values;

        Field(int type, int count, Object values) {
            this.type = type;
            this.count = count;
            this.values = values;
        }

        /**
         * Total bytes of the values: for example a RATIONAL with count 2 takes 16; anything above
         * 4 is stored outside the entry.
         */
        int getSize() {
            return TYPE_SIZES[type] * count;
        }
    }

    final List<Directory> getImages() {
        return images;
    }

    /** Reads every directory of the TIFF file in the stream. */
    final void read(ImageInputStream in) throws IOException {
        // The header's order mark decides how the stream decodes multi-byte reads; the caller's
        // order is restored in finally.
        byteOrder = TiffWriter.getByteOrder(in);
        ByteOrder streamOrder = in.getByteOrder();
        in.setByteOrder(byteOrder == TiffByteOrder.MAC ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        try {
            // Offset 4, after the two order bytes and the 42 marker, holds the first directory's
            // offset; an offset of 0 ends the chain.
            in.seek(4);
            long next = in.readUnsignedInt();
            while (next != 0) {
                in.seek(next);
                Directory directory = new Directory();
                directory.source = in;
                directory.byteOrder = byteOrder;
                int entries = in.readUnsignedShort();
                for (int i = 0; i < entries; i++) {
                    int tag = in.readUnsignedShort();
                    int type = in.readUnsignedShort();
                    int count = (int) in.readUnsignedInt();
                    // Position of the entry's 4-byte value-or-offset slot; seeking past it
                    // afterwards keeps the entries 12 bytes apart however much was read.
                    long valuePosition = in.getStreamPosition();
                    // Fields with an unknown type code are not stored, so save leaves them out.
                    if (type > 0 && type < TYPE_SIZES.length) {
                        // Values over 4 bytes live elsewhere and the slot holds their offset: 3
                        // SHORTs (6 bytes) are read at that offset, while 2 SHORTs (4 bytes) are
                        // read from the slot itself; the long multiply keeps the product from
                        // overflowing int.
                        if (TYPE_SIZES[type] * (long) count > 4) {
                            in.seek(in.readUnsignedInt());
                        }
                        // If a tag repeats within one directory, only its last entry is kept.
                        directory.fields.put(tag, new Field(type, count, readValues(in, type, count)));
                    }
                    in.seek(valuePosition + 4);
                }
                images.add(directory);
                next = in.readUnsignedInt();
            }
        } finally {
            in.setByteOrder(streamOrder);
        }
    }

    private static Object readValues(ImageInputStream in, int type, int count) throws IOException {
        // Single-byte types are read raw: type 6 becomes an SByteArray, and types 1, 2 and 7 a
        // UByteArray.
        if (TYPE_SIZES[type] == 1) {
            byte[] bytes = new byte[count];
            in.readFully(bytes);
            return type == 6 ? new SByteArray(bytes) : new UByteArray(bytes);
        }
        switch (type) {
            case 3:
                UShortArray ushorts = new UShortArray();
                for (int i = 0; i < count; i++) {
                    ushorts.add(new UShort(in.readUnsignedShort()));
                }
                return ushorts;
            case 4:
                UIntArray uints = new UIntArray();
                for (int i = 0; i < count; i++) {
                    uints.add(new UInt(in.readUnsignedInt()));
                }
                return uints;
            case 5:
                URatArray urats = new URatArray();
                for (int i = 0; i < count; i++) {
                    urats.add(new URat(new Rational(in.readInt(), in.readInt())));
                }
                return urats;
            case 8:
                SShortArray sshorts = new SShortArray();
                for (int i = 0; i < count; i++) {
                    sshorts.add(new SShort(in.readShort()));
                }
                return sshorts;
            case 9:
                SIntArray sints = new SIntArray();
                for (int i = 0; i < count; i++) {
                    sints.add(new SInt(in.readInt()));
                }
                return sints;
            case 10:
                SRatArray srats = new SRatArray();
                for (int i = 0; i < count; i++) {
                    srats.add(new SRat(new Rational(in.readInt(), in.readInt())));
                }
                return srats;
            case 11:
                SingleFArray floats = new SingleFArray();
                for (int i = 0; i < count; i++) {
                    floats.add(new SingleF(in.readFloat()));
                }
                return floats;
            // Only type 12 reaches this branch, since read passes only types 1..12 and every other
            // type is handled above.
            default:
                DoubleFArray doubles = new DoubleFArray();
                for (int i = 0; i < count; i++) {
                    doubles.add(new DoubleF(in.readDouble()));
                }
                return doubles;
        }
    }

    /** Writes the directories, each after its image data, in the first one's byte order; refuses samples over 8 bits in the other. */
    final void save(ImageOutputStream out) throws IOException {
        // With no directories, the order from the last read, or PC, is used.
        byteOrder = images.isEmpty() ? byteOrder : images.get(0).byteOrder;
        TiffWriter writer = new TiffWriter(out, byteOrder);
        // Every offset written is relative to where this header starts, so the output can begin
        // partway into the stream.
        long base = out.getStreamPosition();
        out.write(byteOrder == TiffByteOrder.MAC ? 'M' : 'I');
        out.write(byteOrder == TiffByteOrder.MAC ? 'M' : 'I');
        writer.write(new UShort(42));
        // link holds the position of the offset slot that the next directory's start gets patched
        // into.
        long link = out.getStreamPosition();
        writer.write(new UInt(0));
        for (Directory directory : images) {
            // Working on a copy leaves the directory as it was read when tags are dropped and
            // offsets replaced.
            Map<Integer, Field> fields = new TreeMap<Integer, Field>(directory.fields);
            for (int tag : DROPPED) {
                fields.remove(tag);
            }
            // Image data is copied byte for byte without swapping, so a change of byte order is
            // refused only when samples exceed 8 bits; 16-bit samples would come out byte-swapped.
            // A BitsPerSample field held as bytes makes valueAt throw.
            if (directory.byteOrder != byteOrder && fields.containsKey(BITS_PER_SAMPLE) && valueAt(fields.get(BITS_PER_SAMPLE), 0) > 8) {
                throw new CodecException("TIFF byte order " + directory.byteOrder);
            }
            // Image data is written before the directory, so copyData has already replaced the
            // offsets with their new positions when the entries are written.
            copyData(directory, fields, STRIP_OFFSETS, STRIP_BYTE_COUNTS, out, base);
            copyData(directory, fields, TILE_OFFSETS, TILE_BYTE_COUNTS, out, base);
            // Pads to an even offset, because TIFF requires a directory to start on a word
            // boundary.
            if (out.getStreamPosition() % 2 != 0) {
                out.write(0);
            }
            long start = out.getStreamPosition();
            // Points the previous link, in the header or in the prior directory, at this
            // directory.
            patch(out, writer, link, start - base);
            // Out-of-entry values follow the directory: 2 count bytes, 12 per entry and 4 for the
            // next link. With 10 fields starting at 100, the first value block lands at
            // 100+2+120+4 = 226.
            long extra = start - base + 2 + 12 * fields.size() + 4;
            writer.write(new UShort(fields.size()));
            for (Map.Entry<Integer, Field> entry : fields.entrySet()) {
                Field field = entry.getValue();
                writer.write(new UShort(entry.getKey()));
                writer.write(new UShort(field.type));
                writer.write(new UInt(field.count));
                if (field.getSize() > 4) {
                    writer.write(new UInt(extra));
                    // Each block is rounded up to even, so 7 bytes reserve 8, matching the pad
                    // byte written below.
                    extra += (field.getSize() + 1) & ~1;
                } else {
                    writeValues(writer, field);
                    // Short values are padded out to the 4-byte slot; a field of zero size writes
                    // 4 zero bytes.
                    out.write(new byte[4 - field.getSize()]);
                }
            }
            link = out.getStreamPosition();
            writer.write(new UInt(0));
            // Walks the same ascending tag order as the entries, so each block lands at the offset
            // recorded for it above.
            for (Field field : fields.values()) {
                if (field.getSize() > 4) {
                    writeValues(writer, field);
                    if (field.getSize() % 2 != 0) {
                        out.write(0);
                    }
                }
            }
        }
        out.flush();
    }

    /** Copies the image data chunks the offsets field points at and points the field at the copies. */
    private static void copyData(Directory directory, Map<Integer, Field> fields, int offsetsTag, int countsTag,
                                 ImageOutputStream out, long base) throws IOException {
        Field offsets = fields.get(offsetsTag);
        Field counts = fields.get(countsTag);
        // Nothing is copied unless both the offsets field and the counts field are present.
        if (offsets == null || counts == null) {
            return;
        }
        UIntArray moved = new UIntArray();
        for (int i = 0; i < offsets.count; i++) {
            // Chunk i is counts[i] bytes at offsets[i], so counts needs at least as many values as
            // offsets.
            byte[] data = new byte[(int) valueAt(counts, i)];
            directory.source.seek(valueAt(offsets, i));
            directory.source.readFully(data);
            moved.add(new UInt(out.getStreamPosition() - base));
            out.write(data);
        }
        // The new offsets are stored as type 4 (LONG) whatever type was read, because they may
        // exceed 16 bits.
        fields.put(offsetsTag, new Field(4, offsets.count, moved));
    }

    /**
     * Returns a numeric field's value at index as a long; byte-typed fields hold no numbers and
     * throw CodecException.
     */
    private static long valueAt(Field field, int index) throws CodecException {
        if (!(field.values instanceof TiffNumberArray)) {
            throw new CodecException("TIFF field type " + field.type);
        }
        return ((TiffNumberArray<?>) field.values).getAt(index).longValue();
    }

    /**
     * Overwrites a 4-byte link at position, then seeks back to the end so writing carries on where
     * it stopped.
     */
    private static void patch(ImageOutputStream out, TiffWriter writer, long position, long value) throws IOException {
        long end = out.getStreamPosition();
        out.seek(position);
        writer.write(new UInt(value));
        out.seek(end);
    }

    /**
     * Chooses the writer overload by the class of the values; SByteArray is tested before
     * UByteArray because it extends UByteArray.
     */
    private static void writeValues(TiffWriter writer, Field field) throws IOException {
        Object values = field.values;
        if (values instanceof SByteArray) {
            writer.write((SByteArray) values, 0, field.count);
        } else if (values instanceof UByteArray) {
            writer.write((UByteArray) values, 0, field.count);
        } else if (values instanceof UShortArray) {
            writer.write((UShortArray) values, 0, field.count);
        } else if (values instanceof SShortArray) {
            writer.write((SShortArray) values, 0, field.count);
        } else if (values instanceof UIntArray) {
            writer.write((UIntArray) values, 0, field.count);
        } else if (values instanceof SIntArray) {
            writer.write((SIntArray) values, 0, field.count);
        } else if (values instanceof URatArray) {
            writer.write((URatArray) values, 0, field.count);
        } else if (values instanceof SRatArray) {
            writer.write((SRatArray) values, 0, field.count);
        } else if (values instanceof SingleFArray) {
            writer.write((SingleFArray) values, 0, field.count);
        } else {
            writer.write((DoubleFArray) values, 0, field.count);
        }
    }
}
