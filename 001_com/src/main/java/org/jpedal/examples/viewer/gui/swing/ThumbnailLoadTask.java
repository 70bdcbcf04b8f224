/*
 * Runs the page-by-page load of search result thumbnails into a DefaultListModel and then
 * publishes that model to the results list. It walks a page range chosen by singlePageSearch and
 * loadFromCurrentPage. For each page it calls ThumbnailPanel's area or page loader, stopping when
 * a loader reports failure. It waits until the model holds the panel's thumbnail count, stores the
 * model in resultsModel and refreshes the list on the Swing event thread with ModelRefreshTask.
 * Status text and buttons 18 and 19 are updated only when the panel is not in single mode.
 */
package org.jpedal.examples.viewer.gui.swing;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.jpedal.utils.LogWriter;
import org.jpedal.utils.Messages;

/**
 * Shared Class used to reload the Thumbnail View
 */
class ThumbnailLoadTask implements Runnable {

    /** encoded message keys and text, decoded when the class is loaded */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Panel that supplies the document, the page counters, the result structures and the status
     * label; it is set once by the constructor.
     */
    final ThumbnailPanel thumbnailPanel;

    ThumbnailLoadTask(ThumbnailPanel thumbnailPanel) {
        this.thumbnailPanel = thumbnailPanel;
    }

    /** XOR each character with a five value repeating key */
    private static String decode(String encoded) {
        // Uses the same position modulo 5 XOR scheme as the other handlers, but with its own five
        // values, so only strings encoded with these values come back readable.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void run() {

        // isSingle is read before the running flag is switched off, so every later check in this
        // run uses the value it had at the start.
        final boolean isSingle = ThumbnailPanel.isSingle(thumbnailPanel);

        //switch off
        ThumbnailPanel.setRunning(thumbnailPanel, false);

        final int wantedSize = ThumbnailPanel.getWantedSize(thumbnailPanel);
        try {
            //now load the thumbnails

            DefaultListModel thumbs;
            // With keepResults the new thumbnails are appended to the model already shown;
            // otherwise a fresh model replaces it at the end.
            if(thumbnailPanel.keepResults) {
                thumbs = thumbnailPanel.resultsModel;
            } else {
                thumbs = new DefaultListModel();
            }

            /**
             * loop through to count the thumbnails and load...
             */
            int xx =1, end = thumbnailPanel.decodePdf.getPageCount()+1;
            // By default pages 1 to pageCount are visited, because end is exclusive. A single page
            // search narrows this to the current page only: for page 5, xx = 5 and end = 6.
            if(thumbnailPanel.singlePageSearch) {
                xx = thumbnailPanel.decodePdf.getPageNumber();
                end = xx+1;
            }

            int startThumb = thumbnailPanel.commonValues.getCurrentPage();
            int newpage;

            // Starts true, so a run that visits no page, or only pages without highlight entries,
            // counts as loaded.
            boolean loaded = true;

            while(true){
                if(xx==end)
                    break;

                if (!thumbnailPanel.loadFromCurrentPage) {
                    newpage = xx;
                } else {
                    // When starting from the current page, the walk stops as soon as the results
                    // list holds at least one result.
                    if (thumbnailPanel.resultsList.getResultCount() >= 1)
                        break;

                    // Offsets the loop counter by the start page and wraps past the end. For
                    // example, with 10 pages, startThumb 8 and xx 4, newpage is 11, which wraps to
                    // 1.
                    newpage = 1 + (xx - 1) + (startThumb - 1);	//getting pages from selected page

                    if (newpage > thumbnailPanel.commonValues.getPageCount())
                        newpage = newpage - thumbnailPanel.commonValues.getPageCount(); //then go back through
                }

                if(ThumbnailPanel.getAreaHighlights(thumbnailPanel) !=null){
                    final int[][] highlights=ThumbnailPanel.getAreaHighlights(thumbnailPanel).get(newpage);

                    if(highlights!=null){
                        // Each rect is x, y, width, height and is passed as corner coordinates.
                        // For example, {10, 20, 30, 40} becomes 10, 20, 40, 60. Because the loop
                        // runs backwards, loaded ends up holding the result for highlights[0]
                        // only.
                        for(int i=highlights.length-1;i>-1;i--){
                            final int[] rect=highlights[i];
                            loaded = ThumbnailPanel.loadAreaThumbnail(thumbnailPanel,newpage,rect[0],rect[1],rect[0]+rect[2],rect[1]+rect[3],wantedSize,thumbs);
                        }
                    }
                }else{
                    loaded = ThumbnailPanel.loadPageThumbnail(thumbnailPanel,newpage,wantedSize,thumbs);
                }

                // Stops the whole walk at the first page or area whose loader returns false.
                if(!loaded)
                    break;

                // The non-short-circuit | evaluates both tests. Progress is shown once the model
                // has any entry, or on pages that are a multiple of 16.
                if(!isSingle && ((thumbs.getSize()>0) | (newpage % 16)==0))
                    thumbnailPanel.statusLabel.setText(Messages.getMessage(STRINGS[0])+' '+ThumbnailPanel.getThumbnailCount(thumbnailPanel)+ ' ' +Messages.getMessage(STRINGS[5])+newpage);

                xx++;
            }

            // Final summary, shown only when the panel is not in single mode.
            if(!isSingle)
                thumbnailPanel.statusLabel.setText(Messages.getMessage(STRINGS[4])+' '+ThumbnailPanel.getThumbnailCount(thumbnailPanel)+STRINGS[2]+Messages.getMessage(STRINGS[3]));

            //wait till x thumbnails loaded or exit early
            if(!thumbnailPanel.loadFromCurrentPage){
                // Polls every 200 ms until the model size equals the panel's thumbnail count. This
                // wait is skipped when loading from the current page.
                while(thumbs.size()!=ThumbnailPanel.getThumbnailCount(thumbnailPanel))
                    Thread.sleep(200);
            }

            //update in one go
            thumbnailPanel.resultsModel=thumbs;

            //now load all into list
            SwingUtilities.invokeAndWait(new ModelRefreshTask(this));

            // The results are handed to the GUI and the first entry is selected only if the walk
            // was not cut short by a loader failure.
            if(loaded){
                thumbnailPanel.currentGUI.setSearchResults(thumbnailPanel.resultsList);

                thumbnailPanel.resultsList.setSelectedIndex(0); //always select first entry

            }

            /**now can display page*/
            thumbnailPanel.decodePdf.repaint();

            if(!isSingle){
                // These two buttons are re-enabled here and again in the exception path, so they
                // come back on after both a normal end and a failure.
                thumbnailPanel.currentGUI.getButtons().getButton(19).setEnabled(true);
                thumbnailPanel.currentGUI.getButtons().getButton(18).setEnabled(true);
            }

        } catch (Exception e) {
            // Logging happens only if LogWriter has output switched on.
            if(LogWriter.isOutput())
                LogWriter.writeLog(STRINGS[1]+e);

            if(!isSingle){
                thumbnailPanel.currentGUI.getButtons().getButton(19).setEnabled(true);
                thumbnailPanel.currentGUI.getButtons().getButton(18).setEnabled(true);
            }
        }
    }
}
