/*
 * Models a submit-form action that holds a file specification target, a flag set and a field list.
 * The URI constructor builds a file specification from the STRINGS[0] system and the URI's
 * normalized text. Writing the STRINGS[1] property requests writer references for each non-string
 * field, then writes through writeProperty with bit 2 cleared. A null or empty list leaves the
 * property unhandled, and all other properties go to the base class.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

@AtalaInternal
public class SubmitFormAction extends PdfAction {

	public SubmitFormAction() {
		// The flags field starts as an empty set and is reassigned only by setFlags, which copies
		// a non-null set, so it is never null.
		flags = EnumSet.noneOf( FormActionFlag.class );
		setS( ActionType.SUBMIT_FORM );
	}

	public SubmitFormAction( URI uri ) {
		// The default constructor runs first, so the flags and the subtype are set before the file
		// specification.
		this();
		setF( new FileSpecification() );
		getF()
				.setFS( STRINGS[ 0 ] );
		getF().setF( uri.normalize().toString() );
	}
	
	@Override
	protected boolean writeCustomProperty( String pdfName, Object propertyValue,
			PdfPropertyInfo pi, HashMap<String, PdfPropertyValue> objMap, ObjectEntry sourceEntry, PdfDocumentWriter document )
			throws IOException {
		boolean handled = false;
		if ( pdfName.equals( STRINGS[ 1 ] ) ) {
			// For a null or empty list, handled stays false.
			if ( getFields() != null && getFields().size() != 0 ) {
				Iterator fieldIter = getFields().iterator();
				while ( fieldIter.hasNext() ) {
					Object field = fieldIter.next();
					// String entries are skipped, and each object element has its reference
					// requested before the list is written.
					if ( ! (field instanceof String ) )
						document.getReference( field );
				}
				// Bit 2 is cleared on the caller's own PdfPropertyInfo rather than on a copy, for
				// example flags 6 become 4, and that change remains visible after return.
				pi.setFlags( pi.getFlags() & ~2 );
				handled = super.writeProperty( pdfName, propertyValue, pi, objMap, sourceEntry, document );
			}
		}
		else
			handled = super.writeCustomProperty( pdfName, propertyValue, pi, objMap, sourceEntry, 
					document);
		return handled;
	}

	@PdfProperty
	public final FileSpecification getF() {
		return fileSpec;
	}
	
	private FileSpecification fileSpec;

	public final void setF( FileSpecification fileSpec ) {
		this.fileSpec = fileSpec;
	}

	@PdfProperty(flags = 544, elementClass = FormActionFlag.class)
	public EnumSet<FormActionFlag> getFlags() {
		return flags;
	}
	
	private EnumSet<FormActionFlag> flags;

	public final void setFlags( EnumSet<FormActionFlag> flags ) {
		this.flags = EnumSet.copyOf( flags );
	}
	
	public static final EnumSet<FormActionFlag> defaultFlags() {
		// A new empty set is returned on each call.
		return EnumSet.noneOf( FormActionFlag.class );
	}
	
	@PdfProperty(flags = 2)
	public final KidsList getFields() {
		return fields;
	}
	
	private KidsList fields;

	public final void setFields(KidsList fields) {
		this.fields = fields;
	}
	
	private static final String[] STRINGS = { decode( "" ), 
										   decode( "" ),
										   };

	// decodes an obfuscated string literal
	private static String decode( String encoded ) {
		// Each char is XORed with the mask for its index mod 5, so index 5 reuses mask 80. Running
		// the routine again restores the input, and the string is interned.
		char[] chars = encoded.toCharArray();
		for ( int i = 0; i < chars.length; i++ ) {
			int mask;
			switch ( i % 5 ) {
				case 0:
					mask = 80;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 14;
					break;
				case 3:
					mask = 38;
					break;
				default:
					mask = 70;
					break;
			}
			chars[ i ] = (char) ( chars[ i ] ^ mask );
		}
		return new String( chars ).intern();
	}
								
}
