/*
 * Reads the cross-reference structure of a PDF from an image input stream. It estimates the header
 * version, finds the first section offset, then walks backwards through each trailer's Prev
 * offset, collecting one table and one trailer per section. Classic xref tables are always
 * accepted; object-based sections are accepted at version 1.5 or above, or when legacy formats are
 * allowed. The tables are linked into one chain headed by the first one read. Later object lookups
 * go through a PdfContentParser that reads from the same stream, so parsePdfFile must run before
 * any parse method.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfFileParser {
    /**
     * The trailer read first, at the offset reached by goToXref; null until parsePdfFile succeeds.
     */
    public final PdfTrailer getTrailer() {
        return trailer;
    }

    /**
     * Trailers in the order they were reached along the Prev chain, so index 0 is the same object
     * getTrailer returns.
     */
    public final List<PdfTrailer> getAllTrailers() {
        return allTrailers;
    }

    public XrefTable getXrefTable() { return xrefTable; }

    public ImageInputStream getStream() { return input; }
    
    /**
     * Shared with lexer and objectLoader, so every seek here also moves the position they read
     * from.
     */
    private ImageInputStream input;
    private PdfCharacters lexer;
    private PdfContentParser objectLoader;
    private PdfDocument document;
    /**
     * Stays 1.0 until parsePdfFile stores the lexer's estimate.
     */
    private double version = 1.0;    
    /**
     * When true, object-based sections are read even if the version is below 1.5.
     */
    private boolean allowLegacy; 

    public double getVersion() {
        return version;
    }   

    public PdfFileParser(PdfDocument doc, ImageInputStream input, boolean allowLegacyFormats) {
        document = doc;
        this.input = input;        
        this.lexer = new PdfCharacters(input);
        allowLegacy = allowLegacyFormats;
    }

    public void parsePdfFile() {
        try {
            // A negative estimate means no usable header was found, and parsing stops.
            double approxVersion = lexer.approximateVersion();
            if (approxVersion < 0.0) {
                throw new PdfParseException(sT[8]);
            }
            this.version = approxVersion;
            // The stream position left by goToXref becomes the first offset given to readTrailers.
            if(!lexer.goToXref()) {
                throw new PdfParseException(sT[6]);
            }      
            // Created only here, so the parse methods need parsePdfFile to have run first.
            objectLoader = new PdfContentParser(document, input);
            
            List<PdfTrailer> trailers = new ArrayList<>();
            List<XrefTable> xrefs = new ArrayList<>();
            
            readTrailers(input.getStreamPosition(), trailers, xrefs);
            
            if(xrefs == null || xrefs.size() == 0)
            {
                throw new PdfParseException(sT[7]);
            }
            
            // The head of the chain is the table that parse(int, int) looks entries up in.
            xrefTable = chainXrefTables(xrefs);
            allTrailers = trailers;
            trailer = trailers.get(0);
            
        }
        catch(IOException e)
        {
            // I/O failures are rethrown unchecked, with the original message appended.
            throw new PdfParseException(sT[9] + e.getMessage());
        }
    }

    private XrefTable chainXrefTables(List<XrefTable> xrefs) {
        // Links each table to the one read after it: for tables A, B, C this sets A's next to B
        // and B's next to C, leaving C's next as it was.
        for(int i = 0; i < xrefs.size() - 1; i++)
        {
            xrefs.get(i).setNext(xrefs.get(i+1));
        }
        
        return xrefs.get(0);
    }

    public PdfObject parse(int objID, int generation) {
        // Returns null when no entry matches the id and generation, rather than throwing.
        final ObjectEntry entry = getXrefTable().get(objID, generation);
        if(entry == null)
        {
            return null;
        }
        return parse(entry);
    }
    
    public PdfObject parse(ObjectEntry objEntry) {
        try {
            // The result is taken from the entry after load runs, not from anything load returns.
            objectLoader.load(objEntry.getID(), objEntry.getGeneration(), true);
            return objEntry.getObj();
        }
        catch(IOException e)
        {
            throw new PdfException(sT[1] + objEntry.getID() + sT[0] + e.getMessage());
        }
    }

    /**
     * Unlike the parse methods, this lets IOException propagate unchanged.
     */
    public PdfObject parseFromSpecific(ObjectEntry entry) throws IOException {
        return objectLoader.loadFromSpecific(entry, true);
    }

    private void readTrailers(long trailerPos, List<PdfTrailer> trailers, List<XrefTable> xrefTables) throws IOException {
        
        PdfTrailer trailer = null;
        XrefTable xref = null;
        boolean isFirst = true;
        // Stops Prev offsets that loop back: an offset seen a second time ends the walk.
        Set<Long> visitedPositions = new HashSet<>();
        
        // A Prev offset of zero or less ends the chain.
        while(trailerPos > 0)
        {
            if (!visitedPositions.add(trailerPos))
            {
                break;
            }
            lexer.seekTo(trailerPos);

            PdfToken token = lexer.getToken();
            if (token == null)
            {
                throw new PdfParseException(sT[25]);
            }
            
            // Neither the sT[24] keyword nor an object number starts here, so the offset is
            // treated as unreliable. Reading restarts at the next sT[3] token found within 2048
            // bytes.
            if (!token.getText().equals(sT[24]) && token.getTokenType() != TokenType.NUMBER)
            {
                trailerPos = findStartXref(trailerPos);
                input.seek(trailerPos);
                token = lexer.getToken();
            }

            // Reset so that a branch which reads nothing leaves both null, and the check below
            // ends the loop.
            xref = null;
            trailer = null;

            if (token.getText().equals(sT[23]))
            {
                AtomicReference<PdfTrailer> trailerRef = new AtomicReference<>();
                // The trailer comes back through trailerRef, because the method's return value is
                // already the table.
                xref = readXrefSection(trailerPos, trailerRef, isFirst);
                trailer = trailerRef.get();
            }
            else
            {
                // Below 1.5 without allowLegacy nothing is read, so the walk stops and keeps the
                // sections gathered so far.
                if (this.version >= 1.5
                        || (allowLegacy))
                {
                    // True only when the section is being read just because allowLegacy is set.
                    setWasIncorrectVersion(this.version < 1.5);
                    if (token.getTokenType() == TokenType.NUMBER)
                    {
                        // A number starts an indirect object here. A null result means the loader
                        // produced nothing, and the walk stops.
                        XrefSection section = readXrefStreamAt(trailerPos, isFirst);
                        if (section == null)
                        {
                            break;
                        }
                        xref = section.getMLPdfXrefTable();
                        xref.setOriginalStreamOffset(trailerPos);
                        trailer = section.getMLPdfTrailer();
                    }
                    else
                    {
                        throw new PdfException(sT[22]);
                    }
                }
            }

            if (xref == null || trailer == null)
            {
                break;
            }
            xrefTables.add(xref);
            trailers.add(trailer);
            // Continue at the Prev offset of the trailer just read. Only the first section is
            // parsed with isFirst true.
            trailerPos = trailer.getPrev();
            isFirst = false;
        }
    }

    private XrefTable readXrefSection(long xrefPos, AtomicReference<PdfTrailer> trailerRef, boolean isFirst) {
        XrefTable xref = null;
        try {
            xref = new XrefTable(xrefPos, input);
        }
        catch(Exception e)
        {
            throw new PdfParseException(sT[11] + e.getMessage());
        }

        try {
            // The trailer dictionary is read from wherever the XrefTable constructor left the
            // stream.
            trailerRef.set(readTrailerAt(input.getStreamPosition(), isFirst));
            return xref;
        }
        catch (PdfException pdfExc)
        {
            // PdfException passes through unchanged so its own message is kept; any other failure
            // is wrapped with the sT[10] prefix.
            throw pdfExc;
        }
        catch(Exception e)
        {
            throw new PdfParseException(sT[10] + e.getMessage());
        }
    }
    
    private PdfTrailer readTrailerAt(long trailerPos, boolean isFirst) throws IOException {
        // A null dictionary becomes a parse error rather than a null trailer.
        final PdfDictionary trailDict = readDictionaryAt(trailerPos);
        if(trailDict != null)
        {
            return PdfTrailer.createFrom(trailDict, isFirst);
        }
        else
        {
            throw new PdfParseException(sT[5]);
        }
    }

    /**
     * Pops loader results until one is a dictionary, or an object definition that
     * unwrapTrailerObject accepts. The first failure is remembered and rethrown with its message
     * once the stack depth reaches zero; later failures are dropped.
     */
    private PdfDictionary popDictionary()
    {
        Exception exc = null;
        PdfObject top;
        while(true)
        {
            if(exc != null && objectLoader.depth() == 0)
            {
                throw new PdfParseException(exc.getMessage());
            }
            top = objectLoader.pop();
            try {
                if(top.getType() != PdfObjectType.DICTIONARY)
                {
                    top = unwrapTrailerObject(top);
                }
                return (PdfDictionary)top;
            }
            catch(Exception e)
            {
                if(exc == null)
                {
                    exc = e;
                }
            } 
        }
    }

    private PdfDictionary readDictionaryAt(long pos) throws IOException {
        
        input.seek(pos);
        // The result of run is not checked here; popDictionary decides whether anything usable was
        // produced.
        objectLoader.run();
        return popDictionary();
    }

    private XrefSection readXrefStreamAt(long pos, boolean isFirst) throws IOException
    {
        PdfObject obj;
        input.seek(pos);

        // Returning null here tells readTrailers to stop the walk.
        if(!objectLoader.run())
        {
            return null;
        }
        // Only the single object definition may be on the stack; a deeper stack throws.
        if(objectLoader.depth() > 1)
        {
            throw new PdfParseException(sT[4]);
        }

        obj = objectLoader.popAs(PdfObjectType.OBJECT_DEF);

        // The inner object is cast to a dictionary and passed with the stream to XrefSection,
        // which supplies both the table and the trailer.
        return XrefSection.createFrom((PdfDictionary) ((PdfObjectDef) obj).getObject(null), input, isFirst);
    }

    
    /**
     * Message and keyword texts used in exception messages and token comparisons, filled once when
     * the class loads.
     */
    private static final String[] sT;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] strings = new String[26];
        for (int index = 0; index < strings.length; index++) {
            strings[index] = decode(encoded[index]);
        }
        sT = strings;
    }

    // Undoes the XOR obfuscation of the message table entries.
    private static String decode(String encoded) {
        // The key repeats every five character positions, and each character is combined with its
        // key independently of the others.
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning returns the pooled instance, so equal entries share one String object.
        return new String(chars).intern();
    }
    
    private PdfTrailer trailer = null;
    private List<PdfTrailer> allTrailers;
    private XrefTable xrefTable;
    /**
     * Records whether an object-based section was read below version 1.5 only because allowLegacy
     * was set.
     */
    private boolean incorrectVersion;
    
    private long findStartXref(long trailerPos) throws IOException {

        long SEARCH_SIZE = 2048;
        // The search window ends 2048 bytes past the current position, clamped to the stream
        // length. From position 1000 in a 2500-byte stream it ends at 2500; from position 100 it
        // ends at 2148.
        long eofPos = input.getStreamPosition()  + SEARCH_SIZE;
        if(eofPos > input.length()) {
            eofPos = input.length();
        }

        while(input.getStreamPosition() < eofPos)
        {
            long curPos = input.getStreamPosition();
            PdfToken token = lexer.getToken();
            if(token.getText().equals(sT[3]))
            {
                // Returns the offset from before the token, so the caller can seek back and read
                // that token again.
                return curPos; 
            }
        }

        // No matching token inside the window is a parse error.
        throw new PdfParseException(
                sT[2]);
    }

    private PdfObject unwrapTrailerObject(PdfObject obj) throws IOException {
        // Accepts only an object definition that wraps a dictionary whose sT[21] entry is a name
        // equal to sT[15]. Each failed check throws with its own message.
        if(obj.getType() != PdfObjectType.OBJECT_DEF)
        {
            throw new PdfParseException(sT[17] + obj.getType().toString());
        }

        final PdfObject trailerObj = ((PdfObjectDef)obj).getObject(null);

        if(trailerObj == null)
        {
            throw new PdfParseException(sT[13]);
        }
            
        if(trailerObj.getType() != PdfObjectType.DICTIONARY)
        {
            throw new PdfParseException(sT[16] + trailerObj.getType().toString());
        }
            
        PdfObject type = ((PdfDictionary)trailerObj).get(sT[21]);
        if(type == null)
        {
            throw new PdfParseException(sT[12]);     
        }
        if(!(type instanceof PdfName))
        {
            throw new PdfParseException(
                    sT[20]);
        }

        if(!((PdfName)type).getValue().equals(sT[15]))
        {
            throw new PdfParseException(sT[19] + ((PdfName) type).getValue());
        }
            
        // Exactly one item must remain on the stack. That popped item, not the wrapped dictionary,
        // is what gets returned.
        if(objectLoader.depth() != 1)
        {
            throw new PdfParseException(sT[18] + objectLoader.depth());
        }

        PdfObject pdfDict = objectLoader.pop();

        if(pdfDict.getType() != PdfObjectType.DICTIONARY)
        {
            throw new PdfParseException(sT[14] + pdfDict.getType().toString());
        }
        return pdfDict;
    }

    public final boolean getWasIncorrectVersion() {
        return incorrectVersion;
    }

    public final void setWasIncorrectVersion(boolean value) {
        incorrectVersion = value;
    }

}
