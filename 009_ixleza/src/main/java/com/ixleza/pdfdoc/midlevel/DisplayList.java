/*
 * Records content stream operators with their operands in two parallel lists that only add
 * changes, so index i of one always matches index i of the other. The list can be replayed to a
 * DisplayListRecorder with rip or written as content stream text with write.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.stream.ImageOutputStream;

/**
 * The operators of a content stream with their operands, in order.
 */
public class DisplayList {
    private final ArrayList<String> operators = new ArrayList<String>();
    private final ArrayList<PdfObject[]> operands = new ArrayList<PdfObject[]>();

    public void add(String operator, PdfObject... args) {
        operators.add(operator);
        operands.add(args);
    }

    /**
     * Plays the operators, in order, to the recorder.
     */
    public void rip(DisplayListRecorder recorder) {
        for (int i = 0; i < operators.size(); i++) {
            recorder.record(operators.get(i), operands.get(i));
        }
    }

    /**
     * Writes the operators as content stream text, one to a line.
     */
    public void write(ImageOutputStream out) throws IOException {
        StringBuilder text = new StringBuilder();
        // Each line holds the operands, each followed by a space, then the operator: moveTo(10.5,
        // 20) becomes 10.5 20 m.
        for (int i = 0; i < operators.size(); i++) {
            for (PdfObject arg : operands.get(i)) {
                text.append(toText(arg)).append(' ');
            }
            text.append(operators.get(i)).append('\n');
        }
        // The whole text is built in memory and written once, one byte per character.
        out.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String toText(PdfObject value) {
        if (value instanceof PdfNumber) {
            // Trailing zeros are stripped and exponents avoided, so 20.0 prints as 20 and 0.00001
            // as 0.00001 rather than 1.0E-5.
            return BigDecimal.valueOf(((PdfNumber) value).getValue()).stripTrailingZeros().toPlainString();
        }
        if (value instanceof PdfArray) {
            StringBuilder text = new StringBuilder("[");
            for (int i = 0; i < ((PdfArray) value).length(); i++) {
                // Array elements are separated by single spaces inside brackets, for example [3
                // 2].
                text.append(i > 0 ? " " : "").append(toText(((PdfArray) value).get(i)));
            }
            return text.append(']').toString();
        }
        if (value instanceof HexUtil) {
            return PdfByteData.toPdfString(((HexUtil) value).getData(), true);
        }
        return value.toString();
    }
}
