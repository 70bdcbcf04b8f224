package org.jpedal.examples.viewer.gui.swing;

/**
 * puts the thumbnails loaded into the list, on the event thread
 */
class ModelRefreshTask implements Runnable {

    private final ThumbnailLoadTask task;

    ModelRefreshTask(final ThumbnailLoadTask task) {
        this.task = task;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // The whole model is set on the list in one step; Swing components should be changed only
        // on the event thread.
        task.thumbnailPanel.resultsList.setModel(task.thumbnailPanel.resultsModel);
    }
}
