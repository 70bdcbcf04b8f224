/*
 * Holds the script of a JavaScript-subtype action either as a text string or as a stream. Writing
 * the script key emits the stream by reference when one is set, otherwise the string, and fails
 * when neither is present. Reading a document fills exactly one of the two depending on the stored
 * object's type. Every other property is handled by the base class in both directions.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class JavaScriptAction extends PdfAction {

	public JavaScriptAction() {
		setS( ActionType.JAVA_SCRIPT );
	}

	public JavaScriptAction( String jsText ) {
		// Chaining first sets the action subtype before the script text is stored.
		this();
		setJS( jsText );
	}
	
	@Override
	protected boolean writeCustomProperty(String pdfName,
			Object propertyValue, PdfPropertyInfo pi, HashMap<String, PdfPropertyValue> objMap, ObjectEntry sourceEntry,
			PdfDocumentWriter document) throws IOException {
		// For the key in STRINGS[0], the name is written before the value, and true tells the
		// caller the property is fully handled.
		if ( pdfName.equals( STRINGS[ 0 ] ) ) {
			PdfObjectSerializer.writeName( pdfName, sourceEntry, document );
            // The stream takes priority, so setting only the text does not replace a stream that
            // is already present.
            if ( getJSStream() != null )
                PdfObjectSerializer.writeReferencedObject( getJSStream(), sourceEntry, document );
            else if ( getJS() != null ) {
                PdfObjectSerializer.stringWriter( getJS(), sourceEntry, document, new PdfPropertyInfo() );
            }
            else
            	throw new PdfException( STRINGS[ 1 ] );
            return true;
		}
		else 
			return super.writeCustomProperty( pdfName, propertyValue, pi, objMap, sourceEntry, document );
	}

	@Override
	protected void initializeProperty(PdfDocument doc, String pdfName,
			PropertyAccessor prop, PdfPropertyInfo pi, PdfObject obj, boolean bodyObj,
			PdfDictionary siObj, ObjectEntry sourceEntry) {
		if ( pdfName.equals( STRINGS[ 2 ] ) ) {
			// The reference lets dereferenceFileObjectIfNeeded return the entry of the object it
			// resolved, and that entry replaces sourceEntry for the conversion below.
			AtomicReference<ObjectEntry> srcEntryRef = new AtomicReference<ObjectEntry>( sourceEntry );
			PdfObject jsObj = doc.dereferenceFileObjectIfNeeded( obj, srcEntryRef );
			sourceEntry = srcEntryRef.get();
			// An object that is neither a string nor a stream leaves both js and jsStream
			// unchanged.
			if ( jsObj.getType() == PdfObjectType.STRING ) 
				setJS( (String) PdfObjectSerializer.fromFilePdfObject( doc, jsObj, null, true, sourceEntry ) );
			else if ( jsObj.getType() == PdfObjectType.STREAM ) 
				setJSStream( (PdfStream) PdfObjectSerializer.fromFilePdfObject( doc, jsObj, PdfStream.class, true, sourceEntry ) );
		} else
			super.initializeProperty( doc, pdfName, prop, pi, obj, bodyObj, siObj, sourceEntry);
	}

	private static final String[] STRINGS = { decode( "" ), decode( "" ), decode( "" ), };

	// decodes an obfuscated string literal
	private static String decode( String encoded ) {
		// Each char is XORed with a mask chosen by its index mod 5, so index 7 uses mask 31. The
		// routine is its own inverse, and its result is interned.
		char[] chars = encoded.toCharArray();
		for ( int i = 0; i < chars.length; i++ ) {
			int mask;
			switch ( i % 5 ) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 31;
					break;
				case 3:
					mask = 34;
					break;
				default:
					mask = 40;
					break;
			}
			chars[ i ] = (char) ( chars[ i ] ^ mask );
		}
		return new String( chars ).intern();
	}
	
	@PdfProperty(flags = 2)
	public final String getJS() {
		return js;
	}
	
	/**
	 * The text and the stream are independent fields, and neither setter clears the other.
	 */
	private String js;

	public final void setJS(String js) {
		this.js = js;
	}
	
	public final PdfStream getJSStream() {
		return jsStream;
	}
	
	public final void setJSStream( PdfStream jsStream ) {
		this.jsStream = jsStream;
	}
	
	private PdfStream jsStream;
}
