/*
 * Holds the fill color for an annotation, checks the product license on construction, and rebuilds
 * a brush from one of two XMP node layouts. fromXmp uses XmpFormatterFactory.isDotImage to pick
 * the layout: one reads a child element holding a packed ARGB integer, the other parses the node's
 * own text into alpha, red, green and blue parts. setColor clears the cached hash so the next
 * hashCode call recomputes it.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Describes a brush used by an annotation to determine the fill.
 *
 */
public class AnnotationBrush implements Serializable {
   /**
    * Create an AnnotationBrush with the given color
    * @param brushColor
    */
   public AnnotationBrush(Color brushColor) {
      ImagingProduct.checkLicense();
      color = brushColor;
   }

   /**
    * Returns the brush color
    */
   @AtalaXmpProp(format="")
   public Color getColor() {
      return color;
   }

   public void setColor(Color color) {
      this.color = color;
      hash = 0;
   }

   @Override
   public AnnotationBrush clone() {
      AnnotationBrush clone = new AnnotationBrush(color);
      clone.setColor(color);
      return clone;
   }

   @Override
   public int hashCode() {
      // Zero marks the cache as empty, so a color whose hash is itself zero is recomputed on every
      // call and still gives the same result.
      if (hash != 0)
         return hash;
      hash = color.hashCode();
      return hash;
   }

   @Override
   public boolean equals(Object obj) {
      AnnotationBrush other = (AnnotationBrush)obj;
      if (other == null)
         return false;
      if (!color.equals(other.color))
         return false;
      return true;
   }

   private static AnnotationBrush fromXml(Node node) {
      NodeList children = node.getChildNodes();
      String color = "";
      // Whitespace-only children are skipped, and if several names match ignoring case, the last
      // one wins.
      for (int i = 0; i < children.getLength(); i++)
         if (!AnnotationReader.isWhiteSpace(children.item(i))) {
            Node child = children.item(i);
            if (strings.equalsIgnoreCase(child.getNodeName()))
               color = AnnotationReader.getTextContentWithNoWhiteSpace(children.item(i));
         }
      // With no matching child the text stays empty and parseInt throws NumberFormatException; a
      // signed value such as -16777216 parses because parseInt accepts a leading minus.
      int argb = Integer.parseInt(color);
      Color c = Color.FromARGB(argb);
      return new AnnotationBrush(c);
   }

   /**
    * This is used to convert from a library specific XMP format into the object
    */
   static Object fromXmp(Node node) {
      // A missing node yields null rather than a brush.
      if (node == null)
         return null;
      if (XmpFormatterFactory.isDotImage(node))
         return fromXml(node);
      else {
         String brushAsXMP = AnnotationReader.getTextContentWithNoWhiteSpace(node);
         brushAsXMP = brushAsXMP.substring(1, brushAsXMP.indexOf(""));
         String[] colorParts = brushAsXMP.split("");
         // The parts are read in alpha, red, green, blue order, and each must parse as an int or
         // NumberFormatException is thrown.
         int A = Integer.parseInt(colorParts[0]);
         int R = Integer.parseInt(colorParts[1]);
         int G = Integer.parseInt(colorParts[2]);
         int B = Integer.parseInt(colorParts[3]);
         return new AnnotationBrush(new Color(A, R, G, B));
      }
   }

   // Strings are stored XOR-obfuscated; this reverses that.
   private static String decode(String s) {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         // The key depends on the index modulo five, so indexes 0, 5 and 10 share one key; because
         // XOR undoes itself, running the loop again restores the input.
         switch (i % 5) {
            case 0:
               key = 62;
               break;
            case 1:
               key = 112;
               break;
            case 2:
               key = 48;
               break;
            case 3:
               key = 53;
               break;
            default:
               key = 30;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   private Color color;
   private int hash;
   private static final long serialVersionUID = 1L;
   private static final String strings = decode("");

}
