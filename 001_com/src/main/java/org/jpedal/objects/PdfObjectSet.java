package org.jpedal.objects;

/**
 * the objects of a page
 */
public class PdfObjectSet {
}
