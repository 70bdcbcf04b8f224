/*
 * Resolves operator names for a PDF content parser during repair, answering a few names with its
 * own procedures and passing every other name to a fallback resolver. The stream-begin handler
 * reads the dictionary's length and checks for the end keyword at start + length, searching for
 * the real end when that check fails. Once a stream ends, an invalid range starts; later
 * dictionary ends extend it, and an object end records it if it is non-empty. A per-parser depth
 * counter, armed by setTermination, makes the parser terminal when the first dictionary opened
 * afterwards closes.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.MarkType;
import com.ixleza.pdfdoc.midlevel.ObjectResolver;
import com.ixleza.pdfdoc.midlevel.PdfCharacters;
import com.ixleza.pdfdoc.midlevel.PdfContentParser;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfMark;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfObjectDef;
import com.ixleza.pdfdoc.midlevel.PdfObjectType;
import com.ixleza.pdfdoc.midlevel.PdfProcsFactory;
import com.ixleza.pdfdoc.midlevel.PdfToken;
import com.ixleza.pdfdoc.midlevel.ProcedureObject;
import com.ixleza.pdfdoc.midlevel.TokenType;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class RepairHandler implements ObjectResolver {
   /**
    * Procedures registered by this handler; get checks these first, so they take precedence over
    * the fallback for the same name.
    */
   private HashMap<String, PdfObject> resources;      
   private ObjectResolver fallback;
   /**
    * Per-parser nesting counter: absent means not tracked, 1 means armed, above 1 means inside
    * dictionaries, and 0 means termination has already fired.
    */
   private HashMap<PdfContentParser, Integer> terminationDepths;
   
   /**
    * Set by streamEnd and cleared by objectEnd; while true, dictEnd only extends currentRange and
    * does not build a dictionary.
    */
   private boolean inStream;
   private ArrayList<InvalidRange> invalidRanges;
   /**
    * Range being extended between streamEnd and objectEnd; it is null before the first stream end
    * and after a non-empty range is recorded.
    */
   private InvalidRange currentRange;
   
   public RepairHandler() {
      resources = new HashMap<String, PdfObject>();
      invalidRanges = new ArrayList<InvalidRange>();
      fallback = PdfProcsFactory.getProcs();
      terminationDepths = new HashMap<PdfContentParser, Integer>();
      // Registration must come after resources exists, because it fills that map.
      registerResolvers();
   }
   
   @Override
   public PdfObject get(String name) {
      PdfObject ret = resources.get(name);
      if (ret != null)
         return ret;
      return fallback.get(name);
   }

   
   /**
    * Returns the live list, not a copy, so ranges added by later parsing show up in it.
    */
   public final Collection<InvalidRange> getInvalidRanges() {
      return invalidRanges;
   }

   
   
   /**
    * Arms termination for this parser; the next dictionary to open and then close makes it
    * terminal.
    */
   public void setTermination(PdfContentParser parser) {
      terminationDepths.put(parser, 1);
   }

   
   /**
    * Each entry maps an operator name from the string table to a delegate that calls one of this
    * handler's methods by name with the parser as its argument.
    */
   private void registerResolvers() {
      resources.put(strings[11], new ProcedureObject(new com.ixleza.pdfdoc.internals.MethodDelegate(this, strings[8], PdfContentParser.class), false));
      resources.put(strings[5], new ProcedureObject(new com.ixleza.pdfdoc.internals.MethodDelegate(this, strings[6], PdfContentParser.class), false));
      resources.put(strings[13], new ProcedureObject(new com.ixleza.pdfdoc.internals.MethodDelegate(this, strings[10], PdfContentParser.class), false));
      resources.put(strings[9], new ProcedureObject(new com.ixleza.pdfdoc.internals.MethodDelegate(this, strings[7], PdfContentParser.class), false));
      resources.put(strings[12], new ProcedureObject(new com.ixleza.pdfdoc.internals.MethodDelegate(this, strings[4], PdfContentParser.class), true));
   }   
   
   /**
    * The mark pushed here is what dictEnd later pops through to collect the key/value items.
    */
   public final void dictBegin(PdfContentParser parser) {
      parser.push(new PdfMark(MarkType.DICTIONARY));
      if (terminationDepths.containsKey(parser)) {
         // track dictionary nesting while a termination depth is active
         if (terminationDepths.get(parser) > 0)
            terminationDepths.put(parser, terminationDepths.get(parser) + 1);
      }
   }
   
   /**
    * Example of the depth counter: armed at 1, dictBegin raises it to 2, and this dictEnd lowers
    * it to 1, which fires termination; with a nested dictionary it goes 2, 3, 2 and then 1, so
    * only the outer close ends parsing.
    */
   public final void dictEnd(PdfContentParser parser) {
      if (inStream) {
         try {
            // after a stream has ended, extend the current invalid range
            // to the current stream position instead of building a dictionary
            currentRange.extendTo(parser.getScanner().getStream().getStreamPosition());
            return;
         } catch (IOException e) {
            PdfErrors.exception(e);
            return;
         }
      }
      PdfDictionary newDict = new PdfDictionary();
      PdfObject[] items = parser.popThroughMark(MarkType.DICTIONARY);
      // Keys and values alternate, so an odd item count means a key has no value.
      if ((items.length & 1) != 0)
         throw new PdfException(strings[16]);
      for (int i = 0; i < items.length; i += 2) {
         PdfObject name = items[i];
         PdfObject value = items[i+1];
         if (name.getType() != PdfObjectType.NAME)
            throw new PdfException(strings[15]);
         newDict.put((PdfName)name, value);
      }
      
      parser.push(newDict);
      
      if (terminationDepths.containsKey(parser)) {
         // once the nesting returns to the starting depth, the parser is terminal
         if (terminationDepths.get(parser) > 0) {
            terminationDepths.put(parser, terminationDepths.get(parser) - 1);
            if (terminationDepths.get(parser) == 1) {
               // Setting 0 rather than leaving 1 stops later dictionaries from firing termination
               // again.
               terminationDepths.put(parser, 0);
               parser.setIsTerminal();
            }
         }
      }
   }
   
   /**
    * Expects the stream's dictionary on top of the parser stack and the scanner just past the
    * stream keyword.
    */
   public final void streamBegin(PdfContentParser parser) {
      try {
         // the stream dictionary should be the top item on the stack
         PdfObject obj = parser.index(0);
         if (obj.getType() != PdfObjectType.DICTIONARY) {
            throw new PdfException(strings[1] + obj.getClass().getName());
         }

         PdfDictionary dict = (PdfDictionary)obj;
         
         PdfCharacters scanner = parser.getScanner();
         
         // move back the start so that we can do scanThroughNextNewline
         scanner.seekRelative(-1);
         
         // scan through the next newline; the stream data starts there
         long start = scanner.scanThroughNextNewline();
         
         // next, move to start + length and check the token found there
         long length = readStreamLength(parser, dict);

         // For example, a start of 1000 and a length of 50 make the code look for the end keyword
         // at 1050; a length of 0 skips that check and searches instead.
         boolean findEndStream = (length <= 0);
         
         dict.setIsStream(true);
         dict.setStreamStart(start);
         
         if (length > 0) {
            long endStream = start + length;
            scanner.seekTo(endStream);
            PdfToken token = scanner.getToken();
            // Seeks back because getToken advanced the scanner past the token it read.
            scanner.seekTo(endStream);
            if (token.getTokenType() != TokenType.WORD || !token.getText().equals(strings[0])) {
               findEndStream = true;
            }
         }
         
         // if we have an invalid stream length, we have to find
         // the stream end
         if (findEndStream) {
            scanner.seekTo(start);
            AtomicReference<Boolean> foundMatch = new AtomicReference<Boolean>();
            foundMatch.set(false);
            // The search sets foundMatch when it locates the end keyword; the length it returns
            // replaces the one taken from the dictionary.
            length = PdfProcsFactory.findStreamLength(scanner, start, length, foundMatch);
            if (!foundMatch.get()) {
               // we terminated without finding the end stream, so this is a terminal
               parser.setIsTerminal();
               // start an invalid range here
               streamEnd(parser);
            }
            setStreamLength(dict, length);
         }
      } catch (IOException e) {
         PdfErrors.exception(strings[2], e);
      }
   }
   /**
    * Records where the stream ended; bytes from here to the next object end are treated as a
    * candidate invalid range.
    */
   public final void streamEnd(PdfContentParser parser) {
      try {
         // start an "invalid range" at the current stream position
         inStream = true;
         currentRange = new InvalidRange(parser.getScanner().getStream().getStreamPosition());
      } catch (IOException e) {
         PdfErrors.exception(e);
      }
   }
   
   /**
    * Leaves stream mode before popping, so any later dictionary end builds a dictionary normally
    * again.
    */
   public final void objectEnd(PdfContentParser parser) {
      inStream = false;
      if (currentRange != null) {
         // A zero-length range is not recorded and stays as currentRange until the next streamEnd
         // replaces it.
         if (currentRange.getLength() > 0) {
            invalidRanges.add(currentRange);
            currentRange = null;
         }
      }
      // The stack must hold the object definition directly below its contents; the definition is
      // pushed back with the contents attached.
      PdfObject contents = parser.pop();
      PdfObject objDef = parser.pop();
      if (!(objDef.getType() == PdfObjectType.OBJECT_DEF))
         throw new PdfException(strings[3] + objDef);
      ((PdfObjectDef)objDef).setObject(contents);
      parser.push(objDef);
   }
   
   private long readStreamLength(PdfContentParser parser, PdfDictionary dict) {
      PdfObject lengthObj = dict.get(strings[14]);
      if (lengthObj == null)
         return 0;
      if (lengthObj.getType() == PdfObjectType.NUMBER) {
         return ((PdfNumber)lengthObj).getIValue();
      }
      
      // indirect lengths are not resolved
      if (lengthObj.getType() == PdfObjectType.OBJECT_DEF) {
         return 0;
      }
      return 0;
   }
   
   private void setStreamLength(PdfDictionary dict, long length) {
      // The value is cast to int, so lengths above the int range wrap around.
      dict.put(strings[17], new PdfNumber((int)length));
   }
   
   /**
    * Message texts, dictionary keys and operator and method names used above, filled once by the
    * static initializer.
    */
   static final private String[] strings;
   
   static {
      // Each pass XORs every character of accum with one of five fixed values chosen by its
      // position modulo five, interns the result and stores it in the next slot. Pass -1 takes the
      // default branch and fills slot 0; passes 0 through 16 then fill slots 1 through 17, and the
      // last one publishes the array.
      int pass=-1;
      int index=0;
      String[] temp=new String[18];
      String accum="";
        
     interncheck:for (;;) {
        int wordstart=0;
        char[] chars = accum.toCharArray ();
        boolean done=false;
        while (!done && wordstart < chars.length) {
           char c = chars[wordstart];
           switch (wordstart%5) {
                 case 0 : c ^= 62; break;
                 case 1 : c ^= 26; break;
                 case 2 : c ^= 30; break;
                 case 3 : c ^= 118; break;
                 case 4 : c ^= 34; break;
           }
           chars[wordstart++]=c;
           done = chars.length <= wordstart;
        }
        
        accum=(new String (chars)).intern();
        switch(pass) {
         case 0: temp[index]=accum; accum=""; index=2; pass=1; continue;
         case 1: temp[index]=accum; accum=""; index=3; pass=2; continue;
         case 2: temp[index]=accum; accum=""; index=4; pass=3; continue;
         case 3: temp[index]=accum; accum=""; index=5; pass=4; continue;
         case 4: temp[index]=accum; accum=""; index=6; pass=5; continue;
         case 5: temp[index]=accum; accum=""; index=7; pass=6; continue;
         case 6: temp[index]=accum; accum=""; index=8; pass=7; continue;
         case 7: temp[index]=accum; accum=""; index=9; pass=8; continue;
         case 8: temp[index]=accum; accum=""; index=10; pass=9; continue;
         case 9: temp[index]=accum; accum=""; index=11; pass=10; continue;
         case 10: temp[index]=accum; accum=""; index=12; pass=11; continue;
         case 11: temp[index]=accum; accum=""; index=13; pass=12; continue;
         case 12: temp[index]=accum; accum=""; index=14; pass=13; continue;
         case 13: temp[index]=accum; accum=""; index=15; pass=14; continue;
         case 14: temp[index]=accum; accum=""; index=16; pass=15; continue;
         case 15: temp[index]=accum; accum=""; index=17; pass=16; continue;
         case 16: temp[index]=accum; strings=temp; break interncheck;
           default: temp[index]=accum; accum=""; index=1; pass=0; continue;
        }
     }
   }
}
