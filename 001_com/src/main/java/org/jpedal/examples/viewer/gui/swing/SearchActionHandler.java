/*
 * Turns a press of the search button into either a new search or a stop request on the shared
 * ThumbnailPanel. When no search is running, it reads the option check boxes into the panel's
 * searchTypes bit set and splits the field text into searchTerms. It then sets singlePageSearch
 * and calls ThumbnailPanel.startSearch. When a search is already running, it clears the panel's
 * searching flag and resets the button label. In both cases keyboard focus goes back to the
 * document view.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jpedal.utils.Messages;

/**
* handle button click
*/
class SearchActionHandler implements ActionListener {    

    /** encoded message key, decoded when the class is loaded */
    private static final String BUTTON_MESSAGE_KEY = decode("");

    /**
     * Panel whose option boxes, search field and search state this handler reads and overwrites;
     * it is set once by the constructor.
     */
    final ThumbnailPanel thumbnailPanel;

    SearchActionHandler(ThumbnailPanel thumbnailPanel){
        this.thumbnailPanel=thumbnailPanel;
    }

    /** XOR each character with a five value repeating key */
    private static String decode(String encoded) {
        // The key is picked by position modulo 5, so indexes 0, 5 and 10 share one key. Because
        // XOR is its own inverse, running the same loop on the output gives back the input.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled copy, so equal keys decoded by other classes share one String
        // instance.
        return new String(chars).intern();
    }

        /**
         * intercept button presses
         */
        public void actionPerformed(ActionEvent event) {

            /**
             * handle search if required
             */
            if (!thumbnailPanel.searching) {

                // searchTypes is rebuilt from zero on every new search so flags from the last
                // search do not carry over. Each ticked box ORs in its own bit: for example, multi
                // page plus find all gives 1 | 0x10 = 0x11 (17). The find all bit 16 is the one
                // ThumbnailSelectionHandler tests.
                try {
                    /**
                     * search pages for multiple
                     */
                    thumbnailPanel.searchTypes = 0;
                    if (ThumbnailPanel.getMultiPageBox(thumbnailPanel).isSelected())
                        thumbnailPanel.searchTypes = thumbnailPanel.searchTypes | 1;

                    /**
                     * text only search
                     */
                    if (ThumbnailPanel.getTextOnlyBox(thumbnailPanel).isSelected())
                        thumbnailPanel.searchTypes = thumbnailPanel.searchTypes | 2;

                    /**
                     * find just case sensitive
                     */
                    if (ThumbnailPanel.getCaseSensitiveBox(thumbnailPanel).isSelected())
                        thumbnailPanel.searchTypes = thumbnailPanel.searchTypes | 8;

                    /**
                     * find just all hits on page
                     */
                    if (ThumbnailPanel.getFindAllBox(thumbnailPanel).isSelected())
                        thumbnailPanel.searchTypes = thumbnailPanel.searchTypes | 0x10;

                    /**
                     * multiline search
                     */
                    if (ThumbnailPanel.getMultiLineBox(thumbnailPanel).isSelected())
                        thumbnailPanel.searchTypes = thumbnailPanel.searchTypes | 0x20;

                    /**
                     * highlight all hits
                     */
                    if (ThumbnailPanel.getHighlightAllBox(thumbnailPanel).isSelected())
                        thumbnailPanel.searchTypes = thumbnailPanel.searchTypes | 0x40;

                    // Leading and trailing blanks are dropped before the text is used in either
                    // search mode.
                    String textToSearch = thumbnailPanel.searchField.getText().trim();

                    /**
                     * decide if single phrase search
                     */
                    if (ThumbnailPanel.getSearchTypeCombo(thumbnailPanel).getSelectedIndex() == 0) {
                        // Phrase mode (combo index 0) keeps the whole text, inner spaces included,
                        // as a single term.
                        thumbnailPanel.searchTerms = new String[1];
                        thumbnailPanel.searchTerms[0] = textToSearch;
                    } else {

                        // Any other combo index splits on single spaces. Two spaces in a row
                        // produce an empty entry, and the trim loop below leaves such entries in
                        // place.
                        thumbnailPanel.searchTerms = textToSearch.split(" ");
                        /**
                         * strip out spaces at ends
                         */
                        for (int ii = 0; ii < thumbnailPanel.searchTerms.length; ii++)
                            thumbnailPanel.searchTerms[ii] = thumbnailPanel.searchTerms[ii].trim();

                    }

                    // When the all-pages box is not ticked, ThumbnailLoadTask limits the search to
                    // the page on screen.
                    thumbnailPanel.singlePageSearch = !ThumbnailPanel.getAllPagesBox(thumbnailPanel).isSelected();

                    /**call search */
                    ThumbnailPanel.startSearch(thumbnailPanel);
                } catch (Exception ex) {
                    // If any step throws, the stack trace is printed, startSearch is not reached,
                    // and control still falls through to the focus request below.
                    ex.printStackTrace();
                }

            } else {
                // A press while a search runs acts as a stop. It only clears the flag that the
                // running search is expected to poll, then restores the button's label from the
                // message key.
                thumbnailPanel.searching = false;
                thumbnailPanel.searchButton.setText(Messages.getMessage(BUTTON_MESSAGE_KEY));
            }

            // Runs after both branches, so keys typed next go to the document view and not to the
            // button.
            thumbnailPanel.decodePdf.requestFocus();
         }
    }
