/*
 * Replays display list operators to keep a running graphics state: q and Q save and restore states
 * on a stack, and text, colour and text matrix operators update the current state. Operators it
 * does not track, such as path and sc operators, are ignored.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.geometry.PdfTransform;

import java.util.ArrayDeque;

/**
 * Follows the graphics state through the operators of a display list.
 */
public class DisplayListRecorder {
    private final GraphicsStack gs = new GraphicsStack();

    public final GraphicsStack getGS() {
        return gs;
    }

    public void record(String operator, PdfObject[] operands) {
        GraphicsState state = gs.getCurrent();
        double[] n = new double[operands.length];
        for (int i = 0; i < n.length; i++) {
            // Non-numeric operands count as 0 in n, so only operands that are numbers give their
            // values.
            n[i] = operands[i] instanceof PdfNumber ? ((PdfNumber) operands[i]).getValue() : 0;
        }
        switch (operator) {
        case "q":
            // The current state is saved and replaced by a new one built from it; record only
            // reassigns fields of the current state, so the saved one stays as it was.
            gs.saved.push(state);
            gs.current = new GraphicsState(state);
            break;
        case "Q":
            // A Q with nothing saved is ignored.
            if (!gs.saved.isEmpty()) {
                gs.current = gs.saved.pop();
            }
            break;
        case "Tf":
            // Tf requires a PdfName first operand; anything else fails the cast.
            state.fontName = ((PdfName) operands[0]).getValue();
            state.fontSize = n[1];
            break;
        case "Tc":
            state.charSpacing = n[0];
            break;
        case "Tw":
            state.wordSpacing = n[0];
            break;
        case "Tz":
            state.horizontalScaling = n[0];
            break;
        case "TL":
            state.leading = n[0];
            break;
        case "Ts":
            state.rise = n[0];
            break;
        case "Tr":
            state.renderMode = (int) n[0];
            break;
        case "g":
        case "rg":
        case "k":
            // The array length follows the operator: one value for g, three for rg, four for k.
            state.fillColor = n;
            break;
        case "G":
        case "RG":
        case "K":
            state.strokeColor = n;
            break;
        case "Tm":
            // Tm replaces the text matrix rather than combining with it.
            state.textMatrix = new PdfTransform(n[0], n[1], n[2], n[3], n[4], n[5]);
            break;
        default:
            break;
        }
    }

    /**
     * The current graphics state and the saved ones.
     */
    public static class GraphicsStack {
        private final ArrayDeque<GraphicsState> saved = new ArrayDeque<GraphicsState>();
        private GraphicsState current = new GraphicsState();

        public final GraphicsState getCurrent() {
            return current;
        }
    }
}
