/*
 * Holds a line color and width for an annotation and rebuilds a pen from an XML node. fromXml
 * first collects the width and color child texts. isDotImage then decides whether the color is a
 * packed ARGB integer, handled by fromXmlValues, or text split into alpha, red, green and blue
 * parts. hashCode caches its result until setColor or setWidth clears it.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;
import java.util.Objects;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Describes a pen used by an annotation to determine the line color
 * and width.
 *
 */
public class AnnotationPen implements Serializable {
   /**
    * Create an AnnotationPen with the given color and width
    * @param penColor
    * @param penWidth
    */
   public AnnotationPen(Color penColor, float penWidth) {
      ImagingProduct.checkLicense();
      color = penColor;
      width = penWidth;
   }
   /**
    * Create an AnnotationPen with the given color
    * @param penColor
    */
   public AnnotationPen(Color penColor) {
      // With this form the width stays at its 0.0f default.
      ImagingProduct.checkLicense();
      color = penColor;
   }

   /**
    * Return the line color
    */
   @AtalaXmpProp(format="")
   public Color getColor() {
      return color;
   }

   /**
    * Sets the line color
    */
   public void setColor(Color color) {
      this.color = color;
      hash = 0;
   }

   /**
    * Gets the width of the line
    */
   @AtalaXmpProp
   public float getWidth() {
      return width;
   }

   /**
    * Sets the width of the line
    */
   public void setWidth(float width) {
      this.width = width;
      hash = 0;
   }

   @Override
   public AnnotationPen clone() {
      // The clone shares the same Color reference and gets its width through the setter.
      AnnotationPen clone = new AnnotationPen(color);
      clone.setWidth(width);
      return clone;
   }

   @Override
   public int hashCode() {
      // Zero means the hash is not computed; it is then rebuilt from color and width.
      if (hash != 0)
         return hash;
      hash = Objects.hash(color, width);
      return hash;
   }

   @Override
   public boolean equals(Object obj) {
      AnnotationPen other = (AnnotationPen)obj;
      if (other == null)
         return false;
      if (!color.equals(other.color))
         return false;
      // Widths compare with exact float equality.
      if (width != other.width)
         return false;
      return true;
   }

   /**
    * This is used to convert from a library specific XMP format into the object
    */
   static Object fromXml(Node node) {
      NodeList children = node.getChildNodes();
      String width = "";
      String color = "";
      // Whitespace children are skipped, other tags are ignored, and a repeated tag keeps its last
      // value.
      for (int i = 0; i < children.getLength(); i++) {
         if (AnnotationReader.isWhiteSpace(children.item(i)))
            continue;
         String tag = children.item(i).getNodeName();
         String value = AnnotationReader.getTextContentWithNoWhiteSpace(children.item(i));
         if (tag.equals(strings[1]))
            width = value;
         else if (tag.equals(strings[0]))
            color = value;
      }
      // Both branches need both texts, and an absent width makes Float.parseFloat throw
      // NumberFormatException.
      if (XmpFormatterFactory.isDotImage(node))
         return fromXmlValues(node, width, color);
      else {
         Color c = null;
         float w = 0.0f;
         String colorAsText = color.substring(1, color.indexOf(""));
         String[] colorParts = colorAsText.split("");
         // The parts are read as alpha, red, green, blue, and any part that is not an int makes
         // parseInt throw.
         int A = Integer.parseInt(colorParts[0]);
         int R = Integer.parseInt(colorParts[1]);
         int G = Integer.parseInt(colorParts[2]);
         int B = Integer.parseInt(colorParts[3]);
         c = new Color(A, R, G, B);
         w = Float.parseFloat(width);
         return new AnnotationPen(c, w);
      }
   }

   private static Object fromXmlValues(Node n, String width, String color) {
      Color c = null;
      float w = 0.0f;
      // The width parses as a float, and the color as a signed decimal ARGB integer handed to
      // Color.FromARGB.
      w = Float.parseFloat(width);
      int argb = Integer.parseInt(color);
      c = Color.FromARGB(argb);
      return new AnnotationPen(c, w);
   }

   // Strings are stored XOR-obfuscated; this reverses that.
   private static String decode(String s) {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         // Each character's key repeats every five indexes, so XORing twice with the same keys
         // gives back the input.
         switch (i % 5) {
            case 0:
               key = 44;
               break;
            case 1:
               key = 120;
               break;
            case 2:
               key = 64;
               break;
            case 3:
               key = 81;
               break;
            default:
               key = 47;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   private Color color;
   private float width;
   private int hash;
   private static final long serialVersionUID = 1L;
   private static final String[] strings = {
      decode(""),
      decode("")
   };

}
