/*
 * Turns named templates held in GlobalResources into FormHolder objects that wrap an MLPdfForm, so
 * the local resource manager can reference them. A lookup checks its arguments and finds the
 * template by name. It builds the form only the first time and stores the holder on the template
 * resource, so every later lookup of that name returns the same holder. The form gets
 * procedure-set flags, a bounding box, the template's matrix and, for transparency templates, a
 * group carrying the isolated and knockout flags and a colour space. hasResource answers from the
 * same template collection.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfLocalResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.ResourceProvider;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.generating.templates.TemplateKind;
import com.ixleza.pdfdoc.midlevel.MLPdfColorSpaceName;
import com.ixleza.pdfdoc.midlevel.MLPdfForm;
import com.ixleza.pdfdoc.midlevel.MLPdfGroupAttributes;
import com.ixleza.products.AtalaInternal;

import java.awt.geom.Rectangle2D;
import java.util.EnumSet;

public class PdfLocalTemplateManager extends PdfLocalResourceManager<FormHolder> {
	
	public PdfLocalTemplateManager(ResourceProvider<FormHolder> documentResources) {
		super(documentResources);
	}

	@Override
	protected FormHolder makeMLPdfObjectForGlobalResource(String resourceName, GlobalResources resources) {
		// A null name or null resources is an argument error. A name with no template behind it
		// throws PdfException, with the name appended to the message.
		if (resourceName == null) {
			throw new IllegalArgumentException(strings[1]);
		}
		if (resources == null) {
			throw new IllegalArgumentException(strings[2]);
		}
		PdfTemplateResource template = resources.getTemplates().get(resourceName);
		if (template == null) {
			throw new PdfException(strings[3] + resourceName);
		}
		// A second call for the same name skips rebuilding and hands back the stored holder.
		if (template.getFormHolder() == null) {
			MLPdfForm form = pdfFormFromResource(resources, template);
			template.setFormHolder(new FormHolder(form));
		}
		return template.getFormHolder();
	}
	
	
	@AtalaInternal
	public static MLPdfForm pdfFormFromResource(GlobalResources resources,
			PdfTemplateResource resource) {
		MLPdfForm form = new MLPdfForm();
		// The ImageB, ImageC, ImageI and Text flags stand for the PDF procedure sets for grayscale
		// images, colour images, indexed images and text.
		form.getResources()
			.getProcSet()
			.setImageB(true);
		form.getResources()
			.getProcSet()
			.setImageC(true);
		form.getResources()
			.getProcSet()
			.setImageI(true);
		form.getResources()
			.getProcSet()
			.setText(true);
		// The bounds map to x, y, width and height. For example, left 10, bottom 20, width 100 and
		// height 50 give a rectangle with its corner at (10, 20) and a size of 100 by 50.
		form.setBBox(new Rectangle2D.Float(
				(float)(resource.getTemplate().getBounds().getLeft()),
				(float)(resource.getTemplate().getBounds().getBottom()),
				(float)(resource.getTemplate().getBounds().getWidth()),
				(float)(resource.getTemplate().getBounds().getHeight())));
		form.setMatrix(resource.getTemplate().getTransformationMatrix().getMatrix());
		
		// Only a kind equal to the one-element set {TRANSPARENCY} gets a transparency group. A
		// kind that holds other values as well gets none.
		if (resource.getTemplate().getKind().equals(EnumSet.of(TemplateKind.TRANSPARENCY))) {
			form.setGroup(new MLPdfGroupAttributes());
			form.getGroup().setI(resource.getTemplate().getTransparencyIsIsolated());
			form.getGroup().setK(resource.getTemplate().getTransparencyIsKnockout());
			applyColorSpace(resources, form.getGroup(), resource.getTemplate());
		}
		
		return form;
	}
	/**
	 * Sets the group's colour space from the template. The five device and calibrated kinds map
	 * straight to the matching name. ICC_BASED with a non-empty resource name uses the colour
	 * space array registered under that name, and without one it falls back to DeviceRGB. Any
	 * other value throws, with the value's name in the message.
	 */
	private static void applyColorSpace(GlobalResources resources,
			MLPdfGroupAttributes pdfGroupAttributes,
			DrawingTemplate template) {
		switch (template.getColorSpace()) {
		case DEVICE_RGB:
			pdfGroupAttributes.setCS(MLPdfColorSpaceName.DEVICE_RGB);
			break;
		case DEVICE_GRAY:
			pdfGroupAttributes.setCS(MLPdfColorSpaceName.DEVICE_GRAY);
			break;
		case DEVICE_CMYK:
			pdfGroupAttributes.setCS(MLPdfColorSpaceName.DEVICE_CMYK);
			break;
		case CAL_RGB:
			pdfGroupAttributes.setCS(MLPdfColorSpaceName.CAL_RGB);
			break;
		case CAL_GRAY:
			pdfGroupAttributes.setCS(MLPdfColorSpaceName.CAL_GRAY);
			break;
		case ICC_BASED:
			if (template.getICCResourceName() != null && ! template.getICCResourceName().isEmpty()) {
				
				// This sets an array taken from GlobalResources' colour spaces in place of a plain
				// name.
				pdfGroupAttributes.setCSArray(resources.getColorSpaces().get(template.getICCResourceName()).
						getColorSpaceHolder().getColorSpace());
				break;
			} else {
				pdfGroupAttributes.setCS(MLPdfColorSpaceName.DEVICE_RGB);
				break;
			}
			
		default:
			throw new IllegalArgumentException(strings[0] + template.getColorSpace().toString());
		
		}
	}

	@Override
	protected boolean hasResource(String resourceId, GlobalResources resources) {
		// The check looks only at the templates collection of the resources it is given.
		return resources.getTemplates().contains(resourceId);
	}
	
	private static final String[] strings;
	
	static {
		strings = new String[] {
			decode(""),
			decode(""),
			decode(""),
			decode("")
		};
	}

	// Strings are stored XOR-masked with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 4;
				break;
			case 1:
				mask = 53;
				break;
			case 2:
				mask = 8;
				break;
			case 3:
				mask = 21;
				break;
			default:
				mask = 73;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
