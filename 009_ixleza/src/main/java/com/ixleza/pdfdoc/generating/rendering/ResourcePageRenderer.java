/*
 * Renders page content into a ContentGraphics stream while turning document-wide (global) names of
 * fonts, images, templates and color spaces into page-local names through LocalResources, and
 * throws PdfException for names the global resources do not hold. A stack of GraphicsState objects
 * is pushed and popped together with the graphics' own save and restore, so the renderer always
 * knows the current fill color, stroke color and local font name. Color operators are issued only
 * when a requested color differs from what that state records. Drawing templates get their own
 * renderer that shares the global resources, writer and page but has separate local resources.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.ChannelColor;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.LocalResources;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.midlevel.ContentGraphics;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.products.AtalaInternal;

import java.util.Stack;

@AtalaInternal
public class ResourcePageRenderer extends PdfPageRenderer
{
	/**
	 * Receives every graphics and color call; replaced wholesale by setGraphics or
	 * wipeOutExistingGraphics.
	 */
	private ContentGraphics graphics;
	
	/**
	 * Top entry is the current state; gSave and gRestore keep it in step with the graphics' own
	 * save stack.
	 */
	private Stack<GraphicsState> gStateStack;

	private LocalResources localResources;
	private PdfPage mlPdfPage;
	private PdfDocumentWriter context;
    /**
     * Passed on unchanged to renderers made for drawing templates.
     */
    private boolean embedGeneratedContent;
	
	private static final String emptyPrefix = "";
	private static final String emptySuffix = "";
	
	
	/**
	 * Local resources, page and context are checked and stored before the surfaces are built,
	 * because both surfaces receive this renderer as they are constructed.
	 */
	public ResourcePageRenderer(GlobalResources globalResources, LocalResources localResources, PdfDocumentWriter context, PdfPage page, boolean embedGeneratedContent)
	{
		super(globalResources);
		
		if(localResources == null) throw new IllegalArgumentException(messageTable[2]);
		setLocalResources(localResources);
		
		if(page == null) throw new IllegalArgumentException(messageTable[3]);
		setMLPdfPage(page);
		
		if(context == null) throw new IllegalArgumentException(messageTable[1]);
		setContext(context);
		
	    setDrawingSurface(new GraphicsDrawingSurface(this));
	    
	    setTextSurface(new TextSurface(this));
	    
	    setGraphics(new ContentGraphics());
	    getGraphics().setMatrixPrecision(5);
	    getGraphics().setLinePrecision(5);
	    getGraphics().setFontPrecision(5);
	    getGraphics().setColorPrecision(5);

	    // Seeding one state lets getGState and the color comparisons work before any gSave.
	    gStateStack = new Stack<GraphicsState>(); 
	    gStateStack.push(new GraphicsState());
	    
	    setEmbedGeneratedContent(embedGeneratedContent);
	}
	
	
	private String qualifyResourceName(String localFontName, boolean usesEmbedded)
	{
		if(usesEmbedded)
		{
			return emptyPrefix + localFontName + emptySuffix;
		}
		else
		{
			return emptyPrefix + localFontName;
		}
	}
	

	/**
	 * Both branches resolve the same local name and differ only in the flag passed to
	 * qualifyResourceName.
	 */
	@AtalaInternal
	public String referToFont(String globalFontName, boolean usesEmbedded)
	{
		// Rejects fonts unknown to the global resources before any local name is looked up.
		if(getGlobalResources().getFonts().contains(globalFontName) == false)
		{
			throw new PdfException(messageTable[11] + globalFontName + messageTable[12]);
		}
		// If we're an embedded resource...
		if(usesEmbedded)
		{
			// get the local base font name...
			String localFontName = getLocalResources().getFonts().localResourceNameForGlobalResource(globalFontName, getGlobalResources());

			return qualifyResourceName(localFontName, true);
		}
		else
		{			
			String localFontName = getLocalResources().getFonts().localResourceNameForGlobalResource(globalFontName, getGlobalResources());

			return qualifyResourceName(localFontName, false);
		}
	}

	/**
	 * Same check-then-map pattern as referToFont, without qualification.
	 */
	@AtalaInternal
	public String referToImage(String globalImageName)
	{

		if(getGlobalResources().getImages().contains(globalImageName) == false)
		{
			throw new PdfException(messageTable[6] + globalImageName + messageTable[5]);
		}
		return getLocalResources().getImages().localResourceNameForGlobalResource(globalImageName, getGlobalResources());
	}

	@AtalaInternal
	String referToTemplate(String globalTemplateName)
	{

		if(getGlobalResources().getTemplates().contains(globalTemplateName) == false)
		{
			throw new PdfException(messageTable[10] + globalTemplateName + messageTable[9]);
		}
		return getLocalResources().getTemplates().localResourceNameForGlobalResource(globalTemplateName, getGlobalResources());
	}

	
	/**
	 * A null name yields null rather than an exception; applyColorSpace relies on this to fall
	 * back to the color's own color space.
	 */
	@AtalaInternal
	public String referToColorSpace(String globalColorSpaceName)
	{
		if(globalColorSpaceName == null) return null;
		
		if(getGlobalResources().getColorSpaces().contains(globalColorSpaceName) == false)
		{
			throw new PdfException(messageTable[16] + globalColorSpaceName + messageTable[15]);
		}
		
		return getLocalResources().getColorSpaces().localResourceNameForGlobalResource(globalColorSpaceName, getGlobalResources());
	}
	
	
	@AtalaInternal
	public boolean isUnicodeLocalFontName(String localFontName)
	{
		return localFontName.startsWith(emptyPrefix);
	}

	/**
	 * The returned name is qualified by whether the text or the current font name counts as
	 * Unicode.
	 */
	@AtalaInternal
	public String reportGlobalCharactersUsed(String globalFontName, String text)
	{
		boolean viaUnicode = getTextSurface().textIsUnicode(text) || (isUnicodeLocalFontName(getGState().getLocalFontName()));

		// get the local base font name...
		String localFontName = getLocalResources().getFonts().localResourceNameForGlobalResource(globalFontName, getGlobalResources());

		// record the characters used...
		for(int i = 0; i < text.length(); i++)
		{
			recordGlyphUsage(localFontName, text.charAt(i));
		}

	    return qualifyResourceName(localFontName, viaUnicode);
	}

	private void recordGlyphUsage(String fontResourceName, char character)
	{
	    getLocalResources().getFonts().getGlyphUsage(fontResourceName).add(character);
	}


	/**
	 * The new top is a copy of the current state, so colors set inside the saved scope are dropped
	 * on restore and later comparisons see the outer colors again.
	 */
	@Override
	public void gSave()
	{
		gStateStack.push(new GraphicsState(gStateStack.peek()));
		getGraphics().gSave();
	}

	/**
	 * Calls must stay balanced with gSave: popping the initial state leaves the stack empty, and
	 * the next getGState then throws EmptyStackException.
	 */
	@Override
	public void gRestore()
	{
		gStateStack.pop(); 
		getGraphics().gRestore();
	}
	
	public void drawingSurfaceBegun() 
	{
	}
	
	
	public void drawingSurfaceEnded()
	{
	}

	public final ContentGraphics getGraphics() {
		return graphics;
	}

	public final void setGraphics(ContentGraphics graphics) {
		this.graphics = graphics;
	}
	
	
	/**
	 * Only the graphics object is replaced; the graphics state stack is left as it is.
	 */
	public void wipeOutExistingGraphics() { 
	  setGraphics(new ContentGraphics());   
	}	
	
	public GraphicsState getGState() {
		return gStateStack.peek();
	}	
	
	public final LocalResources getLocalResources() {
		return localResources;
	}

	private final void setLocalResources(LocalResources localResources) {
		this.localResources = localResources;
	}

	
	public final PdfPage getMLPdfPage() {
		return mlPdfPage;
	}

	private final void setMLPdfPage(PdfPage mlPdfPage) {
		this.mlPdfPage = mlPdfPage;
	}

	public final PdfDocumentWriter getContext() {
		return context;
	}

	public final void setContext(PdfDocumentWriter newPdfWriter) {
		this.context = newPdfWriter;
	}


	public final boolean getEmbedGeneratedContent() {
		return embedGeneratedContent;
	}


	public final void setEmbedGeneratedContent(boolean embedGeneratedContent) {
		this.embedGeneratedContent = embedGeneratedContent;
	}
	
	
	
	/**
	 * With no resource name on either color, the color space values are compared by reference;
	 * otherwise the names are compared with equals.
	 */
	private boolean differsInColorSpace(ChannelColor pdfColor, ChannelColor channelColor)
	{
		if(pdfColor.getColorSpaceResourceName() == null && channelColor.getColorSpaceResourceName() == null)
		{ 
			return pdfColor.getColorSpace() != channelColor.getColorSpace();
		}
		else
		{
			return !pdfColor.getColorSpaceResourceName().equals(channelColor.getColorSpaceResourceName());
		}
	}

	
	/**
	 * The color space is set before the channel values in both callers, so the values that follow
	 * go with the new space.
	 */
	private void applyColorSpace(ChannelColor pdfColor, boolean stroke)
	{
		String localResourceName = referToColorSpace(pdfColor.getColorSpaceResourceName());

		// without a local resource name the color's own color space is used
        if(localResourceName != null)
		{
        	getGraphics().setColorSpace(localResourceName, stroke);
		}
		else
		{
			getGraphics().setColorSpace(pdfColor.getColorSpace(), stroke);
		}
	}
	

	private boolean channelsDiffer(ChannelColor pdfColor, ChannelColor channelColor)
	{
		return arraysDiffer(pdfColor.getChannels(), channelColor.getChannels());
	}
	
	
	/**
	 * For device colors no color space is emitted; the channels are written unless the current
	 * fill is also a device color with identical channels. For other colors a change of color
	 * space emits the space and then the channels, while an unchanged space emits channels only
	 * when they differ.
	 */
	@Override
	public void applyFillColorToGraphics(PdfColor color)
	{
		if(color == null) throw new IllegalArgumentException(messageTable[14]);
		
		// TypeCaster.as yields null for colors that are not ChannelColor, which is turned into a
		// PdfException naming the actual class.
		ChannelColor pdfColor = (ChannelColor) TypeCaster.as(color, ChannelColor.class);
		if(pdfColor == null) throw new PdfException(String.format(messageTable[13], color.getClass().getName()));
		
		if(pdfColor.isDeviceColorSpace())
		{
			if(!(getGState().getFillColor().isDeviceColorSpace() && !channelsDiffer(pdfColor, getGState().getFillColor())))
			{
				applyFillChannels(pdfColor);
			}
			return;
		}

		if(differsInColorSpace(pdfColor, getGState().getFillColor())) 
		{
			applyColorSpace(pdfColor, false);
			applyFillChannels(pdfColor);
			return;
		}
		else
		{
			if(channelsDiffer(pdfColor, getGState().getFillColor()))
			{
				applyFillChannels(pdfColor);
			}
		}
	}
	
	/**
	 * A copy is stored as the current fill before output, so the caller's color object can change
	 * later without affecting the next comparison.
	 */
	private void applyFillChannels(ChannelColor pdfColor)
	{
		getGState().setFillColor(new ChannelColor(pdfColor));

		boolean isDeviceColorSpace = pdfColor.isDeviceColorSpace();

		// Only 1, 3 or 4 channels are accepted; device colors use the setColor overloads and other
		// spaces use setColor1, setColor3 or setColor4. A two-channel color reaches the default
		// branch and throws.
		switch(pdfColor.getChannels().length)
		{
		case 1:
			if(isDeviceColorSpace)
			{
				getGraphics().setColor(pdfColor.getChannels()[0]);
			}
			else
			{
			    getGraphics().setColor1(pdfColor.getChannels()[0]);
			}
			break;
		case 3:
			if(isDeviceColorSpace)
			{
				getGraphics().setColor(pdfColor.getChannels()[0], pdfColor.getChannels()[1], pdfColor.getChannels()[2]);
			}
			else
			{
				getGraphics().setColor3(pdfColor.getChannels()[0], pdfColor.getChannels()[1], pdfColor.getChannels()[2]);
			}
			break;
		case 4:
			if(isDeviceColorSpace)
			{
				getGraphics().setColor(pdfColor.getChannels()[0], pdfColor.getChannels()[1], pdfColor.getChannels()[2], pdfColor.getChannels()[3]);
			}
			else
			{
				getGraphics().setColor4(pdfColor.getChannels()[0], pdfColor.getChannels()[1], pdfColor.getChannels()[2], pdfColor.getChannels()[3]);
			}
			break;
		default:
			throw new PdfException(messageTable[4]);
		}
	
	}

	// The following methods mirror the get/set fill color methods but they're 
	//	for stroke: different color, etc.
	
	@Override
	public void applyStrokeColorToGraphics(PdfColor color)
	{
		// Same decision order as the fill path, but against the stroke color in the current state.
		if(color == null) throw new IllegalArgumentException(messageTable[8]);
		
	    ChannelColor pdfColor = (ChannelColor) TypeCaster.as(color, ChannelColor.class);
		if(pdfColor == null) throw new PdfException(String.format(messageTable[7], color.getClass().getName()));
	    
		if(pdfColor.isDeviceColorSpace())
		{
			// An unchanged device stroke color returns early so no redundant operator is written.
			if(getGState().getStrokeColor().isDeviceColorSpace() && !channelsDiffer(pdfColor, getGState().getStrokeColor())) return;
			applyStrokeChannels(pdfColor);
		}
		else
		{
			if(differsInColorSpace(pdfColor, getGState().getStrokeColor())) 
			{
				applyColorSpace(pdfColor, true);
				applyStrokeChannels(pdfColor);
				return;
			}
			else
			{
				if(channelsDiffer(pdfColor, getGState().getStrokeColor()))
				{
					applyStrokeChannels(pdfColor);
				}
			}
		}
	}
	
	
	/**
	 * Lengths are compared first, so [0.5] against [0.5, 0.0] differs at once; otherwise the
	 * values must match exactly by ==.
	 */
	private boolean arraysDiffer(double[] array1, double[] array2)
	{
		if(array1.length != array2.length) return true;
		for(int i = 0; i < array2.length; i++)
		{
			if(array1[i] != array2[i]) return true;
		}
		return false;
	}

	/**
	 * Mirrors applyFillChannels with the stroke setters and stores a copy as the current stroke
	 * color.
	 */
	private void applyStrokeChannels(ChannelColor pdfColor)
	{
		getGState().setStrokeColor(new ChannelColor(pdfColor));

		boolean isDeviceColorSpace = pdfColor.isDeviceColorSpace();

		switch(pdfColor.getChannels().length)
		{
		case 1:
            if(isDeviceColorSpace) 
            {
            	getGraphics().setStrokeColor(pdfColor.getChannels()[0]);
            }
            else
            {
                getGraphics().setStrokeColor1(pdfColor.getChannels()[0]);
            }
            break;
		case 3:
            if(isDeviceColorSpace)
            {
                getGraphics().setStrokeColor(pdfColor.getChannels()[0], pdfColor.getChannels()[1], pdfColor.getChannels()[2]);
            }
            else
            {
                getGraphics().setStrokeColor3(pdfColor.getChannels()[0], pdfColor.getChannels()[1], pdfColor.getChannels()[2]);
            }
            break;
		case 4:
            if(isDeviceColorSpace)
            {
                getGraphics().setStrokeColor(pdfColor.getChannels()[0], pdfColor.getChannels()[1], pdfColor.getChannels()[2], pdfColor.getChannels()[3]);
            }
            else
            {
                getGraphics().setStrokeColor4(pdfColor.getChannels()[0], pdfColor.getChannels()[1], pdfColor.getChannels()[2], pdfColor.getChannels()[3]);
            }
            break;
		default:
			throw new PdfException(messageTable[0]);
		}
	
	}
	

	/**
	 * The template's local resources share the page's document resource map but use the template's
	 * own import info. The new renderer therefore starts with fresh graphics and a fresh state
	 * stack, while the global resources, writer, page and embed flag are shared.
	 */
	@Override
	protected PdfPageRenderer llMakeDrawingTemplateRenderer(DrawingTemplate drawingTemplate)
	{
		LocalResources localResources = new LocalResources(getLocalResources().getDocumentResourceMap(), drawingTemplate.getImportResourceInfo());		
		return new ResourcePageRenderer(getGlobalResources(), localResources, getContext(), getMLPdfPage(), getEmbedGeneratedContent());
        
	}
	
	/**
	 * Holds 17 messages indexed 0 to 16, filled once when the class is initialized.
	 */
	private static final String[] messageTable;
    static
    {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] table = new String[17];
        // Each entry is decoded on its own, and the results keep the same indices.
        for(int index = 0; index < encoded.length; index++)
        {
            table[index] = decodeMessage(encoded[index]);
        }
        messageTable = table;
    }

    // each character is XOR-ed with a repeating five-value key
    private static String decodeMessage(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int position = 0;
        while(position < chars.length)
        {
            int key;
            // The key depends only on the position within the string, so position 7 gives 7 % 5 =
            // 2 and uses 34.
            switch(position % 5)
            {
            case 0:
                key = 25;
                break;
            case 1:
                key = 65;
                break;
            case 2:
                key = 34;
                break;
            case 3:
                key = 48;
                break;
            default:
                key = 104;
                break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        // The result is interned, so equal decoded messages share one String instance.
        return new String(chars).intern();
    }
}
