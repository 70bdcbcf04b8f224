package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.stream.ImageInputStream;

/**
 * This is the base class for PDF Content Stream parsers; the parser is, by default, a stack-based code
 * machine which is driven by a set of Procedures; Procedures can intervene in the token stream and are allowed to get
 * many of the parser's internals
 * 
 */
@AtalaInternal
public class PdfContentParser {
	/**
	 * @hidden
	 */
	ObjectResolver procs = PdfProcsFactory.getProcs();

	private ArrayList<PdfObject> operandStack;
	/**
	 * @hidden
	 */
	PdfCharacters scanner;
	PdfPage page = null;
	PdfDocument document = null;
	/**
	 * @hidden
	 */
	int execProcDepth;
	boolean terminalRequested = false;
	/**
	 * @hidden
	 */
	ImageInputStream inputStream;

	public PdfContentParser(PdfDocument document, ImageInputStream inputStream) {
		this.document = document;
		operandStack = new ArrayList<PdfObject>();
		execProcDepth = 0;
		this.inputStream = inputStream;
		this.scanner = new PdfCharacters(inputStream);
	}

	/**
	 * Run the parser on the given inputStream.
	 * 
	 * @return true if a terminal procedure or a termination request stopped the parser, false at end of input or on
	 *         error
	 */
	public final boolean run() {
		try {
			PdfToken token;
			while ((token = scanner.getToken()) != null) {
				if (token.getTokenType() == TokenType.COMMENT)
					continue;
				PdfObject obj = getObjectFromToken(token);
				if (obj == null && propagateError()) {
					return false;
				}
				if (obj.getType() == PdfObjectType.PROCEDURE) {
					// while a procedure executes, procedures with text are pushed instead of executed
					PdfProcedure proc = (PdfProcedure) obj;
					if (inExecProc() && !token.getText().equals(""))
						push(obj);
					else
						proc.execute(this);
					if (proc.isTerminal()) {
						return true;
					}

					if (this.terminalRequested) {
						this.terminalRequested = false;

						return true;
					}
				} else {
					push(obj);
				}
			}

			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @hidden
	 */
	protected boolean propagateError() {
		return true;
	}

	/**
	 * Get a PDF Object with the procs as RHS.
	 */
	protected final PdfObject getObjectFromToken(PdfToken t) {
		return PdfObject.fromToken(t, procs);
	}

	/**
	 * Use this to force the Parser to terminate
	 */
	public final void setIsTerminal() {
		this.terminalRequested = true;
	}

	public int depth() {
		return operandStack.size();
	}

	// stack operations

	public final PdfObject pop() {
		int d = depth();
		if (d == 0) {
			throw new PdfParseException(stringTable[12]);
		}
		return this.operandStack.remove(d - 1);
	}

	/**
	 * pop the top object on the stack; assure it is of the given type
	 */
	public final PdfObject popAs(PdfObjectType pdfObjectType) {
		PdfObject obj = index(0);
		if (obj.getType() != pdfObjectType) {
			throw new PdfException(stringTable[10] + pdfObjectType.toString() + stringTable[9]
					+ obj.getType().toString());
		} else {
			return pop();
		}
	}

	public final void push(PdfObject obj) {
		this.operandStack.add(obj);
	}

	/**
	 * Get an object from the stack without removing it
	 * 
	 * @param i
	 *            0 gets the top object, 1 gets the next, etc.
	 * @return the object, or throws if index is out of bounds
	 */
	public PdfObject index(int i) {
		int d = depth();
		if (i >= d) {
			throw new PdfParseException(stringTable[7]);
		}
		return operandStack.get(d - i - 1);
	}

	/**
	 * copy top of stack
	 */
	public final void dup() {
		PdfObject o = index(0);
		push(o);
	}

	/**
	 * exchange top two values on stack
	 */
	public final void exch() {
		int d = depth();
		if (d < 2) {
			throw new PdfParseException(stringTable[0]);
		} else {
			PdfObject o1 = pop();
			PdfObject o2 = pop();
			push(o1);
			push(o2);
		}
	}

	/**
	 * Count the number of items on stack to a given mark type; do not throw
	 * 
	 * @param markType
	 *            what mark type
	 * @return -1 if no such mark found; number of items to mark otherwise
	 */
	public final int countToMark(MarkType markType) {
		int d = depth();
		for (int i = 0; i < d; i++) {
			PdfObject obj = this.operandStack.get(d - i - 1);
			if (obj.getType() == PdfObjectType.MARK) {
				PdfMark mark = (PdfMark) obj;
				if (mark.getMarkType() == markType)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Generate error if no such mark type can be found
	 * 
	 * @param markType
	 * @return array of the objects above the first occurrence of marktype on the stack; the mark itself is removed
	 */
	public final PdfObject[] popThroughMark(MarkType markType) {
		int ct = countToMark(markType);
		if (ct < 0) {
			throw new PdfParseException(stringTable[11] + markType.toString());
		}
		PdfObject[] objects = new PdfObject[ct];
		// items are in top->down order, so pop off ct and stuff into the array; then dispose mark
		for (int i = ct - 1; i >= 0; i--) {
			objects[i] = pop();
		}
		// now dispose mark
		pop();
		return objects;
	}

	public final void execProcBegin() {
		this.execProcDepth++;
	}

	public final void execProcEnd() {
		this.execProcDepth--;
		if (this.execProcDepth < 0) {
			throw new PdfParseException(stringTable[8]);
		}
	}

	public final boolean inExecProc() {
		return this.execProcDepth > 0;
	}

	/**
	 * Load the object described by the given entry, caching it on the entry.
	 */
	public PdfObject loadFromSpecific(ObjectEntry objEntry, boolean isTransactional) throws IOException {
		if (objEntry == null || objEntry.getIsFree())
			throw new IllegalArgumentException(stringTable[1]);

		ImageInputStream input = this.inputStream;

		long oldpos = input.getStreamPosition();

		// next, if we've been accessed, we're done
		if (objEntry.getObj() != null)
			return objEntry.getObj();

		// no joy; go ahead and load the object

		PdfCharacters objScanner = new PdfCharacters(input);

		PdfObject objDef = null;
		if (objEntry.getStreamID() != -1) {
			PdfObjectStream objectStream = this.document.getObject(objEntry.getStreamID(), 0,
					PdfObjectStream.class);
			objDef = objectStream.getObjectById(objEntry.getID(), this.document);
		} else {
			PdfContentParser parser = new PdfContentParser(this.document, input);

			objScanner.seekTo(objEntry.getOffset());// position the stream at the object's offset

			try {
				parser.run();
				objDef = parser.pop();
			} catch (Exception e) {
				throw new PdfParseException(stringTable[2]);
			}
			if (objDef.getType() != PdfObjectType.OBJECT_DEF)
				throw new PdfException(stringTable[3] + objDef + stringTable[5] + objEntry.getID()
						+ stringTable[6]);
			PdfObjectDef realObjDef = (PdfObjectDef) objDef;
			if (realObjDef.getId() != objEntry.getID()) {
				throw new PdfParseException(String.format(stringTable[4], objEntry.getID(), realObjDef.getId()));
			}

		}

		PdfObjectDef realObjDef = (PdfObjectDef) objDef;

		// assign the envelope now...
		objEntry.setObj(realObjDef.getObject(null));

		// done reading.. need to position stream so we can keep reading
		objScanner.seekTo(oldpos);

		return objEntry.getObj();
	}

	/**
	 * Load an object by number and generation through the document's xref table; returns null for missing or free
	 * entries.
	 */
	public final PdfObject load(int objectNumber, int generationNumber, boolean isTransactionContext)
			throws IOException {

		ImageInputStream input = this.inputStream;

		long oldpos = input.getStreamPosition();

		ObjectEntry objEntry = this.document.getXrefTable().get(objectNumber, generationNumber);

		if (objEntry == null || objEntry.getIsFree())
			return null;

		// next, if we've been accessed, we're done
		if (objEntry.getObj() != null)
			return objEntry.getObj();

		// no joy; go ahead and load the object

		PdfCharacters objScanner = new PdfCharacters(input);

		PdfObject objDef = null;
		if (objEntry.getStreamID() != -1) {
			PdfObjectStream objectStream = this.document.getObject(objEntry.getStreamID(), 0,
					PdfObjectStream.class);
			objDef = objectStream.getObjectById(objectNumber, this.document);
		} else {
			PdfContentParser parser = new PdfContentParser(this.document, input);

			objScanner.seekTo(objEntry.getOffset());// position the stream at the object's offset

			try {
				parser.run();
				objDef = parser.pop();
			} catch (Exception e) {
				throw new PdfParseException(stringTable[18] + e.getMessage());
			}
			if (objDef.getType() != PdfObjectType.OBJECT_DEF)
				throw new PdfException(stringTable[17] + objDef + stringTable[15] + objectNumber
						+ stringTable[13]);
			PdfObjectDef realObjDef = (PdfObjectDef) objDef;
			if (realObjDef.getId() != objEntry.getID()) {
				throw new PdfParseException(stringTable[14] + objEntry.getID() + stringTable[16]
						+ realObjDef.getId() + "");
			}

		}

		PdfObjectDef realObjDef = (PdfObjectDef) objDef;

		// assign the envelope now...
		objEntry.setObj(realObjDef.getObject(null));

		// done reading.. need to position stream so we can keep reading
		objScanner.seekTo(oldpos);

		return objEntry.getObj();
	}

	public PdfCharacters getScanner() {
		return this.scanner;
	}

	public ObjectResolver getProcs() {
		return this.procs;
	}

	public final void setProcs(ObjectResolver procs) {
		this.procs = procs;
	}

	public final PdfPage getPage() {
		return this.page;
	}

	public final void setPage(PdfPage page) {
		this.page = page;
	}

	public final PdfDocument getDocument() {
		return this.document;
	}

	public final void setDocument(PdfDocument document) {
		this.document = document;
	}

	/**
	 * get a resource by type and name; this will check the local resource list first, and, in the case of a null return
	 * check if a page context is available and check in that
	 * 
	 * @param localContext
	 *            the context to check first
	 * @param resourceType
	 * @param name
	 * @return discipline-specific resource object
	 */
	public Object getResource(PdfResources localContext, ResourceType resourceType, String name) {
		Object ret = null;

		if (localContext != null)
			ret = localContext.getResource(resourceType, name);
		if (ret == null && this.page != null)
			ret = this.page.getResource(resourceType, name);

		return ret;
	}

	/**
	 * Look for a resource by its type only; like getResource, the page is only checked when the local context yields
	 * nothing
	 * 
	 * @param localContext
	 * @param resourceType
	 * @return an object
	 */
	public Object getResourceClass(PdfResources localContext, ResourceType resourceType) {
		Object ret = null;

		if (localContext != null)
			ret = localContext.getResourceClass(resourceType);
		if (ret == null && this.page != null)
			ret = this.page.getResourceClass(resourceType);

		return ret;
	}

	private static final String[] stringTable;
	static {
		String[] table = new String[19];
		int slot = 0;
		String encoded = "";
		int step = -1;
		decode: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			// each character is XORed with a repeating five-character key
			while (pos < length) {
				char key;
				switch (pos % 5) {
				case 0:
					key = 'Y';
					break;
				case 1:
					key = 'B';
					break;
				case 2:
					key = 'C';
					break;
				case 3:
					key = 'b';
					break;
				default:
					key = 'B';
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			}
			String decoded = (new String(chars)).intern();
			switch (step) {
			default:
				table[slot] = decoded;
				slot = 1;
				encoded = "";
				step = 0;
				continue decode;
			case 0:
				table[slot] = decoded;
				slot = 2;
				encoded = "";
				step = 1;
				continue decode;
			case 1:
				table[slot] = decoded;
				slot = 3;
				encoded = "";
				step = 2;
				continue decode;
			case 2:
				table[slot] = decoded;
				slot = 4;
				encoded = "";
				step = 3;
				continue decode;
			case 3:
				table[slot] = decoded;
				slot = 5;
				encoded = "";
				step = 4;
				continue decode;
			case 4:
				table[slot] = decoded;
				slot = 6;
				encoded = "";
				step = 5;
				continue decode;
			case 5:
				table[slot] = decoded;
				slot = 7;
				encoded = "";
				step = 6;
				continue decode;
			case 6:
				table[slot] = decoded;
				slot = 8;
				encoded = "";
				step = 7;
				continue decode;
			case 7:
				table[slot] = decoded;
				slot = 9;
				encoded = "";
				step = 8;
				continue decode;
			case 8:
				table[slot] = decoded;
				slot = 10;
				encoded = "";
				step = 9;
				continue decode;
			case 9:
				table[slot] = decoded;
				slot = 11;
				encoded = "";
				step = 10;
				continue decode;
			case 10:
				table[slot] = decoded;
				slot = 12;
				encoded = "";
				step = 11;
				continue decode;
			case 11:
				table[slot] = decoded;
				slot = 13;
				encoded = "";
				step = 12;
				continue decode;
			case 12:
				table[slot] = decoded;
				slot = 14;
				encoded = "";
				step = 13;
				continue decode;
			case 13:
				table[slot] = decoded;
				slot = 15;
				encoded = "";
				step = 14;
				continue decode;
			case 14:
				table[slot] = decoded;
				slot = 16;
				encoded = "";
				step = 15;
				continue decode;
			case 15:
				table[slot] = decoded;
				slot = 17;
				encoded = "";
				step = 16;
				continue decode;
			case 16:
				table[slot] = decoded;
				slot = 18;
				encoded = "";
				step = 17;
				continue decode;
			case 17:
				table[slot] = decoded;
				stringTable = table;
				break decode;
			}
		}
	}
}
