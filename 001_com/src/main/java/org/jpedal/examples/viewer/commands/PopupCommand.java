/*
 * With null args, shows a message when no file is open. Otherwise it shows a PopupTypeB built from
 * the viewer's popup position, page count and current page. If show returns 0, it creates a
 * PopupErrors for the GUI, file and decoder and passes the popup to PopupErrors.throwUnsupportedB.
 */
package org.jpedal.examples.viewer.commands;

import org.jpedal.Decoder;
import org.jpedal.examples.viewer.gui.popups.PopupTypeB;
import org.jpedal.examples.viewer.utils.PopupErrors;
import org.jpedal.examples.viewer.ViewerState;
import org.jpedal.gui.GuiContainer;
import org.jpedal.utils.Messages;

public class PopupCommand {
	
	/**present message if needed*/
	public static void runPopup(final Object[] args, final ViewerState cmd,
			final GuiContainer gui, final Decoder decode_pdf) {
		
		if(args==null){
			
			//check something open
			if(cmd.getCurrentFile()==null)
				gui.showMessage(Messages.getMessage(messages[0]));
			else{
				
				final PopupTypeB popup=new PopupTypeB(cmd.getPopupX(),cmd.getPageCount(),cmd.getPage());
				if(popup.show(gui.getContentPane(),Messages.getMessage(messages[1]))==0){
					
					new PopupErrors(gui,cmd.getCurrentFile(),decode_pdf);
					PopupErrors.throwUnsupportedB(popup);
				}
				
			}
		}
	}
	
	/**
	 * Decoded at class initialisation by the same position-keyed XOR as the other commands, using
	 * this class's own five keys; both entries are message keys.
	 */
	private final static String[] messages= decode(new String[] { "", "" });

	/** removes the character masking from the message keys */
	private static String[] decode(final String[] masked) {
		final String[] plain = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			final char[] chars = masked[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				final int key;
				switch (i % 5) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 110;
					break;
				default:
					key = 67;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			plain[n] = new String(chars).intern();
		}
		return plain;
	}
}
