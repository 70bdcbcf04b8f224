/*
 * Assembles a CMS SignedData with no encapsulated content: the caller first signs the signed
 * attributes elsewhere and hands the result to setExternalDigest, then getEncodedData rebuilds
 * those attributes from the digest and time and wraps them, the signature and the certificates
 * into a DER ContentInfo.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.joda.time.DateTime;

/**
 * Builds a detached CMS SignedData around a signature made elsewhere over the signed attributes.
 */
public class SignedDataGenerator {
    private final List<X509CertificateObject> certificates;
    private final PdfContentDigestMethod digestMethod;
    /**
     * Null until setExternalDigest is called; getEncodedData puts whatever it holds into the
     * SignerInfo, so it must be set first.
     */
    private byte[] externalDigest;

    /**
     * @param certificates the signer's certificate first, then the rest of its chain
     */
    public SignedDataGenerator(List<X509CertificateObject> certificates, PdfContentDigestMethod digestMethod) {
        this.certificates = certificates;
        this.digestMethod = digestMethod;
    }

    /**
     * The signature over the signed attributes.
     */
    public void setExternalDigest(byte[] signature) {
        externalDigest = signature;
    }

    /**
     * The DER of the ContentInfo; its signed attributes are those of the message digest and signing time.
     */
    public byte[] getEncodedData(byte[] messageDigest, DateTime signingTime)
            throws IOException, CertificateEncodingException {
        // The digest algorithm comes from the digest method's OID with NULL parameters and is used
        // both in the SignerInfo and in the set of digest algorithms.
        AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(new DERObjectIdentifier(digestMethod.getOid()),
                DERNull.INSTANCE);
        ASN1EncodableVector certs = new ASN1EncodableVector();
        for (X509CertificateObject cert : certificates) {
            certs.add(ASN1Object.fromByteArray(cert.getEncoded()));
        }
        // The first certificate is taken as the signer, so an empty list throws
        // IndexOutOfBoundsException here; its issuer and serial number identify the signer.
        X509CertificateObject signer = certificates.get(0);
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(
                X509Name.getInstance(ASN1Object.fromByteArray(signer.getIssuerX500Principal().getEncoded())),
                signer.getSerialNumber());
        // The signature algorithm is the algorithm identifier of the signer's public key, as read
        // from its encoded SubjectPublicKeyInfo.
        AlgorithmIdentifier signatureAlgorithm = SubjectPublicKeyInfo
                .getInstance(ASN1Object.fromByteArray(signer.getPublicKey().getEncoded())).getAlgorithmId();
        // The signed attributes are built here again, so the external signature only verifies if
        // it was made over attributes built from the same message digest and signing time.
        SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(issuer), digestAlgorithm,
                SignatureDictionaryWriter.buildSignedAttributesPublic(messageDigest, signingTime, null, null),
                signatureAlgorithm, new DEROctetString(externalDigest), null);
        SignedData signedData = new SignedData(new DERSet(digestAlgorithm), new ContentInfo(CMSObjectIdentifiers.data,
                null), new DERSet(certs), null, new DERSet(signerInfo));
        return new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded("DER");
    }
}
