/*
 * Turns a content stream into a display list. The base parser reads words through the
 * PdfCharacters lexer and looks each one up in the resolver set here. Array and dictionary
 * brackets go to the shared procedure table. Any other word becomes a procedure that pops every
 * operand on the stack and records them, under that word, in the graphics' display list.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.regex.Pattern;

import javax.imageio.stream.ImageInputStream;

/**
 * Runs a content stream, recording its operators with their operands into graphics.
 */
public class PageRenderer extends PdfContentParser {
    private static final Pattern STRUCTURE = Pattern.compile("\\[|\\]|<<|>>");
    private final ContentGraphics graphics = new ContentGraphics();

    public PageRenderer(PdfDocument document, PdfResources owner, ImageInputStream stream, PdfCharacters characters) {
        super(document, stream);
        scanner = characters;
        procs = new ObjectResolver() {
            @Override
            public PdfObject get(String name) {
                return STRUCTURE.matcher(name).matches() ? PdfProcsFactory.getProcs().get(name) : operator(name);
            }
        };
    }

    public final ContentGraphics getGraphics() {
        return graphics;
    }

    private PdfObject operator(final String name) {
        return new PdfProcedure() {
            @Override
            public void execute(PdfContentParser parser) {
                // Pops the whole stack and fills the array from the end, so operands keep their
                // source order: for 1 0 0 RG the list gets [1, 0, 0].
                PdfObject[] operands = new PdfObject[parser.depth()];
                for (int i = operands.length - 1; i >= 0; i--) {
                    operands[i] = parser.pop();
                }
                graphics.getDisplayList().add(name, operands);
            }

            @Override
            public boolean isTerminal() {
                return false;
            }
        };
    }
}
