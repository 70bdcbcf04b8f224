/*
 * Represents one lexical token of PDF syntax, built from its text and its starting offset. The
 * constructor first classifies the text into a `TokenType` by its leading characters. It then,
 * only for names, replaces `#xx` hex escapes with the byte they encode. The stored text is
 * therefore already unescaped, and `toString` returns it unchanged.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class PdfToken
{
    private String text;
    long offset;
    TokenType tokenType;

    public PdfToken(long offset, String text)
    {
        this.offset = offset;
        // Classification must come first because `unescapeName` acts only on `NAME` tokens.
        tokenType = classifyToken(text);
        this.text = unescapeName(tokenType, text);
    }    

    /**
     * Example: `/A#20B` becomes `/A B`. In `/A#2` the `#` is at index 2 with length 4, so `2 >= 2`
     * keeps it literally and the `2` follows as a plain char.
     */
    private static String unescapeName(TokenType type, String text)
    {
        if (type != TokenType.NAME)
            return text;

        StringBuilder newName = new StringBuilder();
        for (int i = 0; i < text.length(); ++i)
        {
            char curChar = text.charAt(i);

            // No escape, so just append it.
            if (curChar != '#')
            {
                newName.append(curChar);
                continue;
            }

            // Escape, but not enough characters remain, so just emit the character literally.
            if (i >= text.length() - 2)
            {
                newName.append('#');
                continue;
            }

            // Invalid hex sequence, so just emit the character literally.
            Byte ch = HexUtil.hexToByte(text.charAt(i + 1), text.charAt(i + 2));
            // A null from `HexUtil.hexToByte` means the pair is not hex; the `#` is kept and the
            // two chars are then copied normally.
            if (ch == null)
            {
                newName.append('#');
                continue;                
            }

            // Skip the two hex digits just decoded.
            i += 2;
            // Masking stops sign extension: `#E9` yields byte -23, appended as char 233.
            newName.append((char)(ch & 0xFF));
        }

        return newName.toString();
    }

    private static TokenType classifyToken(String text)
    {
        // The text must be non-empty, since `charAt(0)` throws on an empty string.
        char firstChar = text.charAt(0);
        
        if (firstChar == '%')
            return TokenType.COMMENT;

        if (firstChar == '(')
            return TokenType.STRING;

        if (firstChar == '<')
        {   
            if (text.equals(PdfToken.hexArrayText))
                return TokenType.HEX_ARRAY;
                 
            // `<<` (length 2) is `DICT_BEGIN` and `<` is `L_ANGLE`. A token such as `<4142>` has a
            // non-`<` third char and reaches the final `HEX_ARRAY` return.
            if (text.length() == 2 || (text.length() > 2 && text.charAt(2) == '<'))
                return TokenType.DICT_BEGIN;

            if (text.length() == 1)
                return TokenType.L_ANGLE;
          
            return TokenType.HEX_ARRAY;
        }
        
        if (firstChar == '/')
            return TokenType.NAME;

        if (firstChar == '[')
            return TokenType.L_BRACKET;

        if (firstChar == ']')
            return TokenType.R_BRACKET;

        if (firstChar == '{')
            return TokenType.L_BRACE;

        if (firstChar == '}')
            return TokenType.R_BRACE;

        if (firstChar == '>' && text.length() == 1)
            return TokenType.R_ANGLE;

        // Any other token starting with `>` falls through and ends up as `WORD`.
        if (firstChar == '>' && (text.length() == 2 && text.charAt(1) == '>'))
            return TokenType.DICT_END;


        // Examples: `12`, `.5`, `-3` and `+.5` are numbers. `.` alone, `..` and `-.x` are words,
        // and `..5` is rejected by the `firstChar != '.'` test.
        if (Character.isDigit(firstChar) ||
            ((firstChar == '.' || firstChar == '+' || firstChar == '-') &&
             ((text.length() > 1 && Character.isDigit(text.charAt(1))) ||
              (text.length() > 2 && firstChar != '.' && text.charAt(1) == '.' && Character.isDigit(text.charAt(2))))))
        {
            return TokenType.NUMBER;
        }

        return TokenType.WORD;
    }

    public final String getText()
    {
        return text;
    }

    // Starting offset of the token.
    public final long getOffset()
    {
        return offset;
    }

    public final TokenType getTokenType()
    {
        return tokenType;
    }

    @Override
    public String toString()
    {
        return text;
    }

    static
    {
        // The text is stored XOR-encoded with a key that repeats every five characters.
        char[] temp = "".toCharArray();
        for (int i = 0; i < temp.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 22;
                    break;
            }
            temp[i] = (char)(temp[i] ^ key);
        }
        hexArrayText = new String(temp).intern();
    }
    private static final String hexArrayText;
}
