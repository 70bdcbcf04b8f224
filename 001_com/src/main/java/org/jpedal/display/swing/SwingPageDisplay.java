/*
 * Installs itself as the Swing view inside the decoder's panel and forwards page display and zoom
 * requests to the inherited viewer object. The constructor wires mouse motion, mouse wheel, zoom
 * and resize handlers. It then sizes the decoder panel to the right-hand side of the split pane
 * and adds this component to it. Only drawPage, refreshView and applyZoom reach the viewer.
 * Several getters throw UnsupportedOperationException, so callers must not rely on them for this
 * display.
 */
package org.jpedal.display.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javafx.scene.layout.Pane;

import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jpedal.DecoderPanel;
import org.jpedal.PdfDecoder2;
import org.jpedal.display.Display;
import org.jpedal.display.DisplayMode;
import org.jpedal.display.DisplayOption;
import org.jpedal.display.PageListener;
import org.jpedal.gui.GuiContainer;
import org.jpedal.objects.acroforms.FormRenderer;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.text.TextLines;
import org.jpedal.utils.Messages;

/**
 * Swing display which passes page changes and zoom on to the viewer component.
 */
public class SwingPageDisplay extends PageDisplayBase implements Display{
	
	/**
	 * Attaches the mouse motion, mouse wheel and zoom listeners before the viewer is configured
	 * and before this component is added to the decoder panel, so events from the first layout are
	 * already handled.
	 */
	public SwingPageDisplay(final GuiContainer gui, final PdfDecoder2 decoder) {
			
        super(decoder);

        addMouseMotionListener(new MouseMotionHandler(this,gui));
        addMouseWheelListener(new MouseWheelHandler(this,gui));
        
        viewer.zoomProperty().addListener(new ZoomListener(this,gui));

        viewer.configure(gui.getProperties().getValue(1),gui.getProperties().getValue(2));

        ((DecoderPanel) decoder).removeAll();
        ((JSplitPane) gui.getDisplayPane()).getRightComponent().addComponentListener(new ResizeListener(this, gui,decoder));

        //actual size of visible area
        Dimension size = ((JSplitPane) gui.getDisplayPane()).getRightComponent().getSize();
        // Only the width shrinks: for example, a right pane of 800 by 600 gives a decoder panel of
        // 798 by 600.
        size.setSize(size.getWidth() - 2, size.getHeight());


        ((DecoderPanel) decoder).setSize(size);
        ((DecoderPanel) decoder).setLayout(new BorderLayout());

        // BorderLayout rejects a constraint name it does not recognise with
        // IllegalArgumentException. In that case the message is shown and the GUI view is still
        // updated instead of construction failing.
        try {
            ((DecoderPanel) decoder).add(strings[1], this);
        } catch (IllegalArgumentException ie) {

        	try{
            gui.showMessage(Messages.getMessage(strings[0])+' '+ie);

            // updateView touches Swing components, so it runs at once only on the event dispatch
            // thread; from any other thread it is queued through invokeLater as a LayoutTask.
            if (SwingUtilities.isEventDispatchThread())
                gui.updateView(SwingConstants.TOP, SwingConstants.LEFT);
            else
                SwingUtilities.invokeLater(new LayoutTask(this, gui));
        	}catch(IllegalArgumentException e){
        		throw e;
        	}
        }
    }

    /**
     * Only the page number is passed to the viewer; scale, page height, renderer and the TIFF flag
     * are not read here.
     */
    @Override
    public void drawPage(final float scale, final int currentPage, final int pageHeight, final DynamicRenderer dynamicRenderer, final boolean isMultiPageTiff) {
		viewer.showPage(currentPage);
    }

    @Override
    public void invalidateView() {
    }

    /**
     * The mode argument does not change the result: it is always the decoder panel's current width
     * and height, as a two-element array.
     */
    @Override
    public int[] getViewSize(final int mode) {
    	final int[] values =new int[2];
		values[0]=((DecoderPanel) viewer.getDecoder()).getSize().width;
        values[1]=((DecoderPanel) viewer.getDecoder()).getSize().height;

        return values;
    }

    @Override
    public void setDisplayMode(final DisplayMode mode) {
    }

    @Override
    public void setShowBorders(final boolean showBorders) {
    }

    @Override
    public void setInteractive(final boolean isInteractive) {
    }

    @Override
    public void clearPage() {
    }

    @Override
    public void setPageNumber(int pageNumber) {
    }

	@Override
	public void scrollTo(Rectangle area) {
	}

    @Override
    public final void updateViewport(final int page, final int hAlign) {
    }
    
    @Override
    public void refreshView() {
    	viewer.refresh();
    }
    
    /**
     * The target zoom is taken from the decoder's current scaling, not from newScaling, and
     * setZoom is called only when that differs from the viewer's zoom property, so repeated calls
     * with the same scaling do not fire the zoom listener again.
     */
    @Override
    public void applyZoom(final float newScaling) {

    	try{
        if (viewer.getDecoder().getScaling()!= viewer.zoomProperty().doubleValue()) {
            viewer.setZoom(viewer.getDecoder().getScaling());
        }
    	}catch(IllegalArgumentException e){
    		throw e;
    	}
    }

    
    @Override
    public void refreshLayout() {
    }
   
    @Override
    public AffineTransform getTransform(final Rectangle updateRect) {
        return null;
    }

    @Override
    public AffineTransform getTransformFor(final int[] panelChanged) {
        return null;
    }

    @Override
    public void paintForms(final Graphics2D g2, final FormRenderer formRenderer, final TextLines formFactory) {
    }

    @Override
    public void drawRegion(final int[] x, final int y, final int count, final int page, final int col) {
    }

    @Override
    public void drawHighlight(final Rectangle highlightedArea, final Color highlightColor, final int page, final int textMarkingStatus, final int bitsToXOr) {
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void setDisplayOption(DisplayOption option, boolean value) {
    }

    @Override
    public void paintOverlay(final Graphics g, final float scaling) {
    }

    @Override
    public void flushCache() {
	}

	@Override
	public void revalidatePage() {
	}

	/**
	 * getSelection, getScale, getVisibleArea, setVisibleArea, getPageRectangle and attachPane all
	 * throw UnsupportedOperationException, each with its own message from strings.
	 */
	@Override
	public int[] getSelection() {
		
		throw new UnsupportedOperationException(strings[2]);
	}

	@Override
	public double getScale() {
		
		throw new UnsupportedOperationException(strings[5]);
	}

	@Override
	public Rectangle getVisibleArea() {

		throw new UnsupportedOperationException(strings[6]);
	}

	@Override
	public void setVisibleArea(Rectangle rectangle, boolean b) {
		
		throw new UnsupportedOperationException(strings[4]);
	}

	@Override
	public void setPageListener(boolean on, PageListener pageListener) {
	}

	@Override
	public void setPage(int pageNum) {
		
	}

	@Override
	public void setProperty(int key, Object value) {
	}

	@Override
	public int getPageHeight(int page) {

		return 0;
	}

	@Override
	public int getPageOffset(int page) {

		return 0;
	}

	@Override
	public int[] getPageSizes() {

		return new int[0];
	}

	@Override
	public int getScaledValue(int scaledValue, float scaling) {

		return 0;
	}

	@Override
	public float getZoomFactor() {
		return 0;
	}
	
	@Override
	public Rectangle getPageRectangle() {
		
		throw new UnsupportedOperationException(strings[7]);
	}

	@Override
	public void setPageSizes(int[] sizes) {
	}

	@Override
	public boolean handleEvent(DisplayOption event) {

		return false;
	}

	@Override
	public void attachPane(Pane insetsPane, FormRenderer renderer,TextLines formFactory) {
		
		throw new UnsupportedOperationException(strings[3]);

	}

	/**
	 * Messages used by this class, filled once at class initialisation and read by fixed index: 1
	 * is the layout constraint, 0 is the prefix of the error message, and the other indexes are
	 * the messages of the unsupported-operation exceptions.
	 */
	final private static String[] strings;

	static {
		String[] encoded = {"", "", "", "", "", "", "", ""};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			// Each slot is decoded separately, so strings has the same length and order as
			// encoded.
			strings[i] = decode(encoded[i]);
		}
	}

	// strings are stored XOR-masked with a repeating five value key
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key depends only on the character's position modulo 5. For example, index 7
			// gives 7 % 5 = 2 and uses the case 2 key, and index 10 wraps back to case 0. Because
			// XOR undoes itself, running decode twice returns the input.
			switch (i % 5) {
				case 0:
					key = 19;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 114;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 60;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded texts share one String instance.
		return new String(chars).intern();
	}
}
