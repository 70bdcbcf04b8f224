/*
 * Chooses the AnnotationReader for an XMP document by looking at the elements whose tag name is
 * strings[4]. It checks them in document order. The first one whose strings[2] attribute starts
 * with strings[3] selects DotImageXmpDeserializer, and the first one whose value starts with
 * strings[0] selects XmlAnnotationReader. When nothing matches, or there are no such elements,
 * XmlAnnotationReader is returned as well. The two public predicates share one prefix test, and
 * the static string table built at class load supplies the tag, the attribute and both prefixes.
 */
package com.ixleza.annotate;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Factory class used to select the correct formatter for different types of XMP data.
 */
public class XmpFormatterFactory {	
	/**
	 * Creates a new reader on every call. The DotImage test runs first on each element, so an
	 * element whose value matches both prefixes selects DotImageXmpDeserializer.
	 */
	public static AnnotationReader getFormatterForDocument(Document xmpDocument){
		NodeList rdfDescriptions = xmpDocument.getElementsByTagName(strings[4]);
		for (int i = 0; i < rdfDescriptions.getLength(); i++) {
			if (isDotImage(rdfDescriptions.item(i)))
				return new DotImageXmpDeserializer();
			else if (isJoltImage(rdfDescriptions.item(i)))
				return new XmlAnnotationReader();
		}
		return new XmlAnnotationReader();
	}
	
    /**
     * Returns false for a null node, a node without an attribute map, or a node lacking the
     * strings[2] attribute. The prefix test is a case-sensitive startsWith on the attribute value,
     * which is read twice.
     */
    private static boolean hasAttributePrefix (Node node, String prefix) {
    	if (node == null || node.getAttributes() == null)
    		return false;
    	if (node.getAttributes().getNamedItem(strings[2]) != null)
    		return node.getAttributes().getNamedItem(strings[2]).getNodeValue().startsWith(prefix);
    	return false;
    }

	public static boolean isDotImage(Node node) {
		return hasAttributePrefix(node, strings[3]);
	}
	
	public static boolean isJoltImage(Node node) {
		return hasAttributePrefix(node, strings[0]);
	}
	
    /**
     * Five entries, indexes 0 to 4, assigned once by the static initializer below.
     */
    private static final String[] strings;
    
    // Decodes the string table
    static {
        // Slots fill in order. The default branch stores slot 0, each case k stores slot k + 1,
        // and case 3 stores slot 4 and then publishes the array.
        String[] decoded = new String[5];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        int nextCase = -1;
        decode: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (index < end) {
                        char ch = work[index];
                        int key;
                        // The key cycles with pos modulo 5, and one character is transformed per
                        // pass.
                        switch (pos % 5) {
                            case 0:
                                key = 113;
                                break;
                            case 1:
                                key = 97;
                                break;
                            case 2:
                                key = 81;
                                break;
                            case 3:
                                key = 66;
                                break;
                            default:
                                key = 90;
                                break;
                        }
                        work[index] = (char) (ch ^ key);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        index = end;
                    }
                    state = 1;
                    continue;
                }
                if (end <= pos) {
                    String value = new String(buffer).intern();
                    switch (currentCase) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            nextCase = 1;
                            continue decode;
                        case 1:
                            target[slot] = value;
                            target = decoded;
                            slot = 3;
                            encoded = "";
                            nextCase = 2;
                            continue decode;
                        case 2:
                            target[slot] = value;
                            target = decoded;
                            slot = 4;
                            encoded = "";
                            nextCase = 3;
                            continue decode;
                        case 3:
                            target[slot] = value;
                            strings = decoded;
                            break decode;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            nextCase = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

}
