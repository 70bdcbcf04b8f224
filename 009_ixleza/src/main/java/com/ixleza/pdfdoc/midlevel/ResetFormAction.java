/*
 * Models a reset-form action that holds a flag set and a field list. When its fields property is
 * written, a reference is requested from the writer for every non-string field, and the list is
 * then written through the general property path with bit 2 of a copied property info cleared. A
 * null or empty list writes nothing and reports the property as unhandled. All other properties go
 * to the base class.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

@AtalaInternal
public class ResetFormAction extends PdfAction {

	public ResetFormAction() {
		setS( ActionType.RESET_FORM );
	}
		
	@Override
	protected boolean writeCustomProperty( String pdfName, Object propertyValue,
			PdfPropertyInfo pi, HashMap<String, PdfPropertyValue> objMap, ObjectEntry sourceEntry, PdfDocumentWriter document )
			throws IOException {
		
		boolean handled = false;
		if ( pdfName.equals( PROPERTY_NAME ) ) {
			// For a null or empty list, handled stays false.
			if ( getFields() != null && getFields().size() != 0 ) {
				Iterator fieldIter = getFields().iterator();
				while ( fieldIter.hasNext() ) {
					Object field = fieldIter.next();
					// String entries are skipped, and every other element has its reference
					// requested before the list itself is serialized.
					if ( ! (field instanceof String ) )
						document.getReference( field );
				}
				
				// write with flag 2 cleared on a copy of the property info
				pi = new PdfPropertyInfo( pi );
				// For example, flags 3 become 1 on the copy, while the caller's info keeps 3.
				pi.setFlags( pi.getFlags() & ~2 );
				// The result of the base writeProperty becomes the handled result.
				handled = super.writeProperty( pdfName, propertyValue, pi, objMap, sourceEntry, document );
			}
		}
		else
			handled = super.writeCustomProperty( pdfName, propertyValue, pi, objMap, sourceEntry, 
					document);
		return handled;
	}

	@PdfProperty(flags = 544, elementClass = FormActionFlag.class)
	public final EnumSet<FormActionFlag> getFlags() {
		return flags;
	}
	
	/**
	 * This field stays null until setFlags is called, so getFlags can return null.
	 */
	private EnumSet<FormActionFlag> flags;

	public final void setFlags( EnumSet<FormActionFlag> flags ) {
		// A defensive copy is stored, and a null argument makes copyOf throw NullPointerException.
		this.flags = EnumSet.copyOf( flags );
	}
	
	public static EnumSet<FormActionFlag> defaultFlags() {
		// A new empty set is returned on each call, so callers may modify it freely.
		return EnumSet.noneOf( FormActionFlag.class );
	}
	
	@PdfProperty(flags = 2)
	public final KidsList getFields() {
		return fields;
	}
	
	private KidsList fields;

	public final void setFields(KidsList fields) {
		// The list is stored by reference without copying.
		this.fields = fields;
	}

	private static final String PROPERTY_NAME = decode( "" );

	// decodes an obfuscated string literal
	private static String decode( String encoded ) {
		// A char's mask depends on its index mod 5, for example index 3 uses 104. Each char is
		// XORed in place, and the interned result is returned.
		char[] chars = encoded.toCharArray();
		for ( int i = 0; i < chars.length; i++ ) {
			int mask;
			switch ( i % 5 ) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 112;
					break;
				case 2:
					mask = 69;
					break;
				case 3:
					mask = 104;
					break;
				default:
					mask = 56;
					break;
			}
			chars[ i ] = (char) ( chars[ i ] ^ mask );
		}
		return new String( chars ).intern();
	}
}
