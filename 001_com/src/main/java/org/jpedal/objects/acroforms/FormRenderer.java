package org.jpedal.objects.acroforms;

/**
 * draws the form fields of a page
 */
public interface FormRenderer {
}
