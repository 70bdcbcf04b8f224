/*
 * Holds a PDF document's information fields: text fields, creation and modification dates, the
 * trapping setting and a map of string custom fields. Every constructor starts from clear(), which
 * sets a default producer and stamps both dates with the current time. fromStream and
 * fromPdfDocumentInformation fill an instance from a parsed document's Info dictionary. append
 * writes this metadata back into an existing PDF as a new xref section, optionally merged into the
 * Info dictionary already there. Every date passes through toSecondsPrecision, so stored dates
 * never carry milliseconds.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.PdfCharacters;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfDocumentInformation;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfTrailer;
import com.ixleza.pdfdoc.midlevel.PdfTrappedState;

import java.io.IOException;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.joda.time.DateTime;

public class PdfDocumentMetadata
{
	private String title = null;
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String value) {
		title = value;
	}
	
	private String subject = null;
	public final String getSubject(){
		return subject;
	}
	public final void setSubject(String value){
		subject = value;
	}
	
	private String author = null;
	public final String getAuthor(){
		return author;
	}
	public final void setAuthor(String value){
		author = value;
	}
	
	private String keywords = null;
	public final String getKeywords(){
		return keywords;
	}
	public final void setKeywords(String value){
		keywords = value;
	}
	
	private String creator = null;
	public final String getCreator(){
		return creator;
	}
	public final void setCreator(String value){
		creator = value;
	}
	
	private String producer = null;
	public final String getProducer(){
		return producer;
	}
	public final void setProducer(String value){
		producer = value;
	}
	
	private DateTime creationDate;
	/**
	 * Rebuilds the value from its fields down to seconds in the same time zone, dropping
	 * milliseconds. For example, 10:15:30.789 becomes 10:15:30.000. A null input returns null.
	 */
	public static DateTime toSecondsPrecision(DateTime value)
	{
		if (value == null)
		{
			return null;
		}
		return new DateTime(value.getYear(), value.getMonthOfYear(), value.getDayOfMonth(),
				value.getHourOfDay(), value.getMinuteOfHour(), value.getSecondOfMinute(), value.getZone());
	}
	public final DateTime getCreationDate()
	{
		return creationDate;
	}
	public final void setCreationDate(DateTime value)
	{
		// The getter therefore returns the truncated value, not the instance that was passed in.
		creationDate = toSecondsPrecision(value);
	}
	
	private DateTime modificationDate;
	public final DateTime getModificationDate(){
		return modificationDate;
	}
	public final void setModificationDate(DateTime value){
		modificationDate = toSecondsPrecision(value);
	}
	
	private PdfTrapSetting documentTrapping;
	public final PdfTrapSetting getDocumentTrapping(){
		return documentTrapping;
	}
	public final void setDocumentTrapping(PdfTrapSetting value){
		documentTrapping = value;
	}
	
	/**
	 * Created once per constructor and emptied by clear(), never replaced. getCustomFields returns
	 * this live map, so entries put through it skip the null checks in addCustomField.
	 */
	private HashMap<String, String> customFields;
	public HashMap<String, String> getCustomFields()
	{
		return customFields;
	}
	
	public PdfDocumentMetadata()
	{
		// The map must exist before clear() runs, because clear() empties it.
		customFields = new HashMap<String,String>();
		clear();
	}

	/**
	 * All eight values override the clear() defaults, including nulls. A null producer removes the
	 * default producer, and a null date stays null.
	 */
	public PdfDocumentMetadata(String title, String author, String subject, String keywords, String creator, String producer, org.joda.time.DateTime creationDate, org.joda.time.DateTime modDate) {
		customFields = new HashMap<String,String>();
		clear();
		setTitle(title);
		setAuthor(author);
		setSubject(subject);
		setKeywords(keywords);
		setCreator(creator);
		setProducer(producer);
		setCreationDate(creationDate);
		setModificationDate(modDate);
	}
	
	/**
	 * Putting a name that is already present replaces its value, so this behaves the same as
	 * updateCustomField.
	 */
	public final void addCustomField(String name, String value)
	{
		if (name == null)
		{
			throw new IllegalArgumentException(strings[2]);
		}
		if (value == null)
		{
			throw new IllegalArgumentException(strings[1]);
		}
		customFields.put(name, value);
	}

	/**
	 * Returns null when no field has this name.
	 */
	public String getCustomField(String name)
	{
		if (name == null)
		{
			throw new IllegalArgumentException(strings[0]);
		}
		return customFields.get(name);
	}
	
	public void removeCustomField(String name)
	{
		if (name == null)
		{
			throw new IllegalArgumentException(strings[6]);
		}
		// Unlike getCustomField, a name that is not present is an error here rather than a silent
		// no-op.
		if (!customFields.containsKey(name))
		{
			throw new IllegalArgumentException(strings[5] + name + strings[4]);
		}
		customFields.remove(name);
	}
	
	/// <summary>
	/// Update the value of a custom field
	/// </summary>
	/// <param name="name">The name to update</param>
	/// <param name="value">The new value</param>
	/// <remarks>If the field name does not exist, it will be added</remarks>
	public void updateCustomField(String name, String value)
	{
		if (name == null)
		{
			throw new IllegalArgumentException(strings[12]);
		}
		if (value == null)
		{
			throw new IllegalArgumentException(strings[13]);
		}
		customFields.put(name, value);
	}
	
	public void clear()
	{
		setTitle(null);
		setAuthor(null);
		setSubject(null);
		setKeywords(null);
		setCreator(null);
		// The producer gets a default string; the other text fields start null.
		setProducer(strings[3]);
		// A single call to now() gives both dates the same value.
		creationDate = modificationDate = toSecondsPrecision(DateTime.now());
		setDocumentTrapping(PdfTrapSetting.NONE);
		customFields.clear();
	}
	
	public static PdfDocumentMetadata fromStream(ImageInputStream source) throws IOException
	{
		return fromStream(source, null);
	}
	
	public static PdfDocumentMetadata fromStream(ImageInputStream source, String password) throws IOException
	{
		if (source == null)
		{
			throw new IllegalArgumentException(strings[10]);
		}
		// The header check runs before full parsing, so input that is not a PDF fails with
		// IllegalArgumentException instead of a parse error.
		if (!new PdfCharacters(source).isPdf())
		{
			throw new IllegalArgumentException(strings[9]);
		}
		PdfDocument doc = new PdfDocument(source, password);
		PdfTrailer trailer = doc.getTrailer();
		if (trailer == null)
		{
			throw new PdfException(strings[11]);
		}
		PdfDocumentInformation docInfo = trailer.getInfo();
		if (docInfo == null)
		{
			// There is no Info dictionary, so defaults are kept, but the clear() producer is
			// removed so it is not reported for a file that has none. Both dates still hold the
			// current time.
			PdfDocumentMetadata meta = new PdfDocumentMetadata();
			meta.setProducer(null);
			return meta;
		}
		return PdfDocumentMetadata.fromPdfDocumentInformation(docInfo);
	}
	
	@com.ixleza.products.AtalaInternal
	public static PdfDocumentMetadata fromPdfDocumentInformation(PdfDocumentInformation docInfo)
	{
		if (docInfo == null)
			throw new IllegalArgumentException(strings[8]);
		// Every clear() default is then overwritten by the dictionary's values, including nulls,
		// so missing dates stay null here.
		PdfDocumentMetadata meta = new PdfDocumentMetadata();
		meta.setTitle(docInfo.getTitle());
		meta.setSubject(docInfo.getSubject());
		meta.setAuthor(docInfo.getAuthor());
		meta.setKeywords(docInfo.getKeywords());
		meta.setCreator(docInfo.getCreator());
		meta.setProducer(docInfo.getProducer());
		meta.setCreationDate(docInfo.getCreationDate());
		meta.setModificationDate(docInfo.getModDate());
		meta.setDocumentTrapping(toTrapSetting(docInfo.getTrapped()));
		// Only entries whose key and value are both String are copied; all other entries are
		// dropped without error.
		for (Object key : docInfo.getExtraEntries().keySet())
		{
			Object value = docInfo.getExtraEntries().get(key);
			if (key instanceof String)
			{
				if (value instanceof String)
					meta.getCustomFields().put((String)key, (String)value);
			}
		}
		return meta;
	}
	
	@com.ixleza.products.AtalaInternal
	static PdfTrapSetting toTrapSetting(PdfTrappedState trapped)
	{
		// Absent maps to NONE, the same setting that clear() uses as its default.
		switch (trapped)
		{
			case False:
				return PdfTrapSetting.FALSE;
			case True:
				return PdfTrapSetting.TRUE;
			case Unknown:
				return PdfTrapSetting.UNKNOWN;
			case Absent:
				return PdfTrapSetting.NONE;
			default:
				throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Reopens the existing document from the stream and writes a new xref section after it, so
	 * earlier objects are left in place.
	 */
	public void append(ImageOutputStream stream, boolean mergeExisting) throws IOException
	{
		if (stream == null)
		{
			throw new IllegalArgumentException(strings[7]);
		}
		PdfDocument doc = new PdfDocument(stream);
		PdfDocumentWriter writer = new PdfDocumentWriter(stream, doc.getXrefTable());
		writer.addNewXrefTable();
		if (mergeExisting && doc.getTrailer().getInfo() != null)
		{
			// The existing dictionary is cloned so the merge does not change the parsed document's
			// copy. This metadata is then merged into the clone.
			writer.setDocumentInformation((PdfDocumentInformation)doc.getTrailer().getInfo().clone());
			PdfDocumentInformation toMerge = PdfDocumentInformation.fromPdfDocumentMetadata(this);
			writer.getDocumentInformation().merge(toMerge);
		}
		else
		{
			writer.setDocumentInformation(PdfDocumentInformation.fromPdfDocumentMetadata(this));
		}
		// Registers the information dictionary with the writer before appendNewObjects, so the
		// dictionary is among the objects appended.
		writer.getReference(writer.getDocumentInformation());
		writer.appendNewObjects(doc);
		// Flushes so the appended bytes reach the stream before the method returns.
		writer.getWriter().flush();
	}
	
	private static final String[] strings;
	static
	{
		String[] temp = new String[14];
		String current = "";
		int index = -1;
		while(true)
		{
			char[] chars = current.toCharArray();
			int len = chars.length;
			
			boolean b = true;
			for(int i = 0; b ? i < len : i <= len; b = true)
			{
				switch(i%5)
				{
					case 0:
						chars[i] ^= 38;
						break;
					case 1:
						chars[i] ^= 78;
						break;
					case 2:
						chars[i] ^= 17;
						break;
					case 3:
						chars[i] ^= 28;
						break;
					default:
						chars[i] ^= 54;
						break;
				}
				i++;
				b=false;
			}
			
			switch(++index)
			{
				case 0:
					temp[0] = new String(chars).intern();
					current = "";
					continue;
				case 1:
					temp[1] = new String(chars).intern();
					current = "";
					continue;
				case 2:
					temp[2] = new String(chars).intern();
					current = "";
					continue;
				case 3:
					temp[3] = new String(chars).intern();
					current = "";
					continue;
				case 4:
					temp[4] = new String(chars).intern();
					current = "";
					continue;
				case 5:
					temp[5] = new String(chars).intern();
					current = "";
					continue;
				case 6:
					temp[6] = new String(chars).intern();
					current = "";
					continue;
				case 7:
					temp[7] = new String(chars).intern();
					current = "";
					continue;
				case 8:
					temp[8] = new String(chars).intern();
					current = "";
					continue;
				case 9:
					temp[9] = new String(chars).intern();
					current = "";
					continue;
				case 10:
					temp[10] = new String(chars).intern();
					current = "";
					continue;
				case 11:
					temp[11] = new String(chars).intern();
					current = "";
					continue;
				case 12:
					temp[12] = new String(chars).intern();
					current = "";
					continue;
				case 13:
					temp[13] = new String(chars).intern();
					break;
			}
			break;
		}
		strings = temp;
	}
}
