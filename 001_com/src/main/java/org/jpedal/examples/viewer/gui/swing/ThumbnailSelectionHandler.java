/*
 * Reacts to a selection in the search results list by moving the viewer to the chosen hit and
 * queuing highlight rectangles for the renderer. The list index maps to a page through itemToPage
 * and to one rectangle or an array of rectangles through itemToAreas. If find all is set (bit 16
 * of searchTypes), every hit is grouped by page and queued. Otherwise only the selected hit is
 * queued and scrolled into view. Finally the back and forward buttons are set from the current
 * page.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.util.Arrays;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jpedal.examples.viewer.ViewerState;
import org.jpedal.examples.viewer.commands.Scroll;
import org.jpedal.utils.Messages;
import org.jpedal.utils.repositories.generic.RangeBuilder;

/**
 * Listener intercepting selection events for the Thumbnail Jlist.
 */
class ThumbnailSelectionHandler implements ListSelectionListener {

    /** encoded message key, decoded when the class is loaded */
    private static final String PAGE_MESSAGE_KEY = decode("");

    /**
     * Panel that owns the results list, the index maps, the document and the GUI; it is set once
     * by the constructor.
     */
    final ThumbnailPanel thumbnailPanel;

    ThumbnailSelectionHandler(final ThumbnailPanel thumbnailPanel){
        this.thumbnailPanel=thumbnailPanel;
    }

    /** XOR each character with a five value repeating key */
    private static String decode(String encoded) {
        // Same position modulo 5 XOR scheme as the other handlers, with this class's own five
        // values.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

        @Override
        public void valueChanged(ListSelectionEvent es) {


            // Only the final event of a selection change is handled. Events that are still
            // adjusting just repaint the list.
            if (!es.getValueIsAdjusting()) {  //ignore if adjusting

              // While the viewer is busy the selection is not acted on, but the button update
              // below still runs.
              if (!ViewerState.isBusy()) {

                // Zoom is read before any page change so the new page is drawn at the scale
                // already in use.
                final float scale=thumbnailPanel.currentGUI.getZoom();

                // getSelectedIndex returns -1 when nothing is selected, and the block below is
                // skipped in that case.
                final int selectedIndex=thumbnailPanel.resultsList.getSelectedIndex();

                /**clear any old search highlights*/
                thumbnailPanel.decodePdf.getRenderer().clearCache();

                if(selectedIndex!=-1){
                    final Integer selected = selectedIndex;

                    // Items with no page entry display nothing and do not reach the wait or
                    // highlight steps.
                    final Object pageobj = thumbnailPanel.itemToPage.get(selected);

                    /**now display if valid */
                    if (pageobj != null) {
                        final int newPage = (Integer) pageobj; //get page no

                        /**
                         * check not already on screen
                         */
                        if (thumbnailPanel.commonValues.getCurrentPage() != newPage) {

                            // The page is changed and redrawn only when it differs from the one on
                            // screen; selecting another hit on the same page skips straight to
                            // highlighting.
                            thumbnailPanel.commonValues.setCurrentPage(newPage);

                            thumbnailPanel.currentGUI.setStatus(Messages.getMessage(PAGE_MESSAGE_KEY) + ' ' + thumbnailPanel.commonValues.getCurrentPage());

                            /**make sure gets for correct page*/
                            thumbnailPanel.decodePdf.updateZoom(scale, thumbnailPanel.commonValues.getCurrentPage());

                            thumbnailPanel.currentGUI.refreshDisplay();

                            thumbnailPanel.decodePdf.invalidate();
                        }
                        /** wait until any decode in progress has finished */
                        while (ViewerState.isBusy()) {

                            // Blocks in 500 ms steps until ViewerState reports the decode has
                            // finished, so the highlights are queued against the page that was
                            // just decoded.
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Find all mode queues the rectangles of every list entry, not just the
                        // selected one.
                        if ((thumbnailPanel.searchTypes & 16) == 16) { //find all hits

                            RangeBuilder textRectangles = new RangeBuilder();

                            // Starts at -1, so the first page change flushes an empty builder
                            // queued for page -1 before real pages are handled.
                            int lastPage = -1;

                            /**work out rectangles*/
                            for (int ii = 0; ii != thumbnailPanel.resultsList.getModel().getSize(); ii++) {

                                final Object nextPageObj = thumbnailPanel.itemToPage.get(ii);
                                if (nextPageObj != null) {
                                    final int nextPage = (Integer) nextPageObj;

                                    // Rectangles are flushed each time the page number changes.
                                    // This assumes entries for one page sit next to each other; a
                                    // page that appears again later is queued as a separate batch.
                                    if (nextPage != lastPage) {

                                        /** paint rectangles*/
                                        textRectangles.finish();
                                        final int[][] rectAreas = textRectangles.build();
                                        for (int i = 0; i != rectAreas.length; i++)
                                            System.out.println(Arrays.toString(rectAreas[i]));
                                        thumbnailPanel.decodePdf.getRenderer().queue(rectAreas,
                                                true,
                                                lastPage);

                                        lastPage = nextPage;

                                        textRectangles = new RangeBuilder();
                                    }

                                    // An entry holds either one rectangle (int[]) or several
                                    // (int[][]). Any other value adds nothing for that item.
                                    final Object rectObj = thumbnailPanel.itemToAreas.get(ii);

                                    /**add to list and paint*/
                                    if(rectObj instanceof int[])
                                        textRectangles.add((int[])rectObj);

                                    if (rectObj instanceof int[][])
                                        for(int i=0;i!=((int[][])rectObj).length;i++)
                                            textRectangles.add(((int[][])rectObj)[i]);
                                }
                            }

                            // The loop only flushes on a page change, so the rectangles of the
                            // last page are flushed and queued here.
                            textRectangles.finish();

                            /** paint rectangles*/
                            final int[][] rectAreas = textRectangles.build();
                            thumbnailPanel.decodePdf.getRenderer().queue(rectAreas,
                                    true,
                                    lastPage);
                        } else {

                            /**get currently selected page
                             * and display (stops random page display)
                             */

                            final int showPage = thumbnailPanel.itemToPage.get(selected);

                            /**area to display*/
                            final RangeBuilder textRectangles = new RangeBuilder();
                            // Stays null when the item has no rectangle, which skips the scroll
                            // below.
                            int[] selectedRect = null;

                            final Object rectObj = thumbnailPanel.itemToAreas.get(selected);

                            /**add to list and paint*/
                            if(rectObj instanceof int[]  ){
                                textRectangles.add((int[])rectObj);
                                selectedRect=((int[])rectObj);
                            }

                            if (rectObj instanceof int[][]) {

                                final int[][] rects=((int[][])rectObj);
                                // With several rectangles, the view scrolls to the first one while
                                // all of them are highlighted.
                                selectedRect=rects[0];

                                for(int i=0;i!=rects.length;i++)
                                    textRectangles.add(rects[i]);
                            }

                            if(selectedRect!=null)
                                Scroll.scrollToArea(selectedRect,
                                        showPage,
                                        thumbnailPanel.decodePdf);

                            textRectangles.finish();

                            /** paint rectangles*/
                            final int[][] rectAreas = textRectangles.build();
                            thumbnailPanel.decodePdf.getRenderer().queue(rectAreas, true, showPage
                            );
                        }

                        // The display offset is reset and the page view refreshed so the queued
                        // highlights are drawn.
                        thumbnailPanel.decodePdf.setDisplayOffset(0);
                        thumbnailPanel.decodePdf.getPages().refreshView();
                    }

                }
              }

                /**now set buttons*/
                //lock down navigation buttons

                if (thumbnailPanel.commonValues.getCurrentPage() == 1) {
                    // Runs after every settled selection, busy or not. Back buttons are off on
                    // page 1.
                    thumbnailPanel.currentGUI.getButtons().setBackButtonsEnabled(false);
				} else {
					thumbnailPanel.currentGUI.getButtons().setBackButtonsEnabled(true);
				}

                // Forward buttons are off when the current page equals the document's page count.
                if (thumbnailPanel.commonValues.getCurrentPage() == thumbnailPanel.decodePdf.getPageCount())
                    thumbnailPanel.currentGUI.getButtons().setForwardButtonsEnabled(false);
                else
                    thumbnailPanel.currentGUI.getButtons().setForwardButtonsEnabled(true);
            } else {
                // Intermediate selection events only repaint the list and do not touch the page.
                thumbnailPanel.resultsList.repaint();
            }
        }
    }
