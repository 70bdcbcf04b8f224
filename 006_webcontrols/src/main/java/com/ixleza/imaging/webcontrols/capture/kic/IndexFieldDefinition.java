package com.ixleza.imaging.webcontrols.capture.kic;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)

public class IndexFieldDefinition  {

	@XmlAttribute(name="Name")	
	public String name;

	@XmlAttribute(name="FieldTypeName")	
	public String fieldTypeName;

	@XmlAttribute(name="Required")	
	public String required;

	@XmlAttribute(name="Hidden")	
	public String hidden;

	@XmlAttribute(name="FieldValue")	
	public String fieldValue;

	@XmlAttribute(name="_2XReleaseID")	
	public String _2XReleaseID;

	@XmlAttribute(name="DefaultValue")	
	public String defaultValue;

	public void Validate() throws IllegalArgumentException{
		if(required != null && required.toLowerCase().equals(strings[5]))
		{
			if(fieldValue == null || fieldValue.length() == 0)
			{
				throw new IllegalArgumentException(strings[0] + name + strings[2]);
			}
		}
		try{
			if(fieldTypeName.equals(strings[3]))
			{
				this.validateDate(fieldValue, null);
			}
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException(strings[4] + name + strings[1] + fieldValue);
		}
	}
	
    private void validateDate( String strDate, Locale oLocale ) throws ParseException {
    	
    	// if the date is null, there is nothing to validate

        if( strDate == null )
        	return;

        // otherwise, create a dateformat object that will be used to validate the date
    	
        DateFormat df = null;
    	if( oLocale != null )
    		df = DateFormat.getDateInstance(DateFormat.SHORT, oLocale);
    	else
    		df = DateFormat.getDateInstance(DateFormat.SHORT,Locale.getDefault());
    	
    	df.setLenient(false);
    	
    	// at this point use the date format object to parse the date. if it works great, otherwise it throws a parse exception.
    	
    	df.parse(strDate);
    	
    }

    private final static String[] strings;

    static {
        String[] strings0 = new String[6];
        strings0[0] = decode(""); //$NON-NLS-1$
        strings0[1] = decode(""); //$NON-NLS-1$
        strings0[2] = decode(""); //$NON-NLS-1$
        strings0[3] = decode(""); //$NON-NLS-1$
        strings0[4] = decode(""); //$NON-NLS-1$
        strings0[5] = decode(""); //$NON-NLS-1$
        strings = strings0;
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
