package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.NullableDouble;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/// <summary>
/// Represents a PDF explicit destination
/// </summary>
/// <remarks>An explicit destination is represented as either an array with the page object and a specific fit mode or it is represented as a bookmark dict and
/// the destiantion is in the D entry of the dictionary.  This may contain much more information than just a page to go to.</remarks>
@AtalaInternal
public class ExplicitDestination implements Destination
{
	/// <summary>
	/// The D element for the destination, if it is of that type.
	/// </summary>
	private byte[] destBytes;

	/// <summary>
	/// The D element for the destination, if it is of that type.
	/// </summary>
	private String destName;

	/// <summary>
	/// The destination page
	/// </summary>
	private ObjectProxy page;

	/// <summary>
	/// The fit mode to use on the page.  This indicates how to position within the page
	/// </summary>
	private FitMode fitMode = FitMode.XYZ;

	// the coordinates below are only set when the fit mode uses them

	/// <summary>
	/// Top coordinate
	/// </summary>
	public NullableDouble<Double> _top = new NullableDouble<Double>((Double)null);
	/// <summary>
	/// Left coordinate
	/// </summary>
	public NullableDouble<Double> _left = new NullableDouble<Double>((Double)null);
	/// <summary>
	/// Bottom coordinate
	/// </summary>
	public NullableDouble<Double> _bottom = new NullableDouble<Double>((Double)null);
	/// <summary>
	/// Right coordinate
	/// </summary>
	public NullableDouble<Double> _right = new NullableDouble<Double>((Double)null);
	/// <summary>
	/// Zoom, for XYZ
	/// </summary>
	public NullableDouble<Double> _zoom = new NullableDouble<Double>((Double)null);

	/// <summary>
	/// Creats a new instance of this class
	/// </summary>
	public ExplicitDestination()
	{
	}

	/// <summary>
	/// Creates a new instance of the ExplicitDestination class
	/// </summary>
	/// <param name="obj">The object defining the destination</param>
	/// <param name="document">The parent document</param>
	/// <param name="sourceObject">The object that is the source object, if any (NOTE, this may be null)</param>
	public ExplicitDestination(PdfObject obj, PdfDocument document, ObjectEntry sourceObject)
	{
		AtomicReference<ObjectEntry> ref = new AtomicReference<ObjectEntry>(sourceObject);
		PdfObject source = document.dereferenceFileObjectIfNeeded(obj, ref);
		sourceObject = ref.get();

		// the object might be an array, name, hex string, literal string or dictionary
		if (source instanceof PdfArray) {
			PdfArray array = (PdfArray)source;

			if (array.get(0) instanceof PdfNull) {
				// it is null, so just create an empty proxy
				setPage(ObjectProxy.emptyPage(document));
			} else if (array.get(0) instanceof PdfObjectDef) {
				// it is a reference to a page.
				PdfObjectDef pageDef = (PdfObjectDef)array.get(0);
				ObjectEntry pageEntry = document.getXrefTable().get(pageDef.getId(), pageDef.getGeneration());

				// proxy the page
				setPage(document.getProxyCache().getProxy(pageEntry));
			} else if (array.get(0) instanceof PdfNumber) {
				// it is an index into the catalog pagelist
				// defer resolution until the catalog has been read
				PdfNumber index = (PdfNumber)array.get(0);
				if (!index.isInt()) {
					throw new PdfException(strings[8]);
				} else {
					PdfCatalog catalog = document.getCatalog();
					if (catalog != null) {
						catalog.getToDo().add(new CatalogDestinationTask(this, catalog, index.getIValue(), document, this));
					}
				}
			} else {
				// not sure what to do
				throw new PdfException(strings[10] + array.get(0).getClass().getName());
			}

			// convert to a fit mode
			PdfName fitType = (PdfName)TypeCaster.as(array.get(1), PdfName.class);
			if (fitType == null) {
				PdfLiteralString str = (PdfLiteralString)TypeCaster.as(array.get(1), PdfLiteralString.class);
				if (str == null) {
					throw new PdfException(strings[9]);
				}
				fitType = new PdfName(str.toString());
			}

			// set the fit mode
			setFitMode(FitMode.XYZ.valueof(fitType == null ? null : fitType.getValue()));

			// get the appropriate coords
			switch (getFitMode()) {
			case XYZ:
				setLeft(parseCoordinate(array.get(2)));
				setTop(parseCoordinate(array.get(3)));
				setZoom(parseCoordinate(array.get(4)));
				break;
			case FIT_B:
			case FIT_H:
				setTop(parseCoordinate(array.get(2)));
				break;
			case FIT_V:
				setLeft(parseCoordinate(array.get(2)));
				break;
			case FIT_R:
				setLeft(parseCoordinate(array.get(2)));
				setTop(parseCoordinate(array.get(5)));
				setRight(parseCoordinate(array.get(4)));
				setBottom(parseCoordinate(array.get(3)));
				break;
			default:
				// no args
				break;
			}
		} else if (source instanceof PdfName) {
			// it is probably a named destination
			setDestName(((PdfName)source).getValue());
		} else if (source instanceof HexUtil) {
			// a string destination, kept as raw bytes
			setDestBytes(((PdfByteData)PdfObjectSerializer.fromFilePdfObject(document, source, null, true, sourceObject)).getData());
		} else if (source instanceof PdfLiteralString) {
			// these are actually 'just names'
			setDestName((String)PdfObjectSerializer.fromFilePdfObject(document, source, null, true, sourceObject));
		} else if (source instanceof PdfDictionary) {
			// it could be a destination dict
			PdfDestinationDict destinationDict = (PdfDestinationDict)FieldParent.fromFilePdfDict(document, (PdfDictionary)source, PdfDestinationDict.class, sourceObject);
			if (destinationDict != null) {
				// copy from the D
				this.copyFrom(destinationDict.getD());
			} else {
				throw new PdfException(strings[11] + source.getClass().getName());
			}
		} else if (source.getType() != PdfObjectType.NULL) {
			// not sure what to do
			throw new PdfException(strings[12] + source.getClass().getName());
		}
	}

	// copy all elements of the given dest into this one
	private void copyFrom(ExplicitDestination other)
	{
		this.setBottom(other.getBottom());
		this.setDestBytes(other.getDestBytes());
		this.setDestName(other.getDestName());
		this.setFitMode(other.getFitMode());
		this.setLeft(other.getLeft());
		this.setPage(other.getPage());
		this.setRight(other.getRight());
		this.setTop(other.getTop());
		this.setZoom(other.getZoom());
	}

	/*
	 * Parse a coordinate
	 */
	private NullableDouble<Double> parseCoordinate(PdfObject value)
	{
		if (value == null || value instanceof PdfNull) {
			return new NullableDouble<Double>((Double)null);
		}
		if (!(value instanceof PdfNumber)) {
			throw new PdfException(strings[14] + value.getType().toString());
		}
		PdfNumber number = (PdfNumber)value;
		return new NullableDouble<Double>(number.getValue());
	}

	// ***********************************************************************
	// writing
	// ***********************************************************************

	/// <summary>
	/// Write the object to the PDF destination
	/// </summary>
	/// <param name="owner">The owner entry</param>
	/// <param name="writer">The document writer</param>
	@Override
	public void toStream(ObjectEntry owner, PdfDocumentWriter writer)
	{
		// see if it's a null object
		if (isNullDestination()) {
			try {
				PdfObjectSerializer.writeObject(null, owner, writer, null);
			} catch(IOException ex) {
				PdfErrors.exception(strings[1], ex);
			}
		} else {
			// only one of the bytes, the name and the page may be set
			if ((getDestBytes() != null && getDestName() != null)
					|| (getDestBytes() != null && getPage() != null)
					|| (getDestName() != null && getPage() != null)) {
				throw new PdfException(strings[0]);
			} else if (getDestBytes() != null) {
				PdfByteData data = new PdfByteData();
				data.setData(getDestBytes());
				data.toStream(owner, writer);
			} else if (this.getDestName() != null) {
				try {
					PdfObjectSerializer.writeName(this.getDestName(), owner, writer);
				} catch (IOException ex) {
					PdfErrors.exception(strings[6], ex);
				}
			} else {
				if (writer.hasReference(this)) {
					try {
						owner = writer.getReference(this);
						PdfObjectSerializer.writeReferenceDefinitionBegin(this, owner, writer);
					} catch (IOException ex) {
						PdfErrors.exception(strings[7], ex);
					}
				}
				try {
					writer.getWriter().println("");
					writer.getWriter().indent();

					// write the page
					if (getPage().getXrefEntry() != null) {
						writer.getWriter().print(getPage().getXrefEntry().getID() + " " + getPage().getXrefEntry().getGeneration() + strings[5]);
					} else if (getPage().getPage() != null) {
						PdfObjectSerializer.writeReferencedObject(getPage().getPage(), owner, writer);
					} else {
						// invalid entry
						throw new PdfException(strings[4]);
					}
					PdfObjectSerializer.writeObject(this.getFitMode(), owner, writer, new PdfPropertyInfo());
				} catch (IOException ex) {
					PdfErrors.exception(strings[3], ex);
				}

				try {
					// now any coords dependent upon the fit mode
					switch (getFitMode()) {
					case XYZ:
						PdfObjectSerializer.writeObject(this.getLeft().get(), owner, writer, new PdfPropertyInfo());
						PdfObjectSerializer.writeObject(this.getTop().get(), owner, writer, new PdfPropertyInfo());
						PdfObjectSerializer.writeObject(this.getZoom().get(), owner, writer, new PdfPropertyInfo());
						break;
					case FIT_B:
					case FIT_H:
						PdfObjectSerializer.writeObject(this.getTop().get(), owner, writer, new PdfPropertyInfo());
						break;
					case FIT_V:
						PdfObjectSerializer.writeObject(this.getLeft().get(), owner, writer, new PdfPropertyInfo());
						break;
					case FIT_R:
						PdfObjectSerializer.writeObject(this.getLeft().get(), owner, writer, new PdfPropertyInfo());
						PdfObjectSerializer.writeObject(this.getBottom().get(), owner, writer, new PdfPropertyInfo());
						PdfObjectSerializer.writeObject(this.getRight().get(), owner, writer, new PdfPropertyInfo());
						PdfObjectSerializer.writeObject(this.getTop().get(), owner, writer, new PdfPropertyInfo());
						break;
					default:
						// no args
						break;
					}

					writer.getWriter().exdent();
					writer.getWriter().println("");
					if (writer.hasReference(this)) {
						PdfObjectSerializer.writeReferenceDefinitionEnd(this, owner, writer);
					}
				} catch (IOException ex) {
					PdfErrors.exception(strings[2], ex);
				}
			}
		}
	}

	/// <summary>
	/// Looks up the named destination in the catalog, first in its Dests and then in its name tree
	/// </summary>
	/// <param name="catalog">catalog containing the destination</param>
	/// <returns>the destination found for the name, or null</returns>
	public final ExplicitDestination flattenNamedDestination(PdfCatalog catalog)
	{
		if (getDestName() == null) {
			throw new PdfException(strings[13]);
		}
		if (catalog.getDests() != null)
		{
			ExplicitDestination destination = catalog.getDests().lookUp(getDestName());

			// return it in this case, otherwise we drop through to the name tree
			if (destination != null) {
				return destination;
			}
		}
		// do a lookup in the name tree
		return catalog.getNames() != null && catalog.getNames().getDests() != null ? catalog.getNames().getDests().lookUp(getDestName()) : null;
	}

	/// <summary>
	/// Checks whether the explicit destination is null
	/// </summary>
	public final boolean isNullDestination()
	{
		return getDestBytes() == null && getDestName() == null && getPage() == null;
	}

	/// <summary>
	/// Gets or sets the D element for the destination, if it is of that type
	/// </summary>
	public final byte[] getDestBytes()
	{
		return destBytes;
	}

	public final void setDestBytes(byte[] value)
	{
		this.destBytes = value;
	}

	/// <summary>
	/// Gets or sets the D element for the destination, if it is of that type
	/// </summary>
	public final String getDestName()
	{
		return destName;
	}

	public final void setDestName(String value)
	{
		this.destName = value;
	}

	/// <summary>
	/// Gets or sets the destination page
	/// </summary>
	public final ObjectProxy getPage()
	{
		return page;
	}

	public final void setPage(ObjectProxy value)
	{
		this.page = value;
	}

	/// <summary>
	/// Gets or sets the fit mode to use on the page.  This indicates how to position within the page
	/// </summary>
	public final FitMode getFitMode()
	{
		return fitMode;
	}

	public final void setFitMode(FitMode value)
	{
		this.fitMode = value;
	}


	/// <summary>
	/// Gets or sets the top coordinate
	/// </summary>
	public final NullableDouble<Double> getTop()
	{
		return _top;
	}

	public final void setTop(NullableDouble<Double> value)
	{
		this._top = value;
	}

	/// <summary>
	/// Gets or sets the left coordinate
	/// </summary>
	public final NullableDouble<Double> getLeft()
	{
		return _left;
	}

	public final void setLeft(NullableDouble<Double> value)
	{
		this._left = value;
	}

	/// <summary>
	/// Gets or sets the bottom coordinate
	/// </summary>
	public final NullableDouble<Double> getBottom()
	{
		return _bottom;
	}

	public final void setBottom(NullableDouble<Double> value)
	{
		this._bottom = value;
	}

	public final NullableDouble<Double> getRight()
	{
		return _right;
	}

	public final void setRight(NullableDouble<Double> value)
	{
		this._right = value;
	}

	/// <summary>
	/// Gets or sets Zoom, for XYZ
	/// </summary>
	public final NullableDouble<Double> getZoom()
	{
		return _zoom;
	}

	public final void setZoom(NullableDouble<Double> value)
	{
		this._zoom = value;
	}


	private static final String[] strings;
	static {
		String[] encoded = new String[] {
			"", "", "", "", "",
			"", "", "", "", "",
			"", "", "", "", ""
		};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 5) {
				case 0:
					key = 60;
					break;
				case 1:
					key = 121;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 13;
					break;
				}
				chars[j] = (char)(chars[j] ^ key);
			}
			strings[i] = new String(chars).intern();
		}
	}

}
