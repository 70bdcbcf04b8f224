/*
 * Maps PDF objects to their entries in a HashMap created by the constructor. Lookups report a hit
 * through an AtomicReference out-parameter, and add rejects a duplicate key unless it is a name or
 * null object. changeEntry rekeys an entry by removing it and adding it again.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class ObjectEntryTable
{
	private HashMap<PdfObject,ObjectEntry> entries;
	/**
	 * On a miss the reference is left untouched, so callers must check the returned flag before
	 * reading it.
	 */
	public boolean tryGetValue(PdfObject key,AtomicReference<ObjectEntry> value){
		if(this.entries.containsKey(key)){
			value.set(this.entries.get(key));
			return true;
		}
		else{
			return false;
		}
	}
	public void add(PdfObject key,ObjectEntry entry){
		if(this.entries.containsKey(key)){
			// Duplicate name and null keys are silently ignored; any other duplicate is an error
			if((key.getType()!=PdfObjectType.NAME)&&(key.getType()!=PdfObjectType.NULL)){
				throw new PdfException(strings+key.getType().toString());
			}
			return;
		}
		else{
			this.entries.put(key,entry);
		}
	}
	/**
	 * The old entry is removed first, so a null newKey only deletes, and a throwing add leaves the
	 * old key already gone.
	 */
	public void changeEntry(PdfObject oldKey,PdfObject newKey,ObjectEntry newEntry){
		this.entries.remove(oldKey);
		if(newKey!=null)
			this.add(newKey,newEntry);
	}
	public ObjectEntryTable(){
		this.entries=new HashMap<PdfObject,ObjectEntry>();
	}
	private static final String strings;
	static{
	String ste="";
	char[]std=ste.toCharArray();
	for(int stn=0;stn<std.length;stn++){
	 switch(stn%5){
	 case 0:
	std[stn]^=(char)(21);
	break;case 1:
	std[stn]^=(char)(92);
	break;case 2:
	std[stn]^=(char)(107);
	break;case 3:
	std[stn]^=(char)(113);
	break;
	default:
	std[stn]^=(char)(122);
	break;
	}
	}
	strings=(String.valueOf(std)).intern();
	}
}
