/*
 * Turns a content-stream script into a graphics state, and turns a text appearance into a short
 * operator string. The constructor wraps the script between two fixed pieces of text from the
 * string table and encodes it once into an in-memory stream. run then interprets those bytes
 * against a document and resource owner, and keeps the resulting current graphics state for
 * getGState. The static toDAString writes a text object from a PdfTextAppearance and cuts out the
 * part between two markers.
 */
package com.ixleza.pdfdoc.generating.midlevelextensions;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.rendering.StringMappingFunc;
import com.ixleza.pdfdoc.midlevel.DisplayListRecorder;
import com.ixleza.pdfdoc.midlevel.GraphicsState;
import com.ixleza.pdfdoc.midlevel.PageRenderer;
import com.ixleza.pdfdoc.midlevel.PdfCharacters;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfResources;
import com.ixleza.pdfdoc.midlevel.TextContentWriter;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@AtalaInternal
public class AppearanceRenderer {
	/**
	 * Filled once by the static initializer below; each index is a fixed piece of text used by the
	 * constructor and by toDAString.
	 */
	private static final String[] strings = new String[6];

	private ByteArrayImageInputStream stream;
	private GraphicsState gState;

	public AppearanceRenderer(String script) {
		StringBuilder sb = new StringBuilder();
		sb.append(strings[2]);
		sb.append(script);
		sb.append(strings[1]);
		byte[] bytes = new byte[0];
		try {
			// If the encoding named by strings[0] is unsupported, the exception is swallowed and
			// bytes stays empty, so run interprets an empty stream.
			bytes = sb.toString().getBytes(strings[0]);
		} catch (UnsupportedEncodingException e) {
		}
		stream = new ByteArrayImageInputStream(bytes);
	}

	public void run(PdfDocument doc, PdfResources owner) {
		try {
			// Rewinding first lets run be called more than once on the same encoded script.
			stream.seek(0);
			PageRenderer renderer = new PageRenderer(doc, owner, stream, new PdfCharacters(stream));
			renderer.run();
			DisplayListRecorder recorder = new DisplayListRecorder();
			renderer.getGraphics().getDisplayList().rip(recorder);

			// When an IOException occurs this line is skipped, so gState keeps its previous value,
			// which is null if no run has succeeded.
			setGState(recorder.getGS().getCurrent());
		} catch (IOException e) {
		}
	}

	public final GraphicsState getGState() {
		return this.gState;
	}

	public final void setGState(GraphicsState value) {
		this.gState = value;
	}

	public static String toDAString(PdfTextAppearance appearance, StringMappingFunc mapper) {
		String ascii;
		try {
			TextContentWriter writer = new TextContentWriter();
			writer.beginText();
			// Each setting is written only when it differs from its default, so the output holds
			// just the operators needed; the font is always written, with its name passed through
			// mapper first.
			if (!appearance.isCharacterSpacingDefault()) {
				writer.setCharSpacing(appearance.getCharacterSpacing());
			}
			if (!appearance.isWordSpacingDefault()) {
				writer.setWordSpacing(appearance.getWordSpacing());
			}
			if (!appearance.isHorizontalScalingDefault()) {
				writer.setTextHorizontalScalePercentage(appearance.getHorizontalScaling());
			}
			if (!appearance.isLeadingDefault()) {
				writer.setTextLeading(appearance.getLeading());
			}
			if (!appearance.isRiseDefault()) {
				writer.setTextRise(appearance.getRise());
			}
			if (!appearance.isRenderModeDefault()) {
				writer.setTextRenderingMode(appearance.getRenderMode().toMLTextRenderMode());
			}
			if (appearance.needsStrokeColor()) {
				writer.setStrokeColor(appearance.getStrokeColor());
			}
			if (appearance.needsFillColor()) {
				writer.setColor(appearance.getFillColor());
			}
			String fontName = mapper.map(appearance.getFontName());
			writer.setFont(fontName, appearance.getFontSize());
			if (!appearance.getMatrix().isIdentity()) {
				writer.transform(appearance.getMatrix());
			}
			writer.endText();
			MemoryImageOutputStream stream = new MemoryImageOutputStream();
			try {
				writer.internalToStream(stream);
				stream.seek(0L);
			} catch (IOException e) {
				PdfErrors.exception(e);
			}
			byte[] buff = stream.toArray();
			String strBuff = new String(buff, Charset.forName(strings[4]));
			// The result starts two characters past the first occurrence of strings[5] and ends
			// with the character at the last occurrence of strings[3]; for example, markers at 4
			// and 30 give substring(6, 31). A missing start marker gives beginIdx 1.
			int beginIdx = strBuff.indexOf(strings[5]) + 2;
			int endIdx = strBuff.lastIndexOf(strings[3]);
			ascii = strBuff.substring(beginIdx, endIdx + 1);
		} catch (Throwable t) {
			// Every throwable, checked or not, propagates unchanged; the throw keyword only tells
			// the compiler that this path never returns.
			throw sneakyThrow(t);
		}
		return ascii;
	}

	// Rethrows any throwable, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Decodes the XOR-obfuscated string table.
	static {
		String[] encoded = { "", "", "", "", "", "" };
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int k = 0; k < chars.length; k++) {
				byte key;
				switch (k % 5) {
				case 0: // '\0'
					key = 91;
					break;

				case 1: // '\001'
					key = 44;
					break;

				case 2: // '\002'
					key = 57;
					break;

				case 3: // '\003'
					key = 109;
					break;

				default:
					key = 101;
					break;
				}
				chars[k] = (char) (chars[k] ^ key);
			}
			strings[i] = new String(chars).intern();
		}
	}
}
