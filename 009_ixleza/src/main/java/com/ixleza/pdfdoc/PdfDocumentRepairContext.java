/*
 * Repair context over one of three document kinds, each hidden behind a DocumentAdapter that the
 * constructor picks. Page count and repair options are forwarded to that adapter, and getDoc
 * returns the object as given. reportProblem checks its arguments, then asks the options and the
 * subclass's repairThisProblem whether to take the problem. Only when both allow it does it fire
 * the event on the options and add the problem to the list.
 */
package com.ixleza.pdfdoc;

import com.ixleza.internals.reflection.TypeCaster;
import com.ixleza.pdfdoc.digitalsignatures.PdfDocumentSigner;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;
import com.ixleza.validation.ProblemEvent;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;

@AtalaInternal
public abstract class PdfDocumentRepairContext extends RepairContext {
	private Object document;
	/**
	 * Set exactly once when the constructor succeeds. Every forwarding getter depends on it.
	 */
	DocumentAdapter adapter;
	/**
	 * Tries PdfDocument, then PdfGeneratedDocument, then PdfDocumentSigner, returning at the first
	 * non-null cast, so an object of several of these types gets the earliest adapter. A null doc
	 * throws IllegalArgumentException, and so does any other type, with its class name appended to
	 * the message.
	 */
	public PdfDocumentRepairContext(Object doc) {
		if (doc == null) throw new IllegalArgumentException(strings[3]);
		document = doc;

		PdfDocument pdfDoc = (PdfDocument) TypeCaster.as(doc, PdfDocument.class);
		if (pdfDoc != null) {
			adapter = new PdfDocumentAdapter(pdfDoc);
			return;
		}

		PdfGeneratedDocument pdGenDoc = (PdfGeneratedDocument) TypeCaster.as(doc, PdfGeneratedDocument.class);
		if (pdGenDoc != null) {
			adapter = new GeneratedDocumentAdapter(pdGenDoc);
			return;
		}
		
		PdfDocumentSigner pdfSigner = (PdfDocumentSigner) TypeCaster.as(doc, PdfDocumentSigner.class);
		if (pdfSigner != null) {
			adapter = new SignerAdapter(pdfSigner);
			return;
		}
		throw new IllegalArgumentException(strings[2] + doc.getClass().getName());
	}

	@Override
	public final int getPageCount() {
		return adapter.getPageCount();
	}

	@Override
	public final Object getDoc() {
		return document;
	}
	@Override
	public final RepairOptions getRepairOptions() {
		return adapter.getRepairOptions();
	}
	
	@Override
	public final boolean reportProblem(Object element, BaseProblem problem, ProblemList list) {
		// Both element and problem must be non-null. The list is only used once the problem has
		// been accepted.
		if (element == null) {
			throw new IllegalArgumentException(strings[1]);
		}
		if (problem == null) {
			throw new IllegalArgumentException(strings[0]);
		}

		ProblemEvent evt = new ProblemEvent(this, problem);
		// getRepairOptions asks the adapter again on each call. A null result means nothing is
		// reported and false is returned.
		if (getRepairOptions() == null) return false;
		if (!repairThisProblem(element, problem, getRepairOptions())) return false;
		// Listeners are told before the problem is added to the list. A true result means it was
		// both fired and recorded.
		getRepairOptions().fireProblemEncountered(evt);
		list.add(problem);
		return true;
	}

	/**
	 * Returning false makes reportProblem return false without firing the event or recording the
	 * problem.
	 */
	protected abstract boolean repairThisProblem(Object element, BaseProblem problem, RepairOptions options);
	
	// START OBFUSCATED STRING CONSTANTS
    private static final String[] strings = new String[4];
    static {
    	strings[0] = decode("");
    	strings[1] = decode("");
    	strings[2] = decode("");
    	strings[3] = decode("");
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String encoded) {
    	char[] stringChars = encoded.toCharArray();
    	for (int i = 0; i < stringChars.length; i++) {
    		// The key value depends on the index mod 5. For example, index 5 wraps back to the
    		// first value.
    		switch(i % 5) {
    		case 0: stringChars[i] = (char) (stringChars[i] ^ 0x31); break;
    		case 1: stringChars[i] = (char) (stringChars[i] ^ 0x53); break;
    		case 2: stringChars[i] = (char) (stringChars[i] ^ 0x2f); break;
    		case 3: stringChars[i] = (char) (stringChars[i] ^ 0x7d); break;
    		default: stringChars[i] = (char) (stringChars[i] ^ 0x74); break;
    		}
    	}
    	return (new String(stringChars)).intern();
    }
    // END OBFUSCATED STRING CONSTANTS
}
