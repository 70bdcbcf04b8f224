/*
 * Repairs a text box problem by giving the annotation that the problem points to a default text
 * appearance made from a fixed font name at size 10.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

class TextBoxAppearanceRepair extends ReparationMechanism<TextBoxAnnotation, PageRepairContext> {
   final TextBoxAnnotation textBox;
   /**
    * The font name used for every repair; it is decoded once, when the class loads.
    */
   private static final String defaultFontName = decode("");

   // Strings are kept XOR-scrambled with a repeating five-value key.
   private static String decode(String encoded) {
      int[] key = {111, 55, 71, 61, 8};
      char[] chars = encoded.toCharArray();
      int index = 0;
      while (index < chars.length) {
         chars[index] = (char)(chars[index] ^ key[index % 5]);
         index++;
      }
      return new String(chars).intern();
   }

   TextBoxAppearanceRepair(TextBoxAnnotation textBox) {
      this.textBox = textBox;
   }

   @Override
   public void task(Problem<TextBoxAnnotation, PageRepairContext> problem, PageRepairContext context) {
      // The annotation changed is the one returned by problem.getSource(), and any text appearance
      // it already had is replaced by the new one.
      problem.getSource().setDefaultTextAppearance(new PdfTextAppearance(defaultFontName, 10.0D));
   }
}
