/*
 * Streams an image's pixel bytes row by row, reordering and optionally inverting samples to suit a
 * requested PixelOrder. The constructor builds a per-row index map (sampleOrder) from static
 * offset tables. onBegin acquires a pixel accessor, onReset rewinds to before row 0, and each
 * onPull returns one byte, first copying the next scanline through the map into rowBuffer once the
 * previous row is used up. onEnd disposes of the accessor, so onBegin or onReset must run again
 * before further pulls.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.imaging.memory.PixelMemory;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.PullStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PixelRowStream extends PullStream
{
	/**
	 * An offset equal to this marker drops the byte at that position instead of mapping it to a
	 * source index.
	 */
	private static final int SKIP_MARKER = -32767;
	private static int[] defaultOffsets;
	private static int[] altOffsets;
	private static int[] emptyOffsets;
	private static int[] bgraOffsets;
	private static int[] bgraAltOffsets;
	private static int[] gray16Offsets;
	private static int[] cmykOffsets;

	/**
	 * Fills the seven-entry messages table used for exception text; the final case then builds the
	 * offset tables, each applied periodically per byte index so its length matches the pixel size
	 * in bytes.
	 */
	static
	{
		String[] table = new String[7];
		String[] target = table;
		int index = 0;
		String encoded = "";
		int nextCase = -1;
		while (true)
		{
			int currentCase = nextCase;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int state = length > 1 ? 1 : 0;
			do {
				char[] work;
				int at = 0;
				if (state == 0)
				{
					work = buffer;
					at = pos;
				}
				else if (limit <= pos)
				{
					break;
				}
				else
				{
					state = 0;
					continue;
				}
				while (at < limit)
				{
					char ch = work[at];
					char key;
					switch (pos % 5)
					{
					case 0:
						key = (char) 0x5A;
						break;
					case 1:
						key = (char) 0x4D;
						break;
					case 2:
						key = (char) 0x45;
						break;
					case 3:
						key = (char) 0x5E;
						break;
					default:
						key = (char) 0x27;
						break;
					}
					work[at] = (char) (ch ^ key);
					pos++;
					if (limit != 0)
						break;
					at = limit;
					work = buffer;
				}
				state = 1;
			} while (true);
			String string = new String(buffer).intern();
			switch (currentCase)
			{
			case 0:
				target[index] = string;
				target = table;
				index = 2;
				encoded = "";
				nextCase = 1;
				continue;
			case 1:
				target[index] = string;
				target = table;
				index = 3;
				encoded = "";
				nextCase = 2;
				continue;
			case 2:
				target[index] = string;
				target = table;
				index = 4;
				encoded = "";
				nextCase = 3;
				continue;
			case 3:
				target[index] = string;
				target = table;
				index = 5;
				encoded = "";
				nextCase = 4;
				continue;
			case 4:
				target[index] = string;
				target = table;
				index = 6;
				encoded = "";
				nextCase = 5;
				continue;
			case 5:
				target[index] = string;
				messages = table;
				defaultOffsets = new int[] { 0 };
				altOffsets = new int[] { 2, 0, -2 };
				emptyOffsets = new int[0];
				bgraOffsets = new int[] { 2, 0, -2, SKIP_MARKER };
				bgraAltOffsets = new int[] { 0, 0, 0, SKIP_MARKER };
				gray16Offsets = new int[] { 1, -1 };
				cmykOffsets = defaultOffsets;
				break;
			default:
				target[index] = string;
				target = table;
				index = 1;
				encoded = "";
				nextCase = 0;
				continue;
			}
			break;
		}
	}

	private static final String[] messages;
	int[] sampleOrder;
	PixelMemory pixelMemory;
	PixelAccessor pixelAccessor;
	byte[] rowBuffer;
	int row;
	int bufferPos;
	private int width;
	private int stride;
	boolean invert;

	public PixelRowStream(AtalaImage image, boolean invert, PixelOrder order)
	{
		this.pixelMemory = image.getPixelMemory();
		this.width = image.getWidth();
		this.stride = PixelFormatUtilities.paddedRowWidth(PixelFormatUtilities.bitsPerPixel(image.getPixelFormat()), this.width, 1);
		this.sampleOrder = buildSampleOrder(order, this.stride, image.getPixelFormat());
		// The buffer holds exactly the mapped bytes of one row, which is fewer than stride when a
		// table skips bytes.
		this.rowBuffer = new byte[this.sampleOrder.length];
		this.invert = invert;
	}

	/**
	 * Maps each output byte to source index i + offsets[i % period] across one padded row of size
	 * bytes, leaving out skipped slots. For example, altOffsets {2,0,-2} over 6 bytes gives
	 * 2,1,0,5,4,3, reversing each 3-byte pixel; bgraOffsets over 8 bytes gives 2,1,0,6,5,4,
	 * dropping every fourth byte.
	 */
	private static int[] buildSampleOrder(PixelOrder order, int size, PixelFormat pf)
	{
		int[] offsets;
		switch (order)
		{
		case RGB:
			if (pf == PixelFormat.PIXEL_24BPP_BGR)
			{
				offsets = altOffsets;
				break;
			}
			if (!(pf == PixelFormat.PIXEL_32BPP_BGRA || pf == PixelFormat.PIXEL_32BPP_BGR))
			{
				throw new IllegalArgumentException(messages[1]);
			}
			offsets = bgraOffsets;
			break;
		case BGR:
			if (!(pf == PixelFormat.PIXEL_32BPP_BGRA))
			{
				throw new IllegalArgumentException(messages[2]);
			}
			// bgraAltOffsets keeps byte order but drops the fourth byte of each pixel: over 8
			// bytes it gives 0,1,2,4,5,6.
			offsets = bgraAltOffsets;
			break;
		case GRAY:
			// only validates the format; accepted formats keep the samples in place
			switch (pf)
			{
			case PIXEL_8BPP_GRAYSCALE:
			case PIXEL_1BPP_INDEXED:
			case PIXEL_4BPP_INDEXED:
			case PIXEL_8BPP_INDEXED:
				break;
			default:
				throw new IllegalArgumentException(messages[4]);
			}
			offsets = defaultOffsets;
			break;
		case RGBA:
		case BGRA:
			offsets = defaultOffsets;
			break;
		case CMYKA:
			if (!(pf == PixelFormat.PIXEL_32BPP_CMYK))
			{
				throw new IllegalArgumentException(messages[5]);
			}
			offsets = cmykOffsets;
			break;
		case GRAY_A:
			if (!(pf == PixelFormat.PIXEL_16BPP_GRAYSCALE))
			{
				throw new IllegalArgumentException(messages[3]);
			}
			// gray16Offsets {1,-1} swaps the two bytes of each 16-bit sample, giving 1,0,3,2 over
			// 4 bytes.
			offsets = gray16Offsets;
			break;
		default:
			throw new IllegalArgumentException(messages[6]);
		}
		List<Integer> indices = new ArrayList<Integer>();
		int period = offsets.length;
		for (int i = 0; i < size; i++)
		{
			int slot = i % period;
			if (offsets[slot] != SKIP_MARKER)
				indices.add(i + offsets[slot]);
		}
		int[] result = new int[indices.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = indices.get(i);
		}
		return result;
	}

	@Override
	protected void onWrap()
	{
		// onWrap always throws, using messages[0] as the text.
		throw new PdfException(messages[0]);
	}

	@Override
	protected void onBegin()
	{
		// The accessor is assigned before onReset runs, so onReset's own call back into onBegin
		// does not happen and the two cannot recurse.
		if (this.pixelAccessor == null)
		{
			this.pixelAccessor = this.pixelMemory.acquirePixelAccessor();
			this.onReset();
		}
	}

	@Override
	protected void onEnd()
	{
		this.pixelAccessor.dispose();
		this.pixelAccessor = null;
	}

	@Override
	protected boolean onReset()
	{
		if (this.pixelAccessor == null)
		{
			this.onBegin();
		}
		// Setting row to -1 and bufferPos to the buffer length forces the next onPull to load row
		// 0.
		this.row = -1;
		this.bufferPos = this.rowBuffer.length;
		return true;
	}

	@Override
	protected int onPull() throws IOException
	{
		// A scanline is loaded only after every byte of the current row has been returned; once
		// the row index reaches the height, -1 signals end of stream.
		if (this.bufferPos >= this.rowBuffer.length)
		{
			this.row++;
			if (this.row >= this.pixelMemory.getHeight())
			{
				return -1;
			}
			this.bufferPos = 0;
			byte[] scanline = this.pixelAccessor.getReadOnlyScanline(this.row);
			if (this.invert)
			{
				for (int i = 0; i < this.rowBuffer.length; ++i)
				{
					// Inversion is a bitwise NOT, so 0x00 becomes 0xFF and 0x30 becomes 0xCF.
					this.rowBuffer[i] = (byte) ~(0xFF & scanline[this.sampleOrder[i]]);
				}
			}
			else
			{
				for (int i = 0; i < this.rowBuffer.length; ++i)
				{
					this.rowBuffer[i] = scanline[this.sampleOrder[i]];
				}
			}
		}
		// Masking yields 0 to 255, so a byte such as 0xFF is never mistaken for the -1 end marker.
		return (0xFF & this.rowBuffer[this.bufferPos++]);
	}
}
