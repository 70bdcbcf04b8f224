/*
 * Reads the header of a RIFF WAVE stream when constructed and exposes its format fields and its
 * sample data. parseHeader checks the three leading 32-bit values and the declared length, records
 * dataStart just past them, then uses seekChunk to find the format chunk and fills the fields
 * through private setters. getDataStream runs seekChunk again for the data chunk and returns a
 * view of that chunk over the same source, moving the source position. All multi-byte values are
 * read little-endian.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.pdfdoc.midlevel.SubStreamInputStream;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class AtalaWavReader
   implements WavReader
{

   public AtalaWavReader(ImageInputStream stream)
   {
       compression = WavCompression.UNKNOWN;
       // A null stream is rejected before any read; a malformed header makes the constructor throw
       // IllegalArgumentException from parseHeader.
       if (stream == null)
           throw new IllegalArgumentException();
       source = stream;
       parseHeader();
   }

   private void parseHeader()
   {
       if (headerParsed)
           return;
       try
       {
           // The flag is set before reading and cleared again in the catch, so a later call can
           // retry after a failed parse.
           headerParsed = true;
           int riffId = readInt();
           if (riffId != riffMagic)
               throw new IOException(strings[4]);
           int riffLength = readInt();
           // The declared length must cover the whole stream except the id and length fields, so a
           // 1044-byte stream needs 1036. ImageInputStream.length returns -1 when the length is
           // unknown, so such streams fail here.
           if (riffLength != source.length() - 8L)
               throw new IOException((new StringBuilder()).append(strings[1]).append(source.length() - 8L).append(strings[6]).append(riffLength).toString());
           int waveId = readInt();
           if (waveId != waveMagic)
               throw new IOException(strings[5]);
           // This position is twelve bytes past the starting position, where the first chunk
           // header begins; every chunk search restarts here.
           dataStart = source.getStreamPosition();
           boolean hasFormatChunk = seekChunk(fmtChunkId);
           if (!hasFormatChunk)
               throw new IOException(strings[3]);
           int chunkSize = readInt();
           // Sixteen bytes are the minimum for the six fields read next: 2 + 2 + 4 + 4 + 2 + 2.
           if (chunkSize < 16)
               throw new IOException(strings[2]);
           setCompression(compressionFromCode(readShort()));
           setChannels(readShort());
           setSamplingRate(readInt());
           setBytesPerSecond(readInt());
           setBlockAlignment(readShort());
           setBitsPerSample(readShort());
           short extraFormatSize = readShort();
           // Extra bytes are kept only when their count is positive and exactly matches the chunk,
           // 18 being the 16 fixed bytes plus this 2-byte count; a 20-byte chunk with count 2
           // qualifies. Otherwise extraFormatBytes stays null.
           if (extraFormatSize > 0 && extraFormatSize == chunkSize - 18)
           {
               setExtraFormatBytes(new byte[extraFormatSize]);
               source.read(getExtraFormatBytes(), 0, extraFormatSize);
           }
       }
       catch(IOException e)
       {
           headerParsed = false;
           throw new IllegalArgumentException(e.getMessage(), e);
       }
   }

   @Override
   public ImageInputStream getDataStream()
   {
       try
       {
           parseHeader();
           // seekChunk leaves the position just after the chunk id, so the next readInt gets the
           // chunk size and the view starts at the first data byte.
           seekChunk(dataChunkId);
           int dataSize = readInt();
           return new SubStreamInputStream(source, source.getStreamPosition(), dataSize);
       }
       catch(IOException e)
       {
           return null;
       }
   }

   private WavCompression compressionFromCode(short code)
   {
       switch(code)
       {
       // Codes are read as signed shorts, so -1 comes from the bytes FF FF; any unlisted code maps
       // to UNKNOWN.
       case -1:
           return WavCompression.EXPERIMENTAL;
       case 1:
           return WavCompression.PCM;
       case 2:
           return WavCompression.ADPCM;
       case 6:
           return WavCompression.ALAW;
       case 7:
           return WavCompression.MULAW;
       case 17:
           return WavCompression.IMAADPCM;
       case 20:
           return WavCompression.ITUG723;
       case 49:
           return WavCompression.GSM610;
       case 64:
           return WavCompression.ITUG721;
       case 80:
           return WavCompression.MPEG;
       default:
           return WavCompression.UNKNOWN;
       }
   }

   // Walks the chunks after the WAVE header until one with the given id is found.
   private boolean seekChunk(int chunkId)
   {
       try
       {
           // Starting from dataStart each time makes the result independent of earlier seeks; the
           // method returns false once readInt runs past the end.
           source.seek(dataStart);
           while (readInt() != chunkId)
           {
               // Masking reads the size as unsigned, so a stored 0xFFFFFFFF skips 4294967295 bytes
               // instead of seeking backwards.
               long chunkLength = readInt() & 0xFFFFFFFFL;
               source.seek(source.getStreamPosition() + chunkLength);
           }
           return true;
       }
       catch(IOException e)
       {
           return false;
       }
   }

   // Reads a little-endian 32-bit value.
   private int readInt()
       throws IOException
   {
       byte[] bytes = new byte[4];
       if (source.read(bytes, 0, bytes.length) != bytes.length)
           throw new IOException(strings[7]);
       int value = 0;
       // Walking from the last byte to the first puts byte 0 in the lowest position, so bytes 10
       // 00 00 00 give 16.
       for(int idx = bytes.length - 1; idx >= 0; idx--)
           value = value << 8 | bytes[idx] & 0xff;
       return value;
   }

   // Reads a little-endian 16-bit value.
   private short readShort()
       throws IOException
   {
       byte[] bytes = new byte[2];
       if (source.read(bytes, 0, bytes.length) != bytes.length)
           throw new IOException(strings[0]);
       int value = 0;
       for(int idx = bytes.length - 1; idx >= 0; idx--)
           value = value << 8 | bytes[idx] & 0xff;
       // The cast keeps the low 16 bits, so bytes FF FF give -1.
       return (short)value;
   }

   @Override
   public WavCompression getCompression()
   {
       return compression;
   }

   private void setCompression(WavCompression value)
   {
       compression = value;
   }

   @Override
   public int getChannels()
   {
       return channels;
   }

   private void setChannels(int value)
   {
       channels = value;
   }

   @Override
   public int getSamplingRate()
   {
       return samplingRate;
   }

   private void setSamplingRate(int value)
   {
       samplingRate = value;
   }

   @Override
   public int getBytesPerSecond()
   {
       return bytesPerSecond;
   }

   private void setBytesPerSecond(int value)
   {
       bytesPerSecond = value;
   }

   @Override
   public int getBlockAlignment()
   {
       return blockAlignment;
   }

   private void setBlockAlignment(int value)
   {
       blockAlignment = value;
   }

   @Override
   public short getBitsPerSample()
   {
       return bitsPerSample;
   }

   private void setBitsPerSample(short value)
   {
       bitsPerSample = value;
   }

   @Override
   public byte[] getExtraFormatBytes()
   {
       return extraFormatBytes;
   }

   private void setExtraFormatBytes(byte[] value)
   {
       extraFormatBytes = value;
   }

   private static final String strings[] = new String[8];
   // Decodes the XOR-obfuscated string table.
   static 
   {
       String[] encoded = { "", "", "", "", "", "", "", "" };
       for(int i = 0; i < encoded.length; i++)
       {
           char[] chars = encoded[i].toCharArray();
           for(int k = 0; k < chars.length; k++)
           {
               int key = 0;
               switch(k % 5)
               {
               case 0: // '\0'
                   key = 78;
                   break;

               case 1: // '\001'
                   key = 62;
                   break;

               case 2: // '\002'
                   key = 54;
                   break;

               case 3: // '\003'
                   key = 26;
                   break;

               default:
                   key = 47;
                   break;
               }
               chars[k] = (char)(chars[k] ^ key);
           }
           strings[i] = new String(chars).intern();
       }
   }

   private ImageInputStream source;
   private boolean headerParsed;
   /**
    * This package-visible position lies just past the header; it is set in parseHeader and used as
    * the start of each chunk search.
    */
   long dataStart;
   /**
    * These four ids are compared with values from readInt, so they hold the little-endian forms of
    * the expected four-byte tags.
    */
   private final int riffMagic = 1179011410;
   private final int waveMagic = 1163280727;
   private final int fmtChunkId = 544501094;
   private final int dataChunkId = 1635017060;
   private WavCompression compression;
   private int channels;
   private int samplingRate;
   private int bytesPerSecond;
   private int blockAlignment;
   private short bitsPerSample;
   /**
    * Null unless parseHeader found extra format bytes whose count matched the chunk size.
    */
   byte extraFormatBytes[];
}
