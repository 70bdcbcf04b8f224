/*
 * Moves the viewer's selection one entry backwards through per-page entry lists held by a
 * PageListModel, crossing to earlier pages and wrapping to the last page when the start is passed.
 * It then shows and renders the chosen entry. Once the viewer is not busy, the decoder's renderer
 * is given ranges to queue, the page and zoom are updated and the navigator is refreshed. The
 * returned Integer is null or a ViewerConstants status code for wrapping, empty pages or reaching
 * the end page.
 */
package org.jpedal.examples.viewer.commands;

import org.jpedal.Decoder;
import org.jpedal.examples.viewer.ViewerState;
import org.jpedal.examples.viewer.ViewerConstants;
import org.jpedal.examples.viewer.gui.generic.PageListModel;
import org.jpedal.examples.viewer.gui.generic.PageListView;
import org.jpedal.gui.GuiContainer;
import org.jpedal.utils.Messages;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.repositories.generic.RangeBuilder;

public class PageSelectCommand {

	public static Object selectPage(final Object[] args, final ViewerState viewerState, final GuiContainer gui,
			final Decoder decode_pdf, final PageListModel pdf_selectpage) {

		// get page number
		PageListView pageListView = null;

		// Stays null unless a special case below sets it. Later assignments replace earlier ones,
		// so END_PAGE_REACHED beats NO_PAGE_ENTRIES, which beats WRAPPED_TO_LAST_PAGE.
		Integer status = null;

		if (args == null) {

			pageListView = pdf_selectpage.getPageList(viewerState.getPage());
			int index = pageListView.getSelectedIndex();
			// No selection is treated as the first entry.
			if (index < 0) {
				index = 0;
				pageListView.setSelectedIndex(index);
			}
			final Integer oldPage = viewerState.getPage();

			// Inside a page with entries, step back one entry: selected index 3 becomes 2.
			if ((index != 0) && (pageListView.getEntryCount() != 0)) {
				index--;
			} else {
				// At the first entry, go to the previous page instead. From page 1, newPage is 0
				// and wraps to the page count, for example 10 in a ten-page document.
				int newPage = viewerState.getPage() - 1;
				// wrap round to the last page
				if (newPage < 1)
					newPage = viewerState.getPageCount();
				// Skipping pages without entries happens only in display mode 2; in other modes
				// the previous page is kept even when it is empty.
				pageListView = pdf_selectpage.getPageList(newPage);

				// in display mode 2 step back over pages without entries
				while ((pageListView.getEntryCount() < 1) && (newPage > 0) && (pdf_selectpage
						.getDisplayMode() == 2)) {
					pageListView = pdf_selectpage.getPageList(newPage);
					newPage--;
				}

				// Reaching 0 with still no entries restarts the search from the last page, down to
				// the current page, and reports WRAPPED_TO_LAST_PAGE.
				if ((pageListView.getEntryCount() < 1) && (newPage == 0)) {
					// nothing found before page 1 so search back from the last page
					newPage = viewerState.getPageCount();
					pageListView = pdf_selectpage.getPageList(newPage);

					status = ViewerConstants.WRAPPED_TO_LAST_PAGE;

					while ((pageListView.getEntryCount() < 1) && (newPage >= viewerState.getPage()) && (pdf_selectpage
							.getDisplayMode() == 2)) {
						pageListView = pdf_selectpage.getPageList(newPage);
						newPage--;
					}
				}

				// Selects the last entry of the page reached. With no entries this gives -1 and
				// NO_PAGE_ENTRIES.
				index = pageListView.getEntryCount() - 1;

				if (pageListView.getEntryCount() < 1) {
					status = ViewerConstants.NO_PAGE_ENTRIES;
				}

			}

			gui.setPageList(pageListView);
			pageListView.setSelectedIndex(index);

			// While the viewer is busy, rendering is skipped, but the selection above is still
			// shown.
			if (!ViewerState.isBusy()) {

				final float oldScaling = gui.getZoom();

				final int selectedIndex = pageListView.getSelectedIndex();

				if (!viewerState.isRangeQueueMode())
					decode_pdf.getRenderer().clearCache(); //flush all pages waiting

				// -1 means the list had no entries, so nothing is decoded.
				if (selectedIndex != -1) {

					final Object selectedPage = pageListView.getPageNumbers().get(selectedIndex);
					if (selectedPage != null) {

						final int id = (Integer) selectedPage;

						// update page counter
						if (viewerState.getPage() != id) {
							// Only a change of page updates the status text, zoom and display.
							viewerState.setPage(id);

							gui.setStatus(Messages.getMessage(messages[1]) + ' ' + viewerState.getPage());

							decode_pdf.updateZoom(oldScaling, viewerState.getPage());
							gui.refreshDisplay();
						}

						// Blocks the calling thread, polling every 5 seconds, until the viewer is
						// no longer busy; an interruption is only logged.
						while (ViewerState.isBusy())
							try {
								Thread.sleep(5000);
							} catch (final Exception e) {
							if (LogWriter.isOutput())
								LogWriter.writeLog(messages[0] + e);
							}

						// queue the ranges of every entry on the new page
						if (oldPage != id && viewerState.isRangeQueueMode()) {

							// In range queue mode, and only after a page change, the ranges of
							// every entry on page id are gathered and queued together. Each entry
							// holds either one int[] or an int[][] of areas.
							final RangeBuilder range = new RangeBuilder();
							for (int ii = 0; ii != pageListView.getEntryCount(); ii++) {

								if (pageListView.getPageNumbers().get(ii) == id) {
									final Object data = pdf_selectpage.getPageRanges().get(ii);
									if (data instanceof int[])
										range.add((int[]) data);

									if (data instanceof int[][]) {
										final int[][] areas = (int[][]) data;
										for (int j = 0; j != areas.length; j++) {
											range.add(areas[j]);
										}
									}
								}

							}
							range.finish();
							final int[][] pagesToRender = range.build();
							decode_pdf.getRenderer().queue(pagesToRender, true, id);
						}

						// queue only the ranges of the selected entry
						if (!viewerState.isRangeQueueMode()) {
							// Otherwise only the selected entry's ranges are queued. A single
							// int[] is wrapped into a one-row int[][]; anything else is cast to
							// int[][].
							final Object ranges = pageListView.getEntryRanges().get(selectedIndex);
							if (ranges instanceof int[])
								decode_pdf.getRenderer()
										.queue(new int[][]{(int[]) ranges}, true, id);
							else
								decode_pdf.getRenderer().queue((int[][]) ranges, true, id);

						}

						// update counter and status
						decode_pdf.getLayout().reset();

						decode_pdf.updatePage(viewerState.getPage());
					}
				}

			}
			// Runs on every call with null args, busy or not.
			gui.getNavigator().update(gui);
		}

		// check for the end page
		if (pageListView != null && (viewerState.getPage() == pdf_selectpage.getEndPage()) && (pageListView.getSelectedIndex() == 0)) {
			// Only checked after a selection ran, since pageListView stays null otherwise.
			status = ViewerConstants.END_PAGE_REACHED;
		}
		return status;
	}

	/**
	 * messages[1] is the key for the status text shown before the page number; messages[0]
	 * prefixes logged sleep errors.
	 */
	private final static String[] messages = decode(new String[] { "", "" });

	/** removes the character masking from the message keys */
	private static String[] decode(final String[] masked) {
		final String[] plain = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			final char[] chars = masked[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				final int key;
				switch (i % 5) {
				case 0:
					key = 79;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 37;
					break;
				default:
					key = 14;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			plain[n] = new String(chars).intern();
		}
		return plain;
	}
	}
