/*
 * Keeps the source, viewer frame, document reader and settings objects in fields keyed by integer
 * type codes, so setObject stores and getObject returns the same object for codes 25, 33, 32 and
 * 30. Code 26 is only passed on to SwingHandlers.register, and any other code makes either method
 * throw IllegalArgumentException with a message from stringTable followed by the code.
 */
package org.jpedal.examples.viewer.objects;

import org.jpedal.examples.viewer.gui.ViewerFrame;
import org.jpedal.examples.viewer.gui.swing.SwingHandler;
import org.jpedal.examples.viewer.gui.swing.SwingHandlers;
import org.jpedal.external.ObjectStore;
import org.jpedal.external.SettingsHandler;
import org.jpedal.external.SourceHandler;
import org.jpedal.io.DocumentReader;

public class ViewerStore implements ObjectStore {
   
   SourceHandler source;
   private ViewerFrame viewer;
   private DocumentReader reader;
   private SettingsHandler settings;

   @Override
   public Object getObject(int type) {

      try {
         switch(type){
            case 25:
               return source;

            case 33:
               return viewer;

            case 32:
               return reader;

            case 30:
               return settings;

            // Code 26 is accepted by setObject but has no case here, so getObject(26) lands in
            // this branch and throws.
            default:
               throw new IllegalArgumentException(stringTable[1] + type);
         }
      }catch (IllegalArgumentException iae){
         throw iae;
      }
   }

   @Override
   public void setObject(Object ob, int type) {

      try {
         switch(type){
            case 25:
               // A value of another type fails this cast with ClassCastException, while null
               // passes the cast and clears the field.
               source = (SourceHandler) ob;
               break;

            case 26:
               // The handler is not kept in a field, so getObject cannot return it.
               SwingHandlers.register((SwingHandler) ob);
               break;

            case 33:
               viewer = (ViewerFrame)ob;
               break;

            case 32:
               //make sure it can be set
               if(ob instanceof DocumentReader){
                  // instanceof is false for null or a value of another type, so such a value
                  // leaves the earlier reader in place; the settings case below behaves the same
                  // way.
                  reader=(DocumentReader) ob;
               }
               break;

            case 30:
               //make sure it can be set
               if(ob instanceof SettingsHandler){
                  settings=(SettingsHandler) ob;
               }
               break;

            default:
               throw new IllegalArgumentException(stringTable[0] + type);
         }
      }catch (IllegalArgumentException iae){
         throw iae;
      }
   }

   private static final String[] stringTable = { decode(""), decode("") };

   /** reverses the XOR applied to the stored messages */
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      // Each char is XORed with one of five keys picked by its index mod 5, so the key pattern
      // repeats every five chars, and applying decode twice returns the input.
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 4;
               break;
            case 1:
               key = 23;
               break;
            case 2:
               key = 35;
               break;
            case 3:
               key = 95;
               break;
            default:
               key = 34;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

}
