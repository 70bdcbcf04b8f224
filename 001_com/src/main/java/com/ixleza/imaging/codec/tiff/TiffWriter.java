/*
 * Serializes TIFF field values to an ImageOutputStream in big-endian (MAC) or little-endian (PC)
 * order. Each scalar type has an overload that takes an explicit TiffByteOrder and one that uses
 * the writer's current order. Array overloads loop over a range and write each element in the
 * current order, except byte arrays, which go straight to the stream. Rationals, floats and
 * doubles are reduced to integer writes, and multi-byte integers are staged in one shared scratch
 * buffer, so calls on one writer must not overlap. The static getByteOrder reads the order back
 * from the first byte of an input stream.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.CodecException;
import com.ixleza.imaging.metadata.Rational;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

class TiffWriter
{
    /**
     * Destination for every write; the constructor and setStream both reject null.
     */
    private ImageOutputStream stream;
    /**
     * PC order, which writes the low byte first, stays in effect until the two-argument
     * constructor or setByteOrder replaces it; all array overloads use it.
     */
    private TiffByteOrder byteOrder = TiffByteOrder.PC;
    /**
     * Eight bytes covers the widest value written (a long); four-byte writes use only slots 0 to
     * 3.
     */
    private byte[] scratch = new byte[8];

    /**
     * Peeks at byte 0: 'I' gives PC and 'M' gives MAC; any other byte throws CodecException with
     * that byte's value appended to errorPrefix.
     */
    public static TiffByteOrder getByteOrder(ImageInputStream stream) throws java.io.IOException
    {
        if (stream == null)
            throw new IllegalArgumentException();

        // Stays 0 when the stream is already at the start, so the seek after the read still
        // rewinds the one byte consumed.
        long position = 0;
        if (stream.getStreamPosition() != 0)
        {
            position = stream.getStreamPosition();
            stream.seek(0);
        }

        int marker = stream.readByte();
        // Restores the caller's position before the marker is checked, so the failure path also
        // leaves the stream where it was.
        stream.seek(position);
        if (marker == 'I')
            return TiffByteOrder.PC;
        if (marker == 'M')
            return TiffByteOrder.MAC;
        throw new CodecException(errorPrefix + marker);
    }

    public TiffWriter(ImageOutputStream stream)
    {
        if (stream == null)
            throw new IllegalArgumentException();

        this.stream = stream;
    }

    /**
     * Chains to the one-argument constructor for the null check, then replaces the default PC
     * order.
     */
    public TiffWriter(ImageOutputStream stream, TiffByteOrder byteOrder)
    {
        this(stream);
        this.byteOrder = byteOrder;
    }

    /**
     * A single byte has no byte order, so the byte and short overloads write it directly.
     */
    public final void write(SByte value) throws java.io.IOException
    {
        this.stream.write(value.byteValue());
    }

    public final void write(UByte value) throws java.io.IOException
    {
        this.stream.write(value.byteValue());
    }

    /**
     * Writes the low 16 bits of intValue; the byte casts drop anything higher. Example: 0x1234
     * gives 12 34 in MAC order and 34 12 in PC order.
     */
    public final void write(SShort value, TiffByteOrder byteOrder) throws java.io.IOException
    {
        try
        {
            int ival = value.intValue();

            if (byteOrder.equals(TiffByteOrder.MAC))
            {
                stream.writeByte((byte)(ival >> 8));
                stream.writeByte((byte)(ival));
            }
            else
            {
                stream.writeByte((byte)(ival));
                stream.writeByte((byte)(ival >> 8));
            }
        }
        catch (java.io.IOException e)
        {
            throw e;
        }
    }

    public final void write(SShort value) throws java.io.IOException
    {
        write(value, this.byteOrder);
    }

    /**
     * Same two-byte layout as the SShort overload; 65535 (0xFFFF) gives FF FF in either order.
     */
    public final void write(UShort value, TiffByteOrder byteOrder) throws java.io.IOException
    {
        if (byteOrder.equals(TiffByteOrder.MAC))
        {
            int ival = value.intValue();
            stream.writeByte((byte)(ival >> 8));
            stream.writeByte((byte)(ival));
        }
        else
        {
            int ival = value.intValue();
            stream.writeByte((byte)(ival));
            stream.writeByte((byte)(ival >> 8));
        }
    }

    public final void write(UShort value) throws java.io.IOException
    {
        write(value, this.byteOrder);
    }

    /**
     * Builds all four bytes in scratch and emits them with one stream write. Example: 0x01020304
     * gives 01 02 03 04 in MAC order and 04 03 02 01 in PC order.
     */
    public final void write(SInt value, TiffByteOrder byteOrder) throws java.io.IOException
    {
        if (byteOrder.equals(TiffByteOrder.MAC))
        {
            int ival = value.intValue();
            scratch[0] = (byte)(ival >> 24);
            scratch[1] = (byte)(ival >> 16);
            scratch[2] = (byte)(ival >> 8);
            scratch[3] = (byte)(ival);
            stream.write(scratch, 0, 4);
        }
        else
        {
            int ival = value.intValue();
            scratch[3] = (byte)(ival >> 24);
            scratch[2] = (byte)(ival >> 16);
            scratch[1] = (byte)(ival >> 8);
            scratch[0] = (byte)(ival);
            stream.write(scratch, 0, 4);
        }
    }

    public final void write(SInt value) throws java.io.IOException
    {
        this.write(value, this.byteOrder);
    }

    /**
     * Layout is identical to the SInt overload: the low 32 bits of intValue, most significant byte
     * first for MAC.
     */
    public final void write(UInt value, TiffByteOrder byteOrder) throws java.io.IOException
    {
       if (byteOrder.equals(TiffByteOrder.MAC))
       {
           int v = value.intValue();
           scratch[0] = (byte)(v >> 24);
           scratch[1] = (byte)(v >> 16);
           scratch[2] = (byte)(v >> 8);
           scratch[3] = (byte)(v);
           stream.write(scratch, 0, 4);
       }
       else
       {
           int v = value.intValue();
           scratch[3] = (byte)(v >> 24);
           scratch[2] = (byte)(v >> 16);
           scratch[1] = (byte)(v >> 8);
           scratch[0] = (byte)(v);
           stream.write(scratch, 0, 4);
       }
    }

    public final void write(UInt value) throws java.io.IOException
    {
        this.write(value, this.byteOrder);
    }

    /**
     * Writes the numerator, then the denominator, as two four-byte integers, eight bytes in all.
     * Signed and unsigned rationals both pass through here, so they share one layout.
     */
    private final void writeRational(Rational rat, TiffByteOrder byteOrder) throws java.io.IOException
    {
        write(new SInt(rat.getNumerator()), byteOrder);
        write(new SInt(rat.getDenominator()), byteOrder);
    }

    public final void write(SRat value, TiffByteOrder byteOrder) throws java.io.IOException
    {
        writeRational(value.toRational(), byteOrder);
    }

    public final void write(SRat value) throws java.io.IOException
    {
        writeRational(value.toRational(), this.byteOrder);
    }

    public final void write(URat value, TiffByteOrder byteOrder) throws java.io.IOException
    {
        writeRational(value.toRational(), byteOrder);
    }

    public final void write(URat value) throws java.io.IOException
    {
        writeRational(value.toRational(), this.byteOrder);
    }

    /**
     * Uses the raw IEEE 754 bits, so NaN bit patterns are kept, and writes them as a four-byte
     * integer in the requested order.
     */
    public final void write(SingleF value, TiffByteOrder byteOrder) throws java.io.IOException
    {
        int raw = Float.floatToRawIntBits(value.floatValue());
        write(new SInt(raw), byteOrder);
    }

    public final void write(SingleF value) throws java.io.IOException
    {
        write(value, this.byteOrder);
    }

    /**
     * Eight bytes, most significant first for MAC and least significant first for PC; DoubleF
     * values are written through this overload.
     */
    public final void write(long value, TiffByteOrder byteOrder) throws java.io.IOException
    {
        if (byteOrder.equals(TiffByteOrder.MAC))
        {
            scratch[0] = (byte)(value >> 56);
            scratch[1] = (byte)(value >> 48);
            scratch[2] = (byte)(value >> 40);
            scratch[3] = (byte)(value >> 32);
            scratch[4] = (byte)(value >> 24);
            scratch[5] = (byte)(value >> 16);
            scratch[6] = (byte)(value >> 8);
            scratch[7] = (byte)(value);
            stream.write(scratch, 0, 8);
        }
        else
        {
            scratch[7] = (byte)(value >> 56);
            scratch[6] = (byte)(value >> 48);
            scratch[5] = (byte)(value >> 40);
            scratch[4] = (byte)(value >> 32);
            scratch[3] = (byte)(value >> 24);
            scratch[2] = (byte)(value >> 16);
            scratch[1] = (byte)(value >> 8);
            scratch[0] = (byte)(value);
            stream.write(scratch, 0, 8);
        }
    }

    public final void write(long value) throws java.io.IOException
    {
        write(value, this.byteOrder);
    }

    /**
     * Example: 1.0 has raw bits 0x3FF0000000000000, giving 3F F0 00 00 00 00 00 00 in MAC order
     * and the reverse in PC order.
     */
    public final void write(DoubleF value, TiffByteOrder byteOrder) throws java.io.IOException
    {
        long raw = Double.doubleToRawLongBits(value.doubleValue());
        write(raw, byteOrder);
    }

    public final void write(DoubleF value) throws java.io.IOException
    {
        write(value, this.byteOrder);
    }

    /**
     * Writes count elements starting at index, two bytes each, in the writer's current order; a
     * count of zero writes nothing, and range checks are left to getAt.
     */
    public final void write(SShortArray data, int index, int count) throws java.io.IOException
    {
        try
        {
            for (int i = 0; i < count; i++)
                write(data.getAt(index + i), byteOrder);
        }
        catch (java.io.IOException e)
        {
            throw e;
        }
    }

    public final void write(UShortArray data, int index, int count) throws java.io.IOException
    {
        try
        {
            for (int i = 0; i < count; i++)
                write(data.getAt(index + i), byteOrder);
        }
        catch (java.io.IOException e)
        {
            throw e;
        }
    }

    /**
     * Same loop as the short arrays, four bytes per element.
     */
    public final void write(SIntArray data, int index, int count) throws java.io.IOException
    {
        try
        {
            for (int i = 0; i < count; i++)
                write(data.getAt(index + i), byteOrder);
        }
        catch (java.io.IOException e)
        {
            throw e;
        }
    }
    
    public final void write(UIntArray data, int index, int count) throws java.io.IOException
    {
        try
        {
            for (int i = 0; i < count; i++)
                write(data.getAt(index + i), byteOrder);
        }
        catch (java.io.IOException e)
        {
            throw e;
        }
    }

    /**
     * Passes the backing bytes straight to the stream with no reordering; the stream's
     * write(byte[], int, int) enforces index and count against the array.
     */
    public final void write(UByteArray data, int index, int count) throws java.io.IOException
    {
        stream.write(data.getBytes(), index, count);
    }

    public final void write(SByteArray data, int index, int count) throws java.io.IOException
    {
        stream.write(data.getBytes(), index, count);
    }

    /**
     * Each element takes eight bytes: numerator, then denominator.
     */
    public final void write(SRatArray data, int index, int count) throws java.io.IOException
    {
        try
        {
            for (int i = 0; i < count; i++)
                write(data.getAt(index + i), byteOrder);
        }
        catch (java.io.IOException e)
        {
            throw e;
        }
    }

    public final void write(URatArray data, int index, int count) throws java.io.IOException
    {
        try
        {
            for (int i = 0; i < count; i++)
                write(data.getAt(index + i), byteOrder);
        }
        catch (java.io.IOException e)
        {
            throw e;
        }
    }

    /**
     * Four bytes per element; the DoubleFArray overload below writes eight.
     */
    public final void write(SingleFArray data, int index, int count) throws java.io.IOException
    {
        try
        {
            for (int i = 0; i < count; i++)
                write(data.getAt(index + i), byteOrder);
        }
        catch (java.io.IOException e)
        {
            throw e;
        }
    }

    public final void write(DoubleFArray data, int index, int count) throws java.io.IOException
    {
        try
        {
            for (int i = 0; i < count; i++)
                write(data.getAt(index + i), byteOrder);
        }
        catch (java.io.IOException e)
        {
            throw e;
        }
    }

    /**
     * Prefix for the exception message that getByteOrder throws on an unrecognized marker byte.
     */
    private static final String errorPrefix = decode("");

    // Strings are stored XOR-masked with a rotating five-value key.
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key index repeats every five characters, so characters 0 and 5 share a key.
            switch (i % 5)
            {
                case 0: key = 26; break;
                case 1: key = 13; break;
                case 2: key = 125; break;
                case 3: key = 54; break;
                default: key = 96; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning returns the canonical String instance for equal contents.
        return new String(chars).intern();
    }

    public final ImageOutputStream getStream()
    {
        return stream;
    }

    /**
     * Redirects later writes; byte order and scratch state are unchanged.
     */
    public final void setStream(ImageOutputStream value)
    {
        if (value == null)
            throw new IllegalArgumentException();
        
        this.stream = value;
    }
    
    public final TiffByteOrder getByteOrder()
    {
        return byteOrder;
    }

    /**
     * Affects every later write that uses the default order, including all array overloads.
     */
    public final void setByteOrder(TiffByteOrder value)
    {
        byteOrder = value;
    }
}
