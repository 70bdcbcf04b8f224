/*
 * Applies the state of GUI option 250 to the decoder and viewer state, then redraws.
 */
package org.jpedal.examples.viewer.commands;

import org.jpedal.Decoder;
import org.jpedal.examples.viewer.ViewerState;
import org.jpedal.examples.viewer.gui.ViewerFrame;
import org.jpedal.gui.GuiContainer;
import org.jpedal.utils.Messages;

/**
 * 
 * Handles toggling an option of the Gui
 * 
 *
 */
public class ToggleOptionCommand {

	/**
	 * Does nothing when given arguments or while the viewer is busy. Assumes gui is a ViewerFrame;
	 * any other implementation makes the cast throw ClassCastException.
	 */
	public static void toggleOption(final Object[] args, final GuiContainer gui,
			final ViewerState viewerState, final Decoder decode_pdf) {

		if (args == null && !ViewerState.isBusy()) {

			final ViewerFrame currentGUI = (ViewerFrame) gui;
			// Any non-zero option value counts as on.
			boolean on = currentGUI.getOption(250)!=0;

			// With no file open, the option is read but not applied.
			if (viewerState.getCurrentFile() != null) {
				gui.showMessage(Messages.getMessage(messages[0]));
				decode_pdf.setOptionEnabled(on);
				viewerState.setOption(on);

				// A redraw failure is printed to standard error with its stack trace and not
				// rethrown, so the new option value stays applied.
				try {
					gui.refreshDisplay();
				} catch (final Exception e) {
					System.err.println(messages[2] + e
							+ messages[1]);
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Index 0 is a message key; 2 and 1 wrap the exception text in the error line. All are decoded
	 * once by the position-keyed XOR below.
	 */
	private final static String[] messages = decode(new String[] { "", "", "" });

	/** removes the character masking from the message keys */
	private static String[] decode(final String[] masked) {
		final String[] plain = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			final char[] chars = masked[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				final int key;
				switch (i % 5) {
				case 0:
					key = 107;
					break;
				case 1:
					key = 10;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 34;
					break;
				default:
					key = 23;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			plain[n] = new String(chars).intern();
		}
		return plain;
	}

}
