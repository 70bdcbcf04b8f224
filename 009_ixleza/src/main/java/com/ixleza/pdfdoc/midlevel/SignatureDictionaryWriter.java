/*
 * Writes a PDF signature dictionary whose signature bytes are filled in after the rest of the file
 * exists. writeProperties reserves a zero-filled contents slot, records stream offsets around it
 * and registers a deferred task. writeCustomProperty writes a byte-range entry whose last number
 * is left to be printed over later. completeWritingHash then seeks back, writes that length,
 * hashes the two ranges around the slot and overwrites the slot with the CMS signature. The offset
 * fields are the state shared between these calls, so completeWritingHash needs both
 * writeProperties and the byte-range property to have been written first.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.digitalsignatures.BaseSignature;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEREnumerated;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.jce.provider.X509CertParser;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.bouncycastle.x509.util.StreamParsingException;
import org.joda.time.DateTime;

@AtalaInternal
public class SignatureDictionaryWriter extends SignatureDictionary {

    /**
     * Offset just before the '<' of the contents value; it is also the length of the first signed
     * range, which starts at 0.
     */
    long dictionaryStartPos;
    long contentsStartPos;
    /**
     * Offset just after the placeholder text, where '>' is written; the second signed range starts
     * one byte later.
     */
    long contentsEndPos;
    long contentsLength;
    /**
     * Offset just after '>', subtracted from the final stream length to get the second range's
     * length.
     */
    long byteRangeEndPos;
    /**
     * Offset where the last byte-range number is later printed over the text written there.
     */
    long byteRangeLengthPos;
    /**
     * Largest signature size, in bytes, that the placeholder can hold.
     */
    int reservedSignatureSize;
    DateTime signingTime;
    BaseSignature signature;
    private static final String[] STRINGS;

    // the strings are stored XOR-encoded and decoded once when the class is loaded
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 3;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 58;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            STRINGS[index] = new String(chars).intern();
        }
    }

    public SignatureDictionaryWriter(BaseSignature sig) {
        this.signature = sig;
        // This is the default signing time; writeProperties replaces it when the writer supplies
        // one. The same value goes into the signed attributes of both the trial signature and the
        // final signature.
        signingTime = DateTime.now();
    }

    @Override
    protected void writeProperties(ObjectEntry entry, PdfDocumentWriter writer) throws IOException {
        if (writer.getSigningTime() != null) {
            signingTime = writer.getSigningTime();
        }
        setM(signingTime);

        // The placeholder is written before the inherited properties, so its offsets are already
        // known when the byte-range property is written after it.
        writeContentsPlaceholder(entry, writer);

        super.writeProperties(entry, writer);

        // The deferred task holds this dictionary, and with it the recorded offsets that are
        // needed once the document is complete.
        writer.getCloneServices().registerDeferredTask(new DeferredTask<>(new SignatureHashCompleter(this), writer));
    }

    private void writeContentsPlaceholder(ObjectEntry entry, PdfDocumentWriter writer) throws IOException
    {
        try {
            // the signature contents must not be encrypted
            writer.suspendEncryption();
            PdfObjectSerializer.writeName(STRINGS[13], entry, writer);
            // A dummy 1024-byte input is signed only to learn the encoded size. Eight bytes are
            // added as room, and completeWritingHash rejects any final signature larger than this.
            byte[] sigBytes = new byte[1024];

            reservedSignatureSize = computeSignature(sigBytes, new ByteArrayImageInputStream(sigBytes)).length + 8;
            // Zero bytes serve as the placeholder content; their string form fixes the width that
            // is later overwritten.
            byte[] placeholder = new byte[reservedSignatureSize];

            // Each flush before getStreamPosition pushes buffered text to the base stream, so the
            // recorded offset matches what has actually been written.
            writer.getWriter().flush();
            dictionaryStartPos = writer.getWriter().getBaseStream().getStreamPosition();

            writer.getWriter().print('<');
            writer.getWriter().flush();
            contentsStartPos = writer.getWriter().getBaseStream().getStreamPosition();

            String stringValue = PdfByteData.toPdfString(placeholder, false);
            writer.getWriter().print(stringValue);
            writer.getWriter().flush();
            contentsEndPos = writer.getWriter().getBaseStream().getStreamPosition();
            // contentsLength counts the characters of the placeholder text, not
            // reservedSignatureSize.
            contentsLength = contentsEndPos - contentsStartPos;

            writer.getWriter().print('>');
            writer.getWriter().flush();
            byteRangeEndPos = writer.getWriter().getBaseStream().getStreamPosition();
            writer.getWriter().println();
        } finally {
            // Encryption resumes even if sizing or writing fails, so later objects are encrypted
            // again.
            writer.resumeEncryption();
        }
    }

    @Override
    protected boolean isPropertyCustomStreamed(String propertyName, PdfPropertyInfo info) {
        // This property is routed to writeCustomProperty instead of being written by the default
        // code.
        if (STRINGS[12].equals(propertyName)) {
            return true;
        }
        return super.isPropertyCustomStreamed(propertyName, info);
    }
    
    @Override
    protected boolean writeCustomProperty(String propertyName, Object value, PdfPropertyInfo info, HashMap<String, PdfPropertyValue> extraValues, ObjectEntry entry, PdfDocumentWriter writer) throws IOException {
        // Nothing is written for this property; returning true stops the default output.
        if (STRINGS[8].equals(propertyName)) {
            // handled by writing nothing
            return true;
        }

        if (STRINGS[9].equals(propertyName)) {
            PdfObjectSerializer.writeName(STRINGS[6], entry, writer);
            // Prints dictionaryStartPos and contentsEndPos + 1 after the text in STRINGS[5]. With
            // '<' at offset 1000 and placeholder text ending at 1201, these values are 1000 and
            // 1202.
            writer.getWriter().print(STRINGS[5] + dictionaryStartPos + " " + (contentsEndPos + 1) + " ");
            writer.getWriter().flush();
            
            // Records where the trailing length goes. The text printed next only holds that spot
            // until completeWritingHash prints the real number over it.
            byteRangeLengthPos = writer.getWriter().getBaseStream().getStreamPosition();
            writer.getWriter().println(STRINGS[7]);
            return true;
        }
        
        return super.writeCustomProperty(propertyName, value, info, extraValues, entry, writer);
    }

    public void completeWritingHash(PdfDocumentWriter writer) throws IOException {
        writer.getWriter().flush();
        // This is the final length of the file, taken after flushing so that pending output is
        // counted.
        long endStreamPos = writer.getWriter().getBaseStream().getStreamPosition();
        // Length of the second range, from just after '>' to the end. Example: with '>' at 1201,
        // byteRangeEndPos is 1202; an end at 5000 gives 3798, so the signed bytes are 0 to 999 and
        // 1202 to 4999.
        long endofContentsRange = endStreamPos - byteRangeEndPos;
        try
        {
            // The length is written before hashing because the byte-range entry lies after the
            // contents slot, inside the second hashed range.
            writer.getWriter().getBaseStream().seek(byteRangeLengthPos);
            writer.getWriter().print(endofContentsRange);
            writer.getWriter().flush();

            // Ranges are start/length pairs: from 0 for dictionaryStartPos bytes, then from
            // contentsEndPos + 1 for endofContentsRange bytes.
            ImageInputStream dataStream = getContentInfoDataAsStream(
                new long[] {0, (int)dictionaryStartPos,
                                (int)(contentsEndPos + 1),
                                (int)endofContentsRange},
                                writer.getWriter().getBaseStream(), STRINGS[10]);

            byte[] derSignature = computeSignature(null, dataStream);
            // The signature must fit in the space reserved earlier; a shorter one leaves the tail
            // of the placeholder text in place.
            if (derSignature.length > reservedSignatureSize) {
                throw new PdfException(STRINGS[11]);
            }

            writer.getWriter().getBaseStream().seek(contentsStartPos);
            String stringValue = PdfByteData.toPdfString(derSignature, false);
            writer.getWriter().print(stringValue);
            writer.getWriter().flush();
        } finally {
            // Seeks back to the end of the file whatever happens, so later output is appended
            // rather than written over the patched area.
            writer.getWriter().getBaseStream().seek(endStreamPos);
        }

    }

    /**
     * Builds one SubStreamInputStream per start/length pair and reads them back to back as a
     * single stream. An odd trailing entry is ignored, and each size is cast to int.
     */
    public static ImageInputStream getContentInfoDataAsStream(
            long[] byteRange, ImageInputStream imageStream, String name) {
        ArrayList<SubStreamInputStream> inputList = new ArrayList<SubStreamInputStream>();
        for (int index = 0; index < byteRange.length / 2; ++index) {
            long rangeStart = byteRange[index * 2];
            int rangeSize = (int) byteRange[index * 2 + 1];

            inputList.add(new SubStreamInputStream(imageStream, rangeStart, rangeSize));
        }
        return new ConcatenatedImageInputStream(inputList);
    }

    /**
     * Hashes dataStream with the digest named by the signer's settings and builds signed
     * attributes over that digest and signingTime. It then signs their encoding with the private
     * key and returns the CMS data produced by SignedDataGenerator.
     */
    private byte[] computeSignature(byte[] input, ImageInputStream dataStream) throws IOException {
        try {

            List<X509CertificateObject> certsList = toCertificateObjects(signature.getCmsInformation().getCertificates());

            PdfContentDigestMethod digestMethod = signature.getCmsInformation().getContentDigestMethod();

            com.ixleza.pdfdoc.internals.DigestAlgorithm digest = com.ixleza.pdfdoc.internals.DigestUtils
                    .getDigest(digestMethod.getHashName());

            SignedDataGenerator generator = new SignedDataGenerator(certsList, digestMethod);

            byte[] messageDigest = com.ixleza.pdfdoc.internals.DigestUtils.digest(dataStream, digest);

            DERSet signedAttrs = buildSignedAttributes(messageDigest, signingTime, null, null);

            byte[] signedAttrsValue = signedAttrs.getEncoded(STRINGS[14]);

            com.ixleza.pdfdoc.internals.PdfSigner signer = new com.ixleza.pdfdoc.internals.PdfSigner(
                    signature.getCmsInformation().getSignerPrivateKey(), digestMethod);

            byte[] sigBytes = signer.sign(signedAttrsValue);

            generator.setExternalDigest(sigBytes);

            return generator.getEncodedData(messageDigest, signingTime);
        } catch (Exception e) {
            // Any failure, including bad certificates or keys, is rethrown as PdfException
            // carrying only the original message text.
            throw new PdfException(STRINGS[15] + e.getMessage());
        }
    }

    /**
     * Re-parses each certificate's encoded form into the BouncyCastle type that
     * SignedDataGenerator takes. A certificate whose encoding fails is skipped, so the result may
     * be shorter than the input.
     */
    private static List<X509CertificateObject> toCertificateObjects(List<X509Certificate> certs) throws StreamParsingException {
        ArrayList<X509CertificateObject> retValue = new ArrayList<X509CertificateObject>();
        for (X509Certificate cert : certs) {
            X509CertParser certParser = new X509CertParser();

            try {

                certParser.engineInit(new ByteArrayInputStream(cert.getEncoded()));
                retValue.add((X509CertificateObject) certParser.engineRead());
            } catch (CertificateEncodingException e) {
                continue;
            }
        }
        return retValue;
    }

    /**
     * Always emits three attributes in a fixed order. A fourth, revocation attribute is added only
     * when ocspResponse is non-null or revoCollection has a non-null entry. computeSignature
     * passes null for both, so it always gets three.
     */
    private static DERSet buildSignedAttributes(byte[] messageDigest, DateTime signingTime, byte[] ocspResponse, Collection<byte[]> revoCollection) {

        ASN1EncodableVector signedAttribute = new ASN1EncodableVector();

        ASN1EncodableVector contentAttr = new ASN1EncodableVector();
        // The first attribute pairs identifier STRINGS[2] with a one-element set holding
        // identifier STRINGS[4].
        contentAttr.add(new DERObjectIdentifier(
                STRINGS[2]));
        contentAttr.add(new DERSet(new DERObjectIdentifier(STRINGS[4])));
        signedAttribute.add(new DERSequence(contentAttr));

        ASN1EncodableVector timeAttr = new ASN1EncodableVector();
        timeAttr.add(new DERObjectIdentifier(STRINGS[3]));
        // The signing time is encoded as UTCTime, converted from the Joda DateTime.
        timeAttr.add(new DERSet(new DERUTCTime(signingTime.toDate())));
        signedAttribute.add(new DERSequence(timeAttr));

        ASN1EncodableVector digestValue = new ASN1EncodableVector();
        digestValue.add(new DERObjectIdentifier(STRINGS[0]));
        // The message digest attribute carries the raw hash bytes in an octet string.
        digestValue.add(new DERSet(new DEROctetString(messageDigest)));
        signedAttribute.add(new DERSequence(digestValue));

        boolean revocation = false;
        // Looks only for one non-null entry; an empty or all-null collection adds no CRL part.
        if (revoCollection != null) {
            for (byte[] crl : revoCollection) {
                if (crl != null) {
                    revocation = true;
                    break;
                }
            }
        }

        if (ocspResponse != null || revocation)
        {
            ASN1EncodableVector ocspAttr = new ASN1EncodableVector();
            ocspAttr.add(new DERObjectIdentifier(STRINGS[1]));

            ASN1EncodableVector revocationValues = new ASN1EncodableVector();

            if (revocation) {
                ASN1EncodableVector crls = new ASN1EncodableVector();
                for (byte[] crl : revoCollection) {
                    if (crl == null) {
                        continue;
                    }
                    ASN1InputStream crlStream;
                    crlStream = new ASN1InputStream(crl);
                    try {
                        // A CRL that cannot be read is skipped, and the remaining ones are still
                        // added.
                        crls.add(crlStream.readObject());
                    } catch (IOException e) {
                        // do nothing
                    } finally {
                        try {
                            if (crlStream != null) {
                                crlStream.close();
                            }
                        } catch (IOException e) {
                            // do nothing
                        }
                    }
                }

                // CRLs go under explicit tag 0 and the OCSP reply under explicit tag 1, both
                // within one revocation sequence.
                DERTaggedObject derCrls = new DERTaggedObject(true, 0,
                        new DERSequence(crls));
                revocationValues.add(derCrls);
            }

            if (ocspResponse != null)
            {
                DEROctetString encoded = new DEROctetString(ocspResponse);

                // build   ocsp [1] EXPLICIT SEQUENCE
                //         {
                // ocspResponse      OCTET STRING
                //         }
                ASN1EncodableVector ocspReplyVector = new ASN1EncodableVector();
                ASN1EncodableVector ocspResponseVector = new ASN1EncodableVector();
                ocspResponseVector.add(OCSPObjectIdentifiers.id_pkix_ocsp_basic);
                ocspResponseVector.add(encoded);
                // Status 0 is written as the response status of the reply.
                DEREnumerated ocspResponseStatus = new DEREnumerated(0);

                // build the reply
                //
                // OCSPResponse ::= SEQUENCE {
                // responseStatus ENUM,
                // responseBytes
                // [0] EXPLICIT SEQUENCE
                // {
                // responseType   OBJECT IDENTIFIER
                // response OCTET STRING
                // }
                // }
                ocspReplyVector.add(ocspResponseStatus);
                ocspReplyVector.add(new DERTaggedObject(true, 0,
                        new DERSequence(ocspResponseVector)));
                ASN1EncodableVector resp = new ASN1EncodableVector();
                resp.add(new DERSequence(ocspReplyVector));

                revocationValues.add(new DERTaggedObject(true, 1, new DERSequence(resp)));
            }

            ocspAttr.add(new DERSet(new DERSequence(revocationValues)));
            signedAttribute.add(new DERSequence(ocspAttr));
        }

        return new DERSet(signedAttribute);
    }
    /**
     * Package-visible entry to the private builder. It takes an untyped collection whose elements
     * are used as byte arrays.
     */
    static DERSet buildSignedAttributesPublic(byte[] messageDigest, DateTime signingTime, byte[] ocspResponse, Collection revoCollection) {
        return buildSignedAttributes(messageDigest, signingTime, ocspResponse, revoCollection);
    }
}
