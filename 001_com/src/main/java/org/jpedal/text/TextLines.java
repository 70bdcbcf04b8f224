package org.jpedal.text;

/**
 * the lines of text of a page
 */
public interface TextLines {
}
