/*
 * Turns one lexer token into a PdfObject by switching on its token type. The one-argument form
 * gets a resolver from PdfProcsFactory and passes it to the two-argument form. That form maps
 * names, numbers, strings and hex arrays to their own classes, turns the two words from the
 * strings table into PdfBoolean, and hands any other word or delimiter to the resolver. Comments
 * and unlisted token types yield null.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public abstract class PdfObject
{
    /**
     * NameTreeNode checks element kinds through this value rather than by class.
     */
    public abstract PdfObjectType getType();

    public static PdfObject fromToken(PdfToken token)
    {
        return fromToken(token, PdfProcsFactory.getProcs());
    }

    public static PdfObject fromToken(PdfToken token, ObjectResolver procs)
    {
        switch (token.getTokenType())
        {
        case COMMENT:
            // Callers must be ready for null.
            return null;

        case NAME:
            // Drops the first character of the token text before building the name.
            return PdfName.fromString(token.getText().substring(1));

        case NUMBER:
            // A decimal point chooses the number type: "2.5" becomes a double 2.5, while "42"
            // becomes an int 42.
            if (token.getText().indexOf('.') >= 0)
            {
                return new PdfNumber(Double.parseDouble(token.getText()));
            }
            return new PdfNumber(Integer.parseInt(token.getText()));

        case STRING:
            // Removes the first and last characters and keeps the text between them unchanged.
            return new PdfLiteralString(token.getText().substring(1, token.getText().length() - 1));

        case HEX_ARRAY:
            return new HexUtil(token.getText().substring(1, token.getText().length() - 1));

        case WORD:
        case L_BRACE:
        case R_BRACE:
        case L_BRACKET:
        case R_BRACKET:
        case DICT_BEGIN:
        case DICT_END:
            // The two table words become booleans, true when the text starts with 't'.
            if (token.getText().equals(strings[1]) ||
                token.getText().equals(strings[0]))
            {
                return new PdfBoolean(token.getText().charAt(0) == 't');
            }
            // Any other text is looked up in the resolver, and its result is returned as is.
            return procs.get(token.getText());

        default:
            return null;
        }
    }

    /**
     * Two words tested by fromToken, built with the same XOR cycle as in NameTreeNode but with a
     * different five-value key.
     */
    private static final String[] strings;
    static
    {
        {
            String[] ss = new String[2];
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 108 : mask == 1 ? 10 : mask == 2 ? 28 : mask == 3 ? 80 : 103;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[0] = str;
            } // 0
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 108 : mask == 1 ? 10 : mask == 2 ? 28 : mask == 3 ? 80 : 103;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[1] = str;
            } // 1

            strings = ss;
        }
    }
}
