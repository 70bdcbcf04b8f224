/*
 * Holds a typeface name, point size, four style flags and a character set for annotation text, and
 * checks the product license in each constructor. fromXml reads a node's child elements by name
 * into strings. It then builds a font from family and size and applies the flags and character set
 * through the setters. Every setter clears the cached hash, so hashCode recomputes from the same
 * seven fields that equals compares.
 */
package com.ixleza.annotate;

import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;
import java.util.Objects;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Describes a font that an annotation may use when rendering text
 *
 */
public class AnnotationFont implements Serializable {
   /**
    * Create a font with the default type face and a size of 12
    */
   public AnnotationFont() {
      // Uses the default typeface from the decoded table and size 12; the style flags and
      // character set keep their false and zero defaults.
      name = strings[1];
      size = 12.0f;
      ImagingProduct.checkLicense();
   }
   /**
    * Create a font given type face name and point size
    * @param typefaceName
    * @param pointSize
    */
   public AnnotationFont(String typefaceName, float pointSize) {
      name = strings[0];
      size = 12.0f;
      ImagingProduct.checkLicense();
      name = typefaceName;
      size = pointSize;
   }

   /**
    * Create a font given type face name, point size, and font style values
    * @param typefaceName
    * @param pointSize
    * @param bold
    * @param italic
    * @param underline
    * @param strikeout
    */
   public AnnotationFont(String typefaceName, float pointSize,
                         boolean bold, boolean italic, boolean underline,
                         boolean strikeout) {
      name = strings[9];
      size = 12.0f;
      ImagingProduct.checkLicense();
      name = typefaceName;
      size = pointSize;
      this.bold = bold;
      this.italic = italic;
      this.underline = underline;
      this.strikeout = strikeout;
   }
   
   @AtalaXmpProp
   public int getCharSet() {
      return charSet;
   }

   public void setCharSet(int charSet) {
      this.charSet = charSet;
      hash = 0;
   }


   @AtalaXmpProp
   public boolean getBold() {
      return bold;
   }

   public void setBold(boolean bold) {
      this.bold = bold;
      hash = 0;
   }

   @AtalaXmpProp
   public boolean getItalic() {
      return italic;
   }

   public void setItalic(boolean italic) {
      this.italic = italic;
      hash = 0;
   }

   @AtalaXmpProp
   public boolean getUnderline() {
      return underline;
   }

   public void setUnderline(boolean underline) {
      this.underline = underline;
      hash = 0;
   }

   @AtalaXmpProp
   public boolean getStrikeout() {
      return strikeout;
   }

   public void setStrikeout(boolean strikeout) {
      this.strikeout = strikeout;
      hash = 0;
   }

   /**
    * Returns the size of the font
    */
   @AtalaXmpProp
   public float getSize() {
      return size;
   }

   /**
    * Sets the size of the font
    */
   public void setSize(float size) {
      this.size = size;
      hash = 0;
   }

   /**
    * Returns the name of the typeface
    */
   @AtalaXmpProp
   public String getName() {
      return name;
   }

   /**
    * Sets the name of the typeface
    */
   public void setName(String name) {
      this.name = name;
      hash = 0;
   }

   @Override
   public AnnotationFont clone() {
      // The constructor carries name, size and the four flags; the character set has no
      // constructor parameter, so the setter copies it.
      AnnotationFont clone = new AnnotationFont(name, size, bold, italic, underline, strikeout);
      clone.setCharSet(charSet);
      return clone;
   }

   @Override
   public int hashCode() {
      // Zero means the hash is not yet computed, and any setter resets it to zero.
      if (hash != 0)
         return hash;
      hash = Objects.hash(charSet, bold, italic, underline, strikeout, size, name);
      return hash;
   }

   @Override
   public boolean equals(Object obj) {
      AnnotationFont other = (AnnotationFont)obj;
      if (other == null)
         return false;
      if (charSet != other.getCharSet())
         return false;
      if (bold != other.getBold())
         return false;
      if (italic != other.getItalic())
         return false;
      if (underline != other.getUnderline())
         return false;
      if (strikeout != other.getStrikeout())
         return false;
      // Sizes compare with exact float equality, so 12.0f and 12.000001f count as different fonts.
      if (size != other.getSize())
         return false;
      // The name on this font is dereferenced, so equals needs it to be non-null.
      if (!name.equals(other.getName()))
         return false;
      return true;
   }
   
   static AnnotationFont fromXml(Node node) {
      NodeList children = node.getChildNodes();
      String family = "";
      float size = 0.0f;
      String charset = "";
      String bold = "";
      String underline = "";
      String strikeout = "";
      String italic = "";
      // Whitespace children are skipped, unrecognised names are ignored, and a repeated name keeps
      // its last value; an absent size stays 0.0f, and non-numeric size text makes parseFloat
      // throw NumberFormatException.
      for (int i = 0; i < children.getLength(); i++) {
         if (AnnotationReader.isWhiteSpace(children.item(i)))
            continue;
         String nodeName = children.item(i).getNodeName();
         String value = AnnotationReader.getTextContentWithNoWhiteSpace(children.item(i));
         if (nodeName.equals(strings[5]))
            family = value;
         else if (nodeName.equals(strings[4]))
            size = Float.parseFloat(value);
         else if (nodeName.equals(strings[6]))
            charset = value;
         else if (nodeName.equals(strings[7]))
            bold = value;
         else if (nodeName.equals(strings[3]))
            italic = value;
         else if (nodeName.equals(strings[8]))
            underline = value;
         else if (nodeName.equals(strings[2]))
            strikeout = value;
      }
      // The flags are applied after construction; Boolean.parseBoolean gives true only for text
      // equal to true ignoring case, so an absent value or one such as yes becomes false.
      AnnotationFont font = new AnnotationFont(family,size);
      font.setBold(Boolean.parseBoolean(bold));
      font.setUnderline(Boolean.parseBoolean(underline));
      font.setStrikeout(Boolean.parseBoolean(strikeout));
      font.setItalic(Boolean.parseBoolean(italic));
      // Unlike the flags, a missing or non-integer character set makes parseInt throw
      // NumberFormatException.
      font.setCharSet(Integer.parseInt(charset));
      return font;
   }

   // Strings are stored XOR-obfuscated; this reverses that.
   private static String decode(String s) {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         // Each character's key is chosen by its index modulo five, and applying the same keys
         // again restores the input.
         switch (i % 5) {
            case 0:
               key = 97;
               break;
            case 1:
               key = 68;
               break;
            case 2:
               key = 46;
               break;
            case 3:
               key = 126;
               break;
            default:
               key = 84;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   private String name;
   private float size;
   private boolean bold;
   private boolean italic;
   private boolean underline;
   private boolean strikeout;
   private int charSet;
   private int hash;
   private static final long serialVersionUID = 1L;
   /**
    * Holds the tag names and default typefaces, each decoded once at class load; fromXml matches
    * child names against indexes 2 to 8, and the constructors read indexes 0, 1 and 9.
    */
   private static final String[] strings = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
   };
}
