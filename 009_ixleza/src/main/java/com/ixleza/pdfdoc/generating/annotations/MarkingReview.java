/*
 * Defines a review process with two states, unmarked at index 0 and marked at index 1, whose names
 * come from a static array that is filled at class load and passed to the base class.
 */
package com.ixleza.pdfdoc.generating.annotations;

public class MarkingReview extends ReviewProcess {
   private static String[] stateNames;
   private static final String processName = decode("");

   // Strings are kept XOR-scrambled with a repeating five-value key.
   private static String decode(String encoded) {
      int[] key = {104, 56, 56, 71, 123};
      char[] chars = encoded.toCharArray();
      int index = 0;
      while (index < chars.length) {
         chars[index] = (char)(chars[index] ^ key[index % 5]);
         index++;
      }
      return new String(chars).intern();
   }

   public MarkingReview() {
      super(stateNames);
   }

   @Override
   public String getProcessName() {
      return processName;
   }

   public static int getUnmarkedStateIndex() {
      return 0;
   }

   public static int getMarkedStateIndex() {
      return 1;
   }

   static {
      // Static initialisation finishes before any constructor runs, so stateNames is already
      // filled when super(stateNames) reads it; the order must match the two index getters.
      stateNames = new String[]{decode(""), decode("")};
   }
}
