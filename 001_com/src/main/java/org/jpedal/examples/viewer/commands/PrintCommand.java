/*
 * Prints the open document only after three checks in order: a file is open, PrintPermissions
 * reports no restriction, and printing is enabled in the viewer state. Each failed check shows its
 * own message instead. When all pass, the Printable receives the decoder, the GUI, the printer
 * setting looked up by messages[1] and the localised dialog title.
 */
package org.jpedal.examples.viewer.commands;

import org.jpedal.Decoder;
import org.jpedal.examples.viewer.ViewerState;
import org.jpedal.examples.viewer.utils.PrintSettings;
import org.jpedal.examples.viewer.utils.Printable;
import org.jpedal.examples.viewer.utils.PrintPermissions;
import org.jpedal.gui.GuiContainer;
import org.jpedal.utils.Messages;

public class PrintCommand {
	
	/**print the open document*/
	public static void printDocument(final Object[] args, final GuiContainer gui,
			final ViewerState cmd, final PrintSettings printer, final Printable printable, final Decoder decode_pdf) {
		
		if(args==null){
			
			if(cmd.getCurrentFile()!=null){
			
				if(!PrintPermissions.isRestricted()){
					
					if(!cmd.isPrintingEnabled())
						gui.showMessage(Messages.getMessage(messages[4]));
					else{
						
						// Used as a PrintSettings key; the stored value is what gets passed to
						// print.
						final String excludedPrinters=messages[1];
						final String dialogTitle=messages[3];
						
						printable.print(decode_pdf,gui,printer.getSetting(excludedPrinters),Messages.getMessage(dialogTitle));

					}
				}else
					gui.showMessage(Messages.getMessage(messages[2]));			
				
			}else
				gui.showMessage(Messages.getMessage(messages[0]));
		}
	}

	/**
	 * Index 0 is the no-file message, 2 the restricted message, 4 the printing-disabled message, 1
	 * a PrintSettings key and 3 the dialog title key. All are decoded once by the position-keyed
	 * XOR below.
	 */
	private final static String[] messages=decode(new String[] { "", "", "", "", "" });

	/** removes the character masking from the message keys */
	private static String[] decode(final String[] masked) {
		final String[] plain = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			final char[] chars = masked[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				final int key;
				switch (i % 5) {
				case 0:
					key = 88;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 73;
					break;
				case 3:
					key = 118;
					break;
				default:
					key = 45;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			plain[n] = new String(chars).intern();
		}
		return plain;
	}
}
