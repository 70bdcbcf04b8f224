/*
 * A page reference that identifies its page by a non-negative index and reports its reference type
 * as INDEXED.
 */
package com.ixleza.pdfdoc;

public class PdfIndexedPageReference extends PdfPageReference
{
	private int pageIndex;
	public final int getPageIndex()
	{
		return pageIndex;
	}
	public final void setPageIndex(int value)
	{
		// Zero is accepted and negatives throw. The constructor also goes through this setter, so
		// no instance ever holds a negative index.
		if (value < 0)
		{
			throw new IllegalArgumentException(message);
		}
		pageIndex = value;
	}

	@Override 
	public PdfPageReferenceType getReferenceType()
	{
		return PdfPageReferenceType.INDEXED;
	}
	
	public PdfIndexedPageReference(int index)
	{
		setPageIndex(index);
	}
	
	private static final String message;
	static
	{
		char[] c = "".toCharArray();
		int len = c.length;
		
		boolean b = true;
		for(int i = 0; b ? i < len : i <= len; b = true)
		{
			switch(i%5)
			{
				case 0:
					c[i] ^= 72;
					break;
				case 1:
					c[i] ^= 96;
					break;
				case 2:
					c[i] ^= 75;
					break;
				case 3:
					c[i] ^= 67;
					break;
				default:
					c[i] ^= 19;
					break;
			}
			i++;
			b=false;
		}
		
		message = new String(c).intern();
	}
}
