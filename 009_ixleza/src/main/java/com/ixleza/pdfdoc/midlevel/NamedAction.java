/*
 * Models a named-subtype action that carries one name string. It also exposes four public name
 * constants that can be stored through setN.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class NamedAction extends PdfAction {

	public NamedAction() {
		setS( ActionType.NAMED );
	}

	@PdfProperty(flags = 8)
	public final String getN() {
		return name;
	}
	
	private String name;

	public final void setN( String name ) {
		this.name = name;
	}
	
	/**
	 * These constants are computed once at class load by this class's decode and are interned.
	 */
	public static final String NEXT_PAGE = decode( "" );
	
	public static final String PREV_PAGE = decode( "" );
	
	public static final String FIRST_PAGE = decode( "" );
	
	public static final String LAST_PAGE = decode( "" );

	// decodes an obfuscated string literal
	private static String decode( String encoded ) {
		// Each char is XORed with the mask for its index mod 5, for example index 9 uses 99 and
		// index 10 uses 55. Applying the routine twice gives back the input.
		char[] chars = encoded.toCharArray();
		for ( int i = 0; i < chars.length; i++ ) {
			int mask;
			switch ( i % 5 ) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 34;
					break;
				default:
					mask = 99;
					break;
			}
			chars[ i ] = (char) ( chars[ i ] ^ mask );
		}
		return new String( chars ).intern();
	}
}
