/*
 * Writes a PDF document to an ImageOutputStream: header, body objects, cross-reference data and
 * trailer, or an incremental update appended after a peer document. Objects get cross-reference
 * entries lazily through getReference, are kept in a map with an offset of -1 until written, and
 * writePendingReferences keeps serializing unwritten entries until none remain. The catalog,
 * document information and encryption dictionary are registered in writeDocument before that pass,
 * so the xref and trailer are written only after every object offset is known. Password,
 * permission and suspend-count state decide whether encrypt applies per-object RC4 keys.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

import org.joda.time.DateTime;

/**
 * Writes PDF document objects, cross-reference tables and trailers to an output stream.
 */
@AtalaInternal
public class PdfDocumentWriter
{
    private ImageOutputStream outputStream;
    private IndentedStreamWriter writer;
    private XrefTable xrefTable;
    /**
     * Holds the value set through setXrefOffset and printed after the start-of-xref keyword in
     * writeDocument and appendNewObjects.
     */
    private long xrefOffset;
    // maps each referenced object to its cross-reference entry
    private HashMap<Object, ObjectEntry> references = new HashMap<Object, ObjectEntry>();
    /**
     * Starts as the descriptor's PDF version; setVersion rejects values below 1, and
     * getHeaderString prints it as a double.
     */
    private double version;
    private PdfDocumentInformation documentInformation = null;
    /**
     * Set by createReference and addReference so writePendingReferences can tell that the map
     * changed during a pass and restart its iteration.
     */
    private boolean referenceAdded = false;
    /**
     * -1 until writeDocumentHeader runs; rewriteDocumentHeader refuses to patch while it is still
     * -1.
     */
    private long headerOffset = -1;
    private DocumentDescriptor documentDescriptor;
    /**
     * NONE until areColorSettingsAcceptable or setGlobalColorspace picks one; prepareDocument adds
     * an output intent only when it is not NONE.
     */
    private ColorSpaceType globalColorspace = ColorSpaceType.NONE;

    // security support
    private PdfTrailer trailer = null;
    private EncryptionDictionary encryption;
	/**
	 * Counts nested suspendEncryption calls; encryption applies only while it is zero.
	 */
	int encryptionSuspendCount = 0;
	private static char [] headerBytes = 
        {
    };

	private List<PdfDocument> peerDocuments;
	private CloneServices cloneServices;
	private EnumSet<Permission> permissions = Permission.getDefault(); 
    private boolean encryptMetadata = true;
    private VersionMismatchAction versionMismatchAction = VersionMismatchAction.THROW;
	private URI baseUri;
	/**
     * Supplies the output intent for the global colorspace.
     */
	OutputIntentProvider outputIntentProvider;
	/**
	 * When true, createReference takes entries from peer documents first and hasReference consults
	 * only the peers.
	 */
	private boolean usePeerDocumentsForReferences;
	private DateTime signingTime;

	/**
	 * Filled once by the static block with decoded messages and keywords, read by index
	 * throughout.
	 */
	private static final String[] lookupStrings;

	static {
		// Each entry passes through decode, and the results are stored at the same indexes.
		String[] encoded = {
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int idx = 0; idx < encoded.length; idx++) {
			decoded[idx] = decode(encoded[idx]);
		}
		lookupStrings = decoded;
	}

	// XORs each character with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0: key = 64; break;
			case 1: key = 32; break;
			case 2: key = 59; break;
			case 3: key = 114; break;
			default: key = 6; break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		// Interned, so every lookup string is the canonical pooled instance.
		return new String(chars).intern();
	}

	public PdfDocumentWriter(ImageOutputStream os, DocumentDescriptor docDescriptor)
	{
		outputStream = os;
		writer = new IndentedStreamWriter(outputStream);
		xrefTable = new XrefTable();
		// Adds one entry to the fresh table before any object is registered; constructors given an
		// XrefTable skip this and use the table as it is.
		xrefTable.add();
        documentDescriptor = docDescriptor;
        initVersion();
        setPeerDocuments(new ArrayList<PdfDocument>());
        cloneServices = new CloneServices();
	}

	public PdfDocumentWriter(ImageOutputStream os)
	{
		outputStream = os;
		writer = new IndentedStreamWriter(outputStream);
		xrefTable = new XrefTable();
		xrefTable.add();
        documentDescriptor = new DefaultDocumentDescriptor();
        initVersion();
        setPeerDocuments(new ArrayList<PdfDocument>());
        cloneServices = new CloneServices();
	}

	public PdfDocumentWriter(ImageOutputStream os, XrefTable xr)
	{
		outputStream = os;
		writer = new IndentedStreamWriter(outputStream);
		xrefTable = xr;
        documentDescriptor = new DefaultDocumentDescriptor();
        initVersion();
        setPeerDocuments(new ArrayList<PdfDocument>());
        cloneServices = new CloneServices();
	}

	public PdfDocumentWriter(ImageOutputStream os, 
                             XrefTable xr, 
                             DocumentDescriptor docDescriptor)
	{
		writer = new IndentedStreamWriter(os);
		outputStream = os;
		xrefTable = xr;
        documentDescriptor = docDescriptor;
        initVersion();
        setPeerDocuments(new ArrayList<PdfDocument>());
        cloneServices = new CloneServices();
	}

    public String getHeaderString()
    {
        // The version is appended with Double.toString, so 1.4 becomes the text "1.4" after the
        // prefix.
        return lookupStrings[12] + Double.toString(version);
    }


	public void writeDocumentHeader() throws IOException
	{
        // The header position is recorded before anything is printed, so rewriteDocumentHeader can
        // seek back to it.
        headerOffset = writer.getBaseStream().getStreamPosition();
        writeCommentNoSpace(getHeaderString());

        // A second comment line is built from '%' followed by each character of headerBytes, then
        // a line end.
        getWriter().print('%');
        for (char b : headerBytes) {
            getWriter().print(b);
        }
        getWriter().println();
	}

    // The offset of the header in the stream is saved when it is written,
    // so the version specifier can be overwritten in place afterwards.
    public void rewriteDocumentHeader() throws IOException
    {
        // Without a recorded header position the byte to patch is unknown, so this fails instead
        // of overwriting arbitrary data.
        if (headerOffset == -1) {
            throw new PdfException(lookupStrings[13]);
        }
        // The current position is kept so writing can resume exactly where it stopped after the
        // patch.
        long offset = writer.getBaseStream().getStreamPosition();
        String header = getHeaderString(); // this is the new one
        // Only the header's final character is replaced, so the new header must have the same
        // length as the one written. With a header string of 10 characters, this seeks to
        // headerOffset + 9.
        writer.getBaseStream().seek(headerOffset+header.length()-1);
        byte versionDigit = (byte)header.charAt(header.length()-1);
        writer.getBaseStream().writeByte(versionDigit);
        writer.getBaseStream().seek(offset);
    }
        
	public void writeDocument(PdfCatalog catalog, boolean writeHeader) throws IOException
	{
        // Validation and catalog changes (output intents, metadata) happen before the catalog is
        // serialized so they are included in it.
        prepareDocument(catalog);

		if (writeHeader) {
            writeDocumentHeader();
        }

		// The catalog is registered and written first, and its entry is handed to toStream to
		// record its offset.
		ObjectEntry catalogRef = createReference(catalog);

        if (catalog.getPerms() != null && catalog.getPerms().getDocMDP() != null) {
            // Clearing the delay flag lets shouldWriteObject pass the DocMDP object during the
            // pending pass below, so it is written with the rest.
            catalog.getPerms().getDocMDP().setDelayWriting(false);
        }
		catalog.toStream(catalogRef, this);

		if (getDocumentInformation() != null)
		{
			// Only registered here; the actual object is written by writePendingReferences along
			// with everything the catalog referenced.
			createReference(getDocumentInformation());
		}
		if (getEncryption() != null)
		{
			createReference(getEncryption());
		}

		// Must run before the xref table, since entries still at offset -1 have no position to
		// list.
		writePendingReferences();

		// Write out the xref
		getXrefTable().toStream(null, this);
		writer.println(lookupStrings[16]);

		// Write out the trailer
		PdfTrailer trailer;
        // A trailer created by setPassword already carries the document ID and Encrypt entry, so
        // it is reused instead of a fresh one.
        if (this.trailer != null) {
            trailer = this.trailer;
        }
		else {
            trailer = new PdfTrailer();
        }
		if (documentDescriptor.getEnforceDocumentID()) {
            // An ID already set, for example by setPassword, is kept, because encryption keys may
            // depend on it.
            if (trailer.getID() == null) {
                trailer.generateAndAssignDocumentID();
            }
        }
		trailer.setInfo(documentInformation);
		trailer.setRoot(catalog);
		// Size comes from the table count after all objects are registered, so it covers every
		// entry including ones added during the pending pass.
		trailer.setSize(getXrefTable().getCount());
		trailer.toStream(null, this);

		// Write out the xref offset.
		writer.println(lookupStrings[15]);
		writer.println(getXrefOffset());
		writeCommentNoSpace(lookupStrings[14]);
        getCloneServices().processTasks(DocumentEventType.END_EOF, this);
	}
	
	private void initVersion()
	{
        version = documentDescriptor.getPdfVersion();
	}
	
	
	private void prepareDocument(PdfCatalog catalog)
	{
		// check version
        if (!(documentDescriptor instanceof DefaultDocumentDescriptor)) {
            // Only a custom descriptor is checked; with DefaultDocumentDescriptor a version
            // changed by setVersion or a REWRITE is allowed to differ.
            if (getVersion() != documentDescriptor.getPdfVersion()) {
                throw new PdfException(lookupStrings[22] + 
                                       getVersion() + 
                                       lookupStrings[23] + documentDescriptor.getPdfVersion()); 
            }
        }

		// Fix any color problems
		if (documentDescriptor.getMakeOutputIntentAnICCColorSpace() &&
            globalColorspace != ColorSpaceType.NONE) {
			// Any existing output intents list is replaced with one holding a single intent;
			// outputIntentProvider must be set before this path runs.
			catalog.setOutputIntents(new KidsList());
			OutputIntent oi= getOutputIntentProvider().provideIntent(globalColorspace);
			catalog.getOutputIntents().add(oi);
		}

		// if the document information must match the XMP metadata, compute it.
        if (documentDescriptor.getPdfDocumentInformationMustMatchXMP()) {
			// Built from the current document information, which may be null if none was set.
			catalog.setMetadata(new XmpMetadata(getDocumentInformation()));
        }
		
		// font embedding is not performed here
        if (documentDescriptor.getVisibleFontsMustBeEmbedded()) {
        }
	}

	public void writeObjectEarly(PdfObjectSerializer obj) throws IOException
	{
		// Creates the entry if needed; an object already written is not written again.
		ObjectEntry ref = getReference(obj);
        if (ref.isUnwritten()) {
            obj.toStream(ref, this);
        }
		// Flushes objects first referenced by this object so they are written right after it.
		writePendingReferences();
	}

	public void writeObjectEarly(Destination dest) throws IOException 
	{
		ObjectEntry ref = getReference(dest);
        if (ref.isUnwritten()) {
            dest.toStream(ref, this);
        }
		writePendingReferences();
	}


	public final void writeCommentNoSpace(String comment)
        throws IOException
	{
		writer.print("");
		writer.println(comment);
	}
	
	public final void writeComment(String comment) throws IOException
	{
		// Prefixes the comment with lookupStrings[8], which writeCommentNoSpace omits.
		writer.print(lookupStrings[8]);
		writer.println(comment);
	}


	/*
	 * This method will write out all the XRefTable entries that have
	 * -1 as this does signify that they are unwritten. As
	 * objects are written out, more may be added to the references
	 * list. This is handled by looping until no references are
	 * unwritten.
	 */
	public void writePendingReferences()
		throws IOException
	{
		boolean done = false;
		// One property info instance is shared by every object written in this call.
		PdfPropertyInfo propertyInfo = new PdfPropertyInfo();
		do
		{
			boolean written = false;
			referenceAdded = false;

			for (Object key : references.keySet())
			{
				ObjectEntry ref = findReference(key);
				// Unwritten means the offset is still -1 as set by createReference or
				// addReference.
				if (ref.isUnwritten())
				{
					// A FieldParent with delayed writing stays unwritten and does not count as
					// written, so it cannot keep the loop running by itself.
					if (shouldWriteObject(key)) {
						written = true;
						PdfObjectSerializer.writeObject(key, ref, this, propertyInfo);
						// We can't iterate when the references change.
						if (referenceAdded) {
                            // Writing an object may call createReference, which changes the
                            // HashMap; continuing to iterate would risk
                            // ConcurrentModificationException, so the pass restarts with written
                            // set to true.
                            break;
                        }
					}
				}
			}
			// If the loop above finished and nothing new was added
			// we should be done
			if (!written) {
                // A full pass with no writes means every remaining unwritten entry is delayed, so
                // looping again would change nothing.
                done = true;
            }
		} while (!done);
	}


	public List<PdfDocument> getPeerDocuments()
	{
		return peerDocuments;
	}
	public void setPeerDocuments(List<PdfDocument> peerDocs) {
		 peerDocuments = peerDocs;
	}

	private boolean hasPeerReference(Object o) {
		// An empty peer list yields false.
		for (PdfDocument doc : getPeerDocuments()) {
			if (doc.isReferencedObject(o)) {
                return true;
            }
		}
		return false;
	}


	

	public final CloneServices getCloneServices() {
		return cloneServices;
	}
	public void setCloneServices(CloneServices services) {
		cloneServices = services;
	}
	
	private boolean shouldWriteObject(Object objRef) {
		// Objects whose delay flag is set are held back; all other objects may be written.
		if (objRef instanceof FieldParent) {
			FieldParent fp = (FieldParent)objRef;
			return !fp.getDelayWriting();
		}
		return true;
	}

	public void appendNewObjects(PdfDocument peerDoc) throws IOException {
		appendNewObjects(peerDoc, true);
	}
	public void appendNewObjects(PdfDocument peerDoc, boolean copyObjects) throws IOException {
		if (copyObjects) {
            // The peer's referenced objects are merged into this writer's map so the pending pass
            // writes them as part of the update.
            peerDoc.copyReferencedObjects(references);
        }

		// An incremental update needs the previous xref chained through addNewXrefTable, whose
		// offset becomes the trailer's Prev.
		if (xrefTable.getNext() == null) {
            throw new RuntimeException(lookupStrings[19]);
        }
		// Seeks to the current end of the stream so the update is appended after the existing
		// content.
		getWriter().getBaseStream().seek(getWriter().getBaseStream().length());
		getWriter().println();
		// Write out any additions to the ref-table
		writePendingReferences();

		// Create the new trailer.
		PdfTrailer curTrailer = createTrailer(peerDoc);

		// The update keeps the format of the table it chains to: an xref stream, or a classic
		// table followed by a trailer.
		if (xrefTable.fromXrefStream()) {
			XrefStream xrefStream = XrefStream.createFrom(this, curTrailer);
			// The xref stream is itself an object, so it is given a cross-reference entry before
			// it is written.
			getReference(xrefStream);
			xrefTable.removeRootLink();
			xrefStream.toStream(null, this);
		} else {
			xrefTable.toStream(null, this);
			// Write out the new trailer
			getWriter().println(lookupStrings[20]);
			curTrailer.toStream(null, this);
		}
		getWriter().println(lookupStrings[17]);
		getWriter().println(getXrefOffset());
		writeCommentNoSpace(lookupStrings[18]);
        getCloneServices().processTasks(DocumentEventType.END_EOF, this);
	}

	private PdfTrailer createTrailer(PdfDocument peerDoc) {
        PdfTrailer inputTrailer = peerDoc.getTrailer();
        PdfTrailer ret = null;
        if (inputTrailer != null) {
            // The peer's trailer is cloned so its own trailer is left unchanged, and gets a newly
            // generated ID.
            ret = (PdfTrailer) inputTrailer.clone();
            ret.generateAndAssignDocumentID();
            if (ret.getExtraEntries().get(lookupStrings[11]) != null) {
                ret.getExtraEntries().remove(lookupStrings[9]);
            }
        } else {
            PdfTrailer newTrailer = null;
            // Without a peer trailer, the trailer from setPassword is used if present so
            // encryption settings carry over.
            if (this.trailer != null)
                newTrailer = this.trailer;
            else
                newTrailer = new PdfTrailer();
            ret = newTrailer;
        }
        if (documentInformation != null) {
            ret.setInfo(documentInformation);
        }
		ret.setRoot(peerDoc.getCatalog());
        ret.setSize(getXrefTable().getCount());
		// Prev must point to the previous cross-reference section; zero or a negative offset means
		// it was never located, so this fails.
		long offset = xrefTable.getNext().getOriginalStreamOffset();
		if (offset <= 0) {
            throw new RuntimeException(lookupStrings[10]);
        }
		ret.setPrev((int)offset);
		return ret;
	}
	
	public boolean hasReference(Object referenceable) {
		// The local map is checked first, so an object already registered is found without
		// touching peers.
		ObjectEntry entry = findReference(referenceable);
		if (entry != null) {
            return true;
        }
		if (getUsePeerDocumentsForReferences()) {
			return hasPeerReference(referenceable);
        }
		// Here a peer reference also causes a local entry to be created, so the object will be
		// written by this writer.
		if (hasPeerReference(referenceable))
		{
			getReference(referenceable);
			return true;
		}
		return false;
	}
    

	public void beginWritingReferenceableObject(Object referenceable) 
		throws IOException
	{
        ObjectEntry ref = getReference(referenceable);
        // An entry whose offset is no longer -1 was already written; writing it twice would leave
        // two bodies for one object number.
        if (!ref.isUnwritten()) {
            throw new IllegalArgumentException( lookupStrings[4] + 
                                                referenceable.getClass().getName() +
                                                lookupStrings[3] + 
                                                ref.getID() +
                                                lookupStrings[2] + 
                                                ref.getGeneration());
        }

        // Recording the stream position here marks the entry as written and gives the xref its
        // byte offset, so this must run just before the object's bytes are printed.
        ref.setOffset(writer.getBaseStream().getStreamPosition());
    }

	
	public final ObjectEntry getReference(Object referenceable)
	{
		// Find-or-create: repeated calls for the same object return the same entry.
		ObjectEntry objRef = findReference(referenceable);
		if (objRef == null) {
			objRef = createReference(referenceable);
		}
		return objRef;
	}

	private final ObjectEntry findReference(Object referenceable) {
		if (referenceable instanceof DeferredStreamHolder)
		{
			// A holder and its deferred stream share one key, so either finds the same entry.
			referenceable = ((DeferredStreamHolder)referenceable).getDeferredStream();
		}
		return references.get(referenceable);
	}
	
	private final ObjectEntry createReference(Object referenceable)
	{
		// In peer mode an entry from a peer is returned as is and is not put in the local map, so
		// writePendingReferences will not write it.
		if (getUsePeerDocumentsForReferences()) {
			for (PdfDocument peerDoc : getPeerDocuments()) {
				ObjectEntry oe = peerDoc.getXrefEntry(referenceable);
				if (oe != null) {
					return oe;
				}
			}
		}
		Object refable = referenceable;
		if (refable instanceof DeferredStreamHolder) {
            refable = ((DeferredStreamHolder)refable).getDeferredStream();
		}
		// The entry gets the next number from the current xref table.
		ObjectEntry ref = xrefTable.add();
		ref.setIsFree(false);
		ref.setOffset(-1); // for now all are unwritten
		references.put(refable, ref);
		referenceAdded = true;
		return ref;
	}


	/*
	 * Registers the given entry as the reference of the object, for example
	 * when a referenced object is replaced by another object.
	 */
	public final ObjectEntry addReference(Object referenceable, ObjectEntry ref)
	{
		Object refable = referenceable;
		if (refable instanceof DeferredStreamHolder) {
			refable = ((DeferredStreamHolder)refable).getDeferredStream();
		}

		// Unlike createReference, the caller's entry, and so its object ID and generation, is
		// used, which lets a new object take an existing number.
		xrefTable.add(ref);
		ref.setIsFree(false);
		ref.setOffset(-1); // for now all are unwritten
		references.put(refable, ref);
		referenceAdded = true;
		return ref;
	}

	
	public void conditionallyThrowOnBadVersion(double requestedVersion)
        throws IOException
	{
		VersionMismatchAction action = getVersionMismatchAction();
		if (action == VersionMismatchAction.IGNORE) {
            return;
        }
		// A version of zero or less disables the check. For example, with version 1.4 a request
		// for 1.6 throws under THROW, while under REWRITE the version becomes 1.6 and the header's
		// last character is patched; a request for 1.3 does nothing.
		if (version > 0)
		{
			if (requestedVersion > version)
			{
				if (action == VersionMismatchAction.THROW) {
					throw new IllegalArgumentException( lookupStrings[6] +
                                                        requestedVersion +
                                                        lookupStrings[5] +
                                                        version);
				}
				if (action == VersionMismatchAction.REWRITE) {
					setVersion(requestedVersion);
					rewriteDocumentHeader();
				}
			}
		}
	}

	public void addNewXrefTable() {
		XrefTable newXref = new XrefTable();
		newXref.add();
		// Chains the new table to the previous one, which appendNewObjects requires and
		// createTrailer reads for Prev.
		newXref.setNext(xrefTable);
		// The new section inherits the xref-stream mode of the one it extends.
		newXref.setFromXrefStream(xrefTable.fromXrefStream());
		xrefTable = newXref;
	}

	public final ColorSpaceType getGlobalColorspace() {
		return globalColorspace;
	}
	public final void setGlobalColorspace(ColorSpaceType value) {
		globalColorspace = value;
	}

	/*
	 * Checks whether the colorspace fits the color profile requirements.
	 * The first device RGB or CMYK colorspace seen becomes the global one;
	 * later device RGB or CMYK colorspaces must match it, device gray is
	 * always accepted, and any other colorspace causes an exception.
	 */
	public boolean areColorSettingsAcceptable(ColorSpaceType acs) {
        if (!documentDescriptor.getEnforceColorProfileSettings()) {
            return true;
        }
        // NONE is never acceptable while enforcement is on.
        if (acs == ColorSpaceType.NONE) {
            return false;
        }
        if (!isSupportedColorspace(acs)) {
            throw new PdfException(lookupStrings[0] + acs.nameString());
        }
        // Example: a first DEVICE_RGB becomes the global colorspace and returns true; a later
        // DEVICE_CMYK returns false, while DEVICE_GRAY still returns true.
        if ((globalColorspace == ColorSpaceType.NONE) && (acs == ColorSpaceType.DEVICE_CMYK ||
                            acs == ColorSpaceType.DEVICE_RGB) )
        {
            globalColorspace = acs;
            return true;
        }
        if (globalColorspace == acs) {
            return true;
        }
        if (acs == ColorSpaceType.DEVICE_RGB || acs == ColorSpaceType.DEVICE_CMYK)
        {
            return false;
        }
        if (acs == ColorSpaceType.DEVICE_GRAY)
        {
            return true;
        }
        throw new PdfException(lookupStrings[0] + acs.nameString());
	}

	private boolean isSupportedColorspace(ColorSpaceType colorSpace) {
		switch (colorSpace)
		{
			case DEVICE_CMYK:
			case DEVICE_RGB:
			case DEVICE_GRAY:
				return true;
		}
		return false;
	}

	 /* This method will add an object in the replacement role to
	 * the writer's list of referenced objects in such a way that
	 * when the new object is written, its entry will identify it
	 * as being a replacement for the original object.
	 */
	public static <T> T replaceReferencedObject(T original, T replacer, PdfDocument peerDoc, PdfDocumentWriter writer) {
		// A replacer that is already referenced keeps its entry, and no new one is created.
		if (writer.hasReference(replacer)) {
            return replacer;
        }
		return replaceReferencedObject(original, replacer, peerDoc.getXrefEntry(original), writer);
	}
	
	
	public static <T> T replaceReferencedObject(T original, T replacer, ObjectEntry originalEntry, PdfDocumentWriter writer) {
		// The new entry reuses the original's object ID and generation; the offset given here is
		// reset to -1 by addReference so the replacer is written as pending.
		ObjectEntry newEntry = new ObjectEntry(originalEntry.getID(),0, originalEntry.getGeneration());
		newEntry.setIsFree(false);
		writer.addReference(replacer, newEntry);
		return replacer;
	}


    // A null user password turns encryption off; a null owner password
    // defaults to the user password.
    public void setPassword(String userPW, String ownerPW)
    {
        // The owner password is defaulted before the null check, so a null user password always
        // turns encryption off regardless of the owner password.
        if (ownerPW == null) {
            ownerPW = userPW;
        }
		if (userPW == null) {
			trailer = null; // no encryption
			encryption = null;
			return;
		} 
        // A new trailer with a fresh ID is created before key computation, which receives it, and
        // writeDocument or createTrailer then use it.
        trailer = new PdfTrailer();
        trailer.generateAndAssignDocumentID();
        encryption = createEncryptionDictionary();
		PdfEncryption.computeEncryptionKeys(ownerPW, userPW, encryption, trailer);
		trailer.setEncrypt(encryption);
	}

	private EncryptionDictionary createEncryptionDictionary() {
		EncryptionDictionary ret = new EncryptionDictionary();
		ret.setFilter(lookupStrings[1]);
        // Standard security handler settings: algorithm version 2, a 128-bit key and revision 3.
        ret.setV(2);
        ret.setLength(128); 
		ret.setR(3);
        // Copied so adding the reserved permission bits does not change the writer's own
        // permission set.
        EnumSet<Permission> p = EnumSet.copyOf(getPermissions());
		p.addAll(Permission.getAllReserved());
		ret.setP(p);

		ret.setEncryptMetadata( getEncryptMetadata() );
		return ret;
		
	}
	public boolean isEncrypting()
    {
        if (encryption == null) {
            return false;
        }
        // Encryption is active only with a dictionary set and no outstanding suspensions.
        if (encryptionSuspendCount == 0) {
            return true;
        }
        return false;
    }


	public void suspendEncryption() {
		// Calls nest: each suspend needs a matching resume before encryption applies again.
		encryptionSuspendCount++;
	} 
    
	public void resumeEncryption() {
		encryptionSuspendCount--;
		// More resumes than suspends is rejected after the decrement.
		if (encryptionSuspendCount  < 0) {
            throw new PdfException(lookupStrings[21]);
        }
	}
    
	public EncryptionDictionary getEncryption() {
		return encryption;
	}

    // Used when building the encryption dictionary in setPassword
	public final EnumSet<Permission> getPermissions() {
		return permissions;
	}
	public final void setPermissions(EnumSet<Permission> value) {
		// Stored as a copy, so later changes to the caller's set do not affect this writer.
		permissions = EnumSet.copyOf(value);
	}

	public final boolean getEncryptMetadata() {
		return encryptMetadata;
	}
	public final void setEncryptMetadata(boolean value) {
		encryptMetadata = value;
	}

	public final XrefTable getXrefTable() {
		return xrefTable;
	}

	public final IndentedStreamWriter getWriter() {
		return writer;
	}

    public final long getXrefOffset() {
        return xrefOffset;
    }
    
    public final void setXrefOffset(long value) {
        xrefOffset = value;
    }

    public final double getVersion() {
        return version;
    }

    public final void setVersion(double value) {
        // Versions below 1, such as 0.9, are rejected.
        if (value < 1) {
            throw new IllegalArgumentException(lookupStrings[7]);
        }
        version = value;
    }
    

    public final PdfDocumentInformation getDocumentInformation() {
        return documentInformation;
    }
    
    public final void setDocumentInformation(PdfDocumentInformation value) {
        documentInformation = value;
    }

	public final DocumentDescriptor getDocumentDescriptor() {
		return documentDescriptor;
	}

	public final VersionMismatchAction getVersionMismatchAction() {
		return versionMismatchAction;
	}
	public final void setVersionMismatchAction(VersionMismatchAction newVersionMismatchAction) {
		versionMismatchAction = newVersionMismatchAction;
	}

	public final URI getBaseUri() { return baseUri; }

	public final void setBaseUri(URI baseUri) { this.baseUri = baseUri; }

	public final OutputIntentProvider getOutputIntentProvider() {
		return outputIntentProvider;
	}
	public final void setOutputIntentProvider(OutputIntentProvider value) {
		outputIntentProvider = value;
	}


	public final boolean getUsePeerDocumentsForReferences() {
		return usePeerDocumentsForReferences;
	}
	public final void setUsePeerDocumentsForReferences(boolean value) {
		usePeerDocumentsForReferences = value;
	}

	public final DateTime getSigningTime() {
        return signingTime;
    }
    public final void setSigningTime(DateTime value) {
        signingTime = value;
    }



    /**
     * Encrypts a string or stream of the object with the entry, with that object's RC4 key.
     */
    final byte[] encrypt(byte[] data, ObjectEntry entry) {
        // Each object gets its own RC4 key from the document key plus the entry's ID and
        // generation; encryption must be set before calling.
        return new RC4Cryptographer(encryption.getKey(), entry.getID(), entry.getGeneration()).encrypt(data);
    }
}
