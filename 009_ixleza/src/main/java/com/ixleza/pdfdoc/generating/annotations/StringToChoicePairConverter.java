package com.ixleza.pdfdoc.generating.annotations;

import java.util.function.Function;

/**
 * Makes a choice from its text.
 */
class StringToChoicePairConverter implements Function<String, ChoicePair> {
    @Override
    public ChoicePair apply(String text) {
        // Gives a pair without an export name, written as plain text.
        return new ChoicePair(text);
    }
}
