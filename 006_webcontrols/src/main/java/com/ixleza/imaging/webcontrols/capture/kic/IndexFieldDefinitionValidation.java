package com.ixleza.imaging.webcontrols.capture.kic;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class IndexFieldDefinitionValidation {


	
	
	/**
	 * This method will go through each field in a linked hash map of index fields.
	 * If any field is not valid, an exception is thrown.
	 */
	public static void validateIndexFields( LinkedHashMap<String, IndexFieldDefinition> oMap, Locale oLocale )  {
		
		List<String> oFieldNames = new ArrayList<String>(oMap.keySet());
		
		String strFieldNames = ""; //$NON-NLS-1$
		
		// iterate through the map.
		// validate each index field. If the field is not valid, generate the message containing all of the invalid fields.
		
		for( int i = 0; i < oFieldNames.size(); i++ )
		{
			IndexFieldDefinition oField = oMap.get( oFieldNames.get( i ));
			
			try{
				validateField( oField, oLocale );
			}
			catch(Exception fex)
			{
				strFieldNames += oField.name + "";  //$NON-NLS-1$
			}
		}

		// If at least one of the fields is not valid, throw an exception
		
		if( strFieldNames.length() > 0 )
		{
			strFieldNames = strFieldNames.substring(0, strFieldNames.length() - 1);
			throw new IllegalArgumentException( strings[0] + strFieldNames);
		}

	}

	/**
	 * This method will validate a single instance of the IndexFieldDefinition class.
	 * The IndexFieldDefinition class has the necessary public parameters to validate the field.
	 * First, check if the field is required and is empty. If so, the field isn't valid.
	 * Otherwise, check the field's value to make sure it is valid.
	 * @throws IllegalArgumentException 
	 */
	private static void validateField( IndexFieldDefinition oField, Locale oLocale ) throws IllegalArgumentException
	{
		if( oField.required != null && oField.required.toLowerCase().equals( strings[3] ))
		{
			if(oField.fieldValue == null || oField.fieldValue.length() == 0)
			{
				throw new IllegalArgumentException( strings[9] + oField.name + strings[8] );
			}
		}

		if(oField.fieldValue != null && oField.fieldValue.length() != 0)
		{
			try
			{
				if(oField.fieldTypeName.equals(strings[6]) || oField.fieldTypeName.equals(strings[10]))
				{
					validateDate(oField.fieldValue, oLocale);
				}
				else
				{
					if(oField.fieldTypeName.equals( strings[5]) || oField.fieldTypeName.equals( strings[2] ))
					{
						Double.parseDouble(oField.fieldValue);
					}
					else
					{
						if(oField.fieldTypeName.equals(strings[7]))
						{
							Float.parseFloat(oField.fieldValue);
						}
						else
						{
							if(oField.fieldTypeName.equals(strings[4]))
							{
								NumberFormat nf = NumberFormat.getCurrencyInstance( oLocale != null ? oLocale : Locale.getDefault() );
								nf.parse( oField.fieldValue );
							}
						}
					}
				}
			}
			
			catch(Exception ex)
			{
				throw new IllegalArgumentException(strings[1] + oField.name + strings[11] + oField.fieldValue);
			}
		}
	}
	
    private static void validateDate( String strDate, Locale oLocale ) throws ParseException {
    	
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
    	
    	ParsePosition position = new ParsePosition(0);
    	df.parse(strDate, position);
    	if( position.getIndex() < strDate.length() )
    		throw new ParseException(strDate, position.getIndex());
    	
    }

    private final static String[] strings;

    static {
        String[] strings0 = new String[12];
        strings0[0] = decode(""); //$NON-NLS-1$
        strings0[1] = decode(""); //$NON-NLS-1$
        strings0[2] = decode(""); //$NON-NLS-1$
        strings0[3] = decode(""); //$NON-NLS-1$
        strings0[4] = decode(""); //$NON-NLS-1$
        strings0[5] = decode(""); //$NON-NLS-1$
        strings0[6] = decode(""); //$NON-NLS-1$
        strings0[7] = decode(""); //$NON-NLS-1$
        strings0[8] = decode(""); //$NON-NLS-1$
        strings0[9] = decode(""); //$NON-NLS-1$
        strings0[10] = decode(""); //$NON-NLS-1$
        strings0[11] = decode(""); //$NON-NLS-1$
        strings = strings0;
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
	
}
