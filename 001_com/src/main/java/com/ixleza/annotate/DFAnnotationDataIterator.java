/*
 * Wraps a starting AnnotationData so it can be walked in a for-each loop. Each iterator() call
 * builds a new DFAnnotationDataEnumerator from this wrapper, and package code can read the start
 * object back through the static getData.
 */
package com.ixleza.annotate;

import java.util.Iterator;

/**
 * Provides a mechanism to iterate over annotations, starting from the
 * AnnotationData (or LayerData) object given at construction.
 *
 */
public class DFAnnotationDataIterator implements Iterable<AnnotationData> {

   /**
    * Create a DFAnnotationDataIterator given the AnnotationData object to start from
    * @param data
    */
   public DFAnnotationDataIterator(AnnotationData data) {
      super();
      // A null start is refused with IllegalArgumentException before any field is set.
      if (data == null)
         throw new IllegalArgumentException(strings);
      // The LayerData cast is tried first; when TypeCaster.as returns an object, it is stored and
      // the constructor returns without the second check.
      LayerData layerData = (LayerData)com.ixleza.internals.reflection.TypeCaster.as(data, LayerData.class);
      try {
         if (layerData != null) {
            this.data = layerData;
            return;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }
      AnnotationData annotationData = (AnnotationData)com.ixleza.internals.reflection.TypeCaster.as(data, AnnotationData.class);
      try {
         if (annotationData != null) {
            this.data = annotationData;
            return;
         }
         return;
      } catch (IllegalArgumentException e) {
         throw e;
      }
   }

   @Override
   public Iterator<AnnotationData> iterator() {
      return new DFAnnotationDataEnumerator(this);
   }

   /**
    * Gives package code the start object held in the private field.
    */
   static AnnotationData getData(DFAnnotationDataIterator iterator) {
      return iterator.data;
   }

   // Strings are stored XOR-obfuscated; this reverses that.
   private static String decode(String s) {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 116;
               break;
            case 1:
               key = 6;
               break;
            case 2:
               key = 41;
               break;
            case 3:
               key = 15;
               break;
            default:
               key = 25;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   private AnnotationData data;
   /**
    * Decoded once at class load and used as the exception message for a null start.
    */
   private static final String strings = decode("");

}
