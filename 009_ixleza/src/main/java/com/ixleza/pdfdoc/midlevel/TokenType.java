package com.ixleza.pdfdoc.midlevel;

/**
 * The kinds of token the lexer gives.
 */
public enum TokenType {
    /**
     * L_ANGLE and R_ANGLE are single angle brackets; DICT_BEGIN and DICT_END are the doubled ones.
     */
    COMMENT, STRING, HEX_ARRAY, DICT_BEGIN, DICT_END, L_ANGLE, R_ANGLE, NAME, L_BRACKET, R_BRACKET, L_BRACE,
    R_BRACE, NUMBER, WORD
}
