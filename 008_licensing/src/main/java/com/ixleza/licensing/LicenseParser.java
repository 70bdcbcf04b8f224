/*
 * Checks a license XML document against an RSA signature and reads its fields into a LicenseData
 * object. The constructor builds an RSA public key from two encoded entries of a static lookup
 * table and hands it, with a SHA-1 digest, to a SignatureVerifier. verifyLicense rebuilds the
 * signed text with deserializeLicenseToSign, which also stores the signature element's text in the
 * signatureText field as a side effect, then feeds both to the verifier. deserializeLicense parses
 * the same XML separately and copies each known root child into a LicenseData field.
 */
package com.ixleza.licensing;

import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/// <summary>
/// This class is responsible for reading and parsing the licensing xml
/// and verifying that the data in it are valid and usable
/// </summary>
/// <remarks>This class is for internal use only by the licensing code</remarks>
@AtalaInternal
class LicenseParser {

    /**
     * Set only by deserializeLicenseToSign, so it must run before the signature is decoded in
     * verifyLicense.
     */
    private String signatureText = ""; // the raw string signature
    private String signedContent = ""; // the signed section of the xml license

    private byte[] signedBytes = null; //the encoded bytes of the signed content
    private byte[] signatureBytes = null; //the raw bytes of the signature

    private SignatureVerifier verifier;
    private static String hexDigits;
    /**
     * Every XML tag, attribute name, charset name and key component used below is read from this
     * table by index, so reordering the entries changes which element each branch matches.
     */
    private static final String[] stringTable = new String[27];

    /**
     * Runs once at class load, so the table and hexDigits are filled before any constructor or
     * static method uses them.
     */
    static
    {
        stringTable[0] = unmask("");
        stringTable[1] = unmask("");
        stringTable[2] = unmask("");
        stringTable[3] = unmask("");
        stringTable[4] = unmask("");
        stringTable[5] = unmask("");
        stringTable[6] = unmask("");
        stringTable[7] = unmask("");
        stringTable[8] = unmask("");
        stringTable[9] = unmask("");
        stringTable[10] = unmask("");
        stringTable[11] = unmask("");
        stringTable[12] = unmask("");
        stringTable[13] = unmask("");
        stringTable[14] = unmask("");
        stringTable[15] = unmask("");
        stringTable[16] = unmask("");
        stringTable[17] = unmask("");
        stringTable[18] = unmask("");
        stringTable[19] = unmask("");
        stringTable[20] = unmask("");
        stringTable[21] = unmask("");
        stringTable[22] = unmask("");
        stringTable[23] = unmask("");
        stringTable[24] = unmask("");
        stringTable[25] = unmask("");
        stringTable[26] = unmask("");
        hexDigits = unmask("");
    }

    // the lookup strings are stored XOR-masked with a repeating five-value key
    private static String unmask(String masked) {
        char[] characters = masked.toCharArray();
        for (int i = 0; i < characters.length; i++) {
            int key;
            // The key cycles with the character position, so position 5 reuses the key of position
            // 0.
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 64;
                    break;
            }
            characters[i] = (char) (characters[i] ^ key);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(characters).intern();
    }

    /**
     * Throws if either key component cannot be decoded or parsed, so no parser exists without a
     * ready verifier.
     */
    public LicenseParser() throws IOException {
        //set up
        BigInteger mod = convertToBigInteger(stringTable[1]);
        BigInteger exp = convertToBigInteger(stringTable[2]);

        // The false flag marks these BouncyCastle parameters as a public key, which is all that
        // checking a signature needs.
        RSAKeyParameters rsaKey = new RSAKeyParameters(false, mod, exp);

        verifier = new SignatureVerifier(new SHA1Digest());
        verifier.init(false, rsaKey);
    }

    /**
     * Returns true only when the rebuilt signed text matches the signature under the built-in key.
     */
    public boolean verifyLicense(String xml) {
        try {            
            signedContent = deserializeLicenseToSign(xml);
            // The text is encoded with a named charset before hashing, so the signer must have
            // used the same encoding for the bytes to match.
            signedBytes = signedContent.getBytes(stringTable[0]);
            signatureBytes = DatatypeConverter.parseBase64Binary(signatureText);
            verifier.update(signedBytes, 0, signedBytes.length);

            return verifier.verifySignature(signatureBytes);

        } catch (Exception ex) {
            return false;
        }
    }

    public String deserializeLicenseToSign(String xml) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // Turning on this Xerces feature makes parse throw a SAXException for any document that
        // contains a DOCTYPE declaration.
        docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
        InputSource source = new InputSource(new ByteArrayInputStream(xml.getBytes(stringTable[6])));
		Document document = builder.parse(source);

		Element root = document.getDocumentElement();

		//get all the root nodes.
		NodeList rootNodes = root.getChildNodes();
		StringBuilder sb = new StringBuilder();

		//For Each node of root element
        for(int i = 0; i < rootNodes.getLength(); i++){
            Node n = rootNodes.item(i);

            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) n;
                String node = child.getTagName();

                // For these two tags the attribute values are appended before the element's text,
                // and attribute names are left out.
                if (node.equals(stringTable[4]) || node.equals(stringTable[5])) {
                	//Attach the node atiributes to the string
	                NamedNodeMap attribCollection = child.getAttributes();
                    for(int k = 0; k < attribCollection.getLength(); k++){
                        //append attribute value here
                        sb.append(attribCollection.item(k).getNodeValue());
                    }
                }
               
                // Every element except the signature element adds its first child's value to the
                // signed text, even tags that deserializeLicense ignores.
                if (!node.equals(stringTable[3])) {
	                //this child should have a text node that needs to be appended to the string
	                Node content = child.getChildNodes().item(0);
	                if (content != null) {
	                    sb.append(content.getNodeValue());
	                }
	            } else {
		            //the element's text is saved as the signature
		            signatureText = child.getChildNodes().item(0).getNodeValue();
		        }
            }
        }

        return sb.toString();
    }

    /**
     * Decodes Base64 to bytes, writes them as hex and reads that back in radix 16, so the result
     * is never negative; for example bytes 0x01 0x00 give nibbles 0,1,0,0 and the value 256.
     */
    public static BigInteger convertToBigInteger(String text) throws IOException {
        byte[] decoded = DatatypeConverter.parseBase64Binary(text);
        String d_str = toHex(decoded);
        d_str = d_str.replace("", "");
        BigInteger b = new BigInteger(d_str, 16);
        return b;
    }

    private static String toHex(byte[] buf)
       {
          if (buf == null)
             return "";
          StringBuilder result = new StringBuilder();
          for (int i = 0; i < buf.length; i++) {
              // Masking with 255 turns a signed byte into 0 to 255, so byte -1 becomes 255 and
              // gives nibbles 15 and 15.
              int two_halfs = (buf[i] & 255);
              result.append(toHexDigit(two_halfs >> 4 & 15));
              result.append(toHexDigit(two_halfs & 15));
          }
          return result.toString();
       }

    /**
     * Unlike verifyLicense, this lets parse and conversion errors reach the caller.
     */
    public LicenseData deserializeLicense(String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
		InputSource source = new InputSource(new ByteArrayInputStream(xml.getBytes(stringTable[19])));
		Document document = builder.parse(source);
		Element root = document.getDocumentElement();
		NodeList rootNodes = root.getChildNodes();

        LicenseData data = new LicenseData();

		//For Each node of root element
        for(int i = 0; i < rootNodes.getLength(); i++){
            Node n = rootNodes.item(i);

            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) n;
                String node = child.getTagName();
                // An element with no children keeps this empty value.
                String val = "";

                //This assumes there will either be no text node or only one
                Node content = child.getChildNodes().item(0);
                if (content != null) {
                    val = content.getNodeValue();
                }

                // Tags matching no branch are skipped; for a repeated tag the last value wins,
                // except the first branch, which adds to a list.
                if (node.equals(stringTable[12])) {
                	data.Assembly.add(val);
                } else if (node.equals(stringTable[10])) {
                    data.Version = val;
                } else if (node.equals(stringTable[17])) {
                    data.SerialNumber = val;
                } else if (node.equals(stringTable[15])) {
                    data.Name = val;
                } else if (node.equals(stringTable[7])) {
                    data.setExpirationDate(val);
                } else if (node.equals(stringTable[21])) {
                    data.WebDeployUrl = val;
                } else if (node.equals(stringTable[8])) {
                    data.MachineID = val;
                } else if (node.equals(stringTable[18])) {
                    // An empty or non-numeric value throws an unchecked NumberFormatException that
                    // leaves this method.
                    data.ServerCPUs = Integer.parseInt(val);
                } else if (node.equals(stringTable[26])) {
                    data.ServerIP = val;
                } else if (node.equals(stringTable[13])) {
                    data.Flags = val;
                } else if (node.equals(stringTable[20])) {
                    data.TiedAssembly = val;
                } else if (node.equals(stringTable[22])) {
                    data.Signature = val;
                } else if (node.equals(stringTable[14])) {
                    data.MachineName = val;
                } else if (node.equals(stringTable[16])) {
                    data.UserName = val;
                } else if (node.equals(stringTable[9])) {

                	Attr node_key = child.getAttributeNode(stringTable[11]);
                	// Elements without the key attribute are skipped and add nothing to the Flag
                	// map.
                	if(null != node_key){
                		String key = node_key.getValue();
                		if ((!data.Flag.containsKey(key)) && key != null) {
                			// Keys are stored in upper case, so lookups in the Flag map must use
                			// upper case.
                			data.Flag.put(key.toUpperCase(), val);
                		}
                	}
                } else if (node.equals(stringTable[25])) {
                
                	Attr way = child.getAttributeNode(stringTable[24]);
					
					if(null != way){
						String way_value = way.getNodeValue();					
						if (!data.Flag.containsKey(way_value) && way_value != null) {
							data.Flag.put(way_value.toUpperCase(), val);
						}
					}
                } else if (node.equals(stringTable[23])) {
                    data.PublicKey = val;
                }
            }
        }
        return data;
    }
    
    /**
     * The nibble indexes hexDigits directly, so hexDigits must hold at least 16 characters, one
     * for each value from 0 to 15.
     */
    private static char toHexDigit(int num) {
        return LicenseParser.hexDigits.charAt(num);
    }
}
