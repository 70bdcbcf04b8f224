/*
 * Builds an about panel and hands it to the GUI container. The panel stacks three rows vertically:
 * a version label, a blue clickable site label and a logo image. Label texts, the logo resource
 * path and the panel title all come from the messages array, which decode fills once when the
 * class is initialised.
 */
package org.jpedal.examples.viewer.commands;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.jpedal.gui.GuiContainer;

public class AboutCommand {
	
	public static void showAbout(final Object[] args, final GuiContainer gui) {
		
		// Only a call with null args builds the panel; any non-null array, even an empty one, does
		// nothing.
		if(args==null){
				buildPanel(gui);
		}
	}
	
	public static void buildPanel(final GuiContainer gui) {
		
		final JPanel messagePanel = new JPanel();
		/**
		 * version and site
		 */
		final JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
		
		final JPanel topLabels = new JPanel();
		topLabels.setLayout(new BoxLayout(topLabels, BoxLayout.X_AXIS));
		topLabels.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		final JLabel version = new JLabel(messages[0]);
		version.setAlignmentX((float) 0.0);
		topLabels.add(version);
		// Glue after the version label pushes it to the left edge of its row.
		topLabels.add(javax.swing.Box.createHorizontalGlue());
		innerPanel.add(topLabels);
		
		final JPanel listPanel = new JPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
		listPanel.add(javax.swing.Box.createHorizontalGlue());
		listPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		final JLabel site = new JLabel(messages[3]);
		site.setAlignmentX((float) 0.0);
		site.setForeground(Color.blue);
		site.setHorizontalAlignment(SwingConstants.CENTER);
		
		// The listener is given messagePanel while it is still empty; the panel is laid out and
		// filled only at the end of this method.
		site.addMouseListener(new AboutSiteLinkListener(messagePanel, site));
		listPanel.add(site);
		// Glue on both sides of the site label centres it in its row.
		listPanel.add(javax.swing.Box.createHorizontalGlue());
		innerPanel.add(listPanel);
		
		/**
		 * logo
		 */
		final JLabel logo = new JLabel(new ImageIcon(AboutCommand.class.getResource(messages[2])));
		// The lowered bevel frames the logo, which is loaded from the class-path resource named by
		// messages[2].
		logo.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		
		final JPanel logoPanel = new JPanel();
		logoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
		logoPanel.add(javax.swing.Box.createHorizontalGlue());
		logoPanel.add(logo);
		logoPanel.add(javax.swing.Box.createHorizontalGlue());
		
		// Rows are stacked top to bottom, with the text rows above the logo.
		messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
		messagePanel.add(innerPanel);
		messagePanel.add(logoPanel);
		// messages[1] supplies the title under which the container adds the panel.
		gui.addPanel(messagePanel, messages[1], -1);
	}
	
	/**
	 * Filled during class initialisation, before any static method here can run, so buildPanel
	 * always sees decoded entries; by their use above, index 0 is version text, 1 the title, 2 the
	 * logo path and 3 the site text.
	 */
	private final static String[] messages = decode(new String[] { "", "", "", "" });

	/** removes the character masking from the message keys */
	private static String[] decode(final String[] masked) {
		final String[] plain = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			final char[] chars = masked[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				final int key;
				// Each character is XORed with one of five keys chosen by its position modulo 5.
				// Index 7 uses the key of case 2, and index 10 wraps back to case 0. XOR with the
				// same key sequence reverses itself.
				switch (i % 5) {
				case 0:
					key = 64;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 98;
					break;
				default:
					key = 97;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			// intern returns the pooled canonical instance of each decoded string.
			plain[n] = new String(chars).intern();
		}
		return plain;
	}
	
}
