/*
 * Records a DOM node's name and two of its attributes and maps them to the Java class that its
 * value or annotation layer should be built as. The Node constructor copies the name and, when
 * present, the attributes named strings[0] and strings[2]; the String constructor sets those two
 * fields directly. getClassForNode first applies rules on the node name. If none matches, it
 * composes a type name from the type attribute, or from assembly plus node name, maps a few such
 * names to String and primitive classes, and loads any other class through MethodNameResolver. The
 * static strings table is built once at class load and supplies the attribute, node and type names
 * compared against.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.MethodNameResolver;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Node;

/**
 * Fields are assigned only in the constructors, and the deserializer builds a fresh instance for
 * each node it inspects.
 */
public class DotImageXmpNodeData {
    private String assembly = ""; // assembly attribute of the node
    private String nodeType = ""; // name of node's type
    private String nodeName = ""; // name of the node

    /**
     * Twenty-four entries, indexes 0 to 23, assigned once by the static initializer. They hold the
     * exception message, the attribute names, the node-name patterns and the type names used
     * below.
     */
    private static final String [] strings;
    
    /**
     * A null node throws Exception with message strings[1]. The name is copied first. A node with
     * no attribute map returns early (DOM gives null for non-element nodes), so assembly and
     * nodeType keep their initial values; each also keeps its initial value when its attribute is
     * absent.
     */
    public DotImageXmpNodeData(Node node) throws Exception {
        if (node == null) {
            throw new Exception(strings[1]);
        }

        try {
            nodeName = node.getNodeName();
            if (node.getAttributes() == null) {
                return;
            }
        } catch (Exception e) {
            throw e;
        }

        Node assemblyAttribute = node.getAttributes().getNamedItem(strings[0]);
        try {
            if (assemblyAttribute != null) {
                assembly = assemblyAttribute.getNodeValue();
            }
        } catch (Exception e) {
            throw e;
        }

        Node typeAttribute = node.getAttributes().getNamedItem(strings[2]);
        try {
            if (typeAttribute != null) {
                nodeType = typeAttribute.getNodeValue();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public String getNodeName() {
        return nodeName;
    }

    /**
     * Returns true when the node has the attribute named strings[3] or the one named strings[4].
     * Returns false for a null node or a node without an attribute map. It builds no instance.
     */
    public static boolean hasXmpNodeData(Node node) {
        if (node == null || node.getAttributes() == null) {
            return false;
        }
        if (node.getAttributes().getNamedItem(strings[3]) != null) {
            return true;
        } else if (node.getAttributes().getNamedItem(strings[4]) != null) {
            return true;
        }
        return false;
    }

    /**
     * Creates a node meta data object from an assembly and a type name alone.
     */
    public DotImageXmpNodeData(String assemblyName, String typeName) {
        // nodeName is left at its initial value, so the name rules in getClassForNode see that
        // value rather than an element name.
        assembly = assemblyName;
        nodeType = typeName;
    }

    /**
     * Assembly attribute of this DotImageXmpNodeData
     */
    public String getAssembly() {
        return assembly;
    }

    /**
     * The name of the node's type
     */
    public String getNodeType() {
        return nodeType;
    }

    /**
     * Resolves the class in two stages, and the first rule that matches wins. Name rules run
     * first, so a name match overrides any type attribute. Only when no name rule matches does the
     * type attribute, or assembly plus name, decide. ClassNotFoundException comes from the final
     * Class.forName when the composed name cannot be loaded.
     */
    @SuppressWarnings("unchecked")
    public Class<?> getClassForNode() throws ClassNotFoundException {
        if (nodeName != null) {
            // Case-sensitive substring test that maps to Date. Because it runs first, any name
            // containing either entry maps to Date even if it also equals one of the names checked
            // below.
            if (nodeName.contains(strings[19]) || nodeName.contains(strings[6])) {
                return Date.class;
            }

            // Case-insensitive exact matches. strings[5], strings[23], strings[20] and strings[7]
            // all map to Point2D.Double, and strings[12] maps to the primitive double.
            if (nodeName.equalsIgnoreCase(strings[5])) {
                return Point2D.Double.class;
            }
            
            if (nodeName.equalsIgnoreCase(strings[23]) ||
                    nodeName.equalsIgnoreCase(strings[20]) ||
                    nodeName.equalsIgnoreCase(strings[7])){
                return Point2D.Double.class;
            }

            if (nodeName.equalsIgnoreCase(strings[12])) {
                return double.class;
            }
            
            // The name and the type attribute must both match. A node with this name but another
            // type falls through to the composed-name rules.
            if(nodeName.equalsIgnoreCase(strings[16]) && nodeType.equalsIgnoreCase(strings[10])){
                return ArrayList.class;
            }
        }
        // The type attribute takes precedence. Only when it is null or empty is the assembly
        // prefixed to the node name. For example, with no type attribute, assembly A and name B,
        // the composed name is AB.
        String composedName = nodeType;
        if (composedName == null || composedName.length() == 0) {
            composedName = assembly + "" + nodeName;
        }
        // These two list names are compared exactly and case-sensitively, before any replacement.
        if (composedName.equals(strings[17]) || composedName.equals(strings[18])) {
            return ArrayList.class;
        } else {
            // The two replacements run in sequence, so the second also sees text produced by the
            // first. All comparisons that follow use the rewritten name.
            composedName = composedName.replace(strings[15], strings[8]).replace(strings[14], strings[11]);
            // String is matched case-sensitively, while the float, int and boolean checks below
            // ignore case.
            if(composedName.equals(strings[22]) ){
                return String.class;
            }
            if(composedName.equalsIgnoreCase(strings[9])){
                return float.class;
            }
            if(composedName.equalsIgnoreCase(strings[21])){
                return int.class;
            }
            if(composedName.equalsIgnoreCase(strings[13])){
                return boolean.class;
            }
            // Any remaining name is passed through MethodNameResolver and loaded with this class's
            // loader without running its static initializer. The deserializer's PopulateLayer
            // skips a ClassNotFoundException from here, while DeserializeNode passes it on.
            return Class.forName(MethodNameResolver.resolveClassName(composedName), false,
                    DotImageXmpNodeData.class.getClassLoader());
        }
    }

    // Decodes the string table
    static {
        // Same scheme as the other tables: twenty-four slots filled in order. The default branch
        // stores slot 0 and each case k stores slot k + 1, up to case 22 for slot 23.
        String[] decoded = new String[24];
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
            // Inputs of length 0 or 1 start in the transform state. Longer ones first test for
            // completion, fail, and then transform.
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                // Each pass XORs the character at pos with one of five keys picked by pos modulo
                // 5. Because end is nonzero inside the loop, it leaves after that one character.
                if (state == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (index < end) {
                        char ch = work[index];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 11;
                                break;
                            case 1:
                                key = 4;
                                break;
                            case 2:
                                key = 86;
                                break;
                            case 3:
                                key = 9;
                                break;
                            default:
                                key = 70;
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
                // Once pos reaches end, the buffer is fully transformed. It is interned and stored
                // in the current slot before the next input is set up.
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
                            target = decoded;
                            slot = 5;
                            encoded = "";
                            nextCase = 4;
                            continue decode;
                        case 4:
                            target[slot] = value;
                            target = decoded;
                            slot = 6;
                            encoded = "";
                            nextCase = 5;
                            continue decode;
                        case 5:
                            target[slot] = value;
                            target = decoded;
                            slot = 7;
                            encoded = "";
                            nextCase = 6;
                            continue decode;
                        case 6:
                            target[slot] = value;
                            target = decoded;
                            slot = 8;
                            encoded = "";
                            nextCase = 7;
                            continue decode;
                        case 7:
                            target[slot] = value;
                            target = decoded;
                            slot = 9;
                            encoded = "";
                            nextCase = 8;
                            continue decode;
                        case 8:
                            target[slot] = value;
                            target = decoded;
                            slot = 10;
                            encoded = "";
                            nextCase = 9;
                            continue decode;
                        case 9:
                            target[slot] = value;
                            target = decoded;
                            slot = 11;
                            encoded = "";
                            nextCase = 10;
                            continue decode;
                        case 10:
                            target[slot] = value;
                            target = decoded;
                            slot = 12;
                            encoded = "";
                            nextCase = 11;
                            continue decode;
                        case 11:
                            target[slot] = value;
                            target = decoded;
                            slot = 13;
                            encoded = "";
                            nextCase = 12;
                            continue decode;
                        case 12:
                            target[slot] = value;
                            target = decoded;
                            slot = 14;
                            encoded = "";
                            nextCase = 13;
                            continue decode;
                        case 13:
                            target[slot] = value;
                            target = decoded;
                            slot = 15;
                            encoded = "";
                            nextCase = 14;
                            continue decode;
                        case 14:
                            target[slot] = value;
                            target = decoded;
                            slot = 16;
                            encoded = "";
                            nextCase = 15;
                            continue decode;
                        case 15:
                            target[slot] = value;
                            target = decoded;
                            slot = 17;
                            encoded = "";
                            nextCase = 16;
                            continue decode;
                        case 16:
                            target[slot] = value;
                            target = decoded;
                            slot = 18;
                            encoded = "";
                            nextCase = 17;
                            continue decode;
                        case 17:
                            target[slot] = value;
                            target = decoded;
                            slot = 19;
                            encoded = "";
                            nextCase = 18;
                            continue decode;
                        case 18:
                            target[slot] = value;
                            target = decoded;
                            slot = 20;
                            encoded = "";
                            nextCase = 19;
                            continue decode;
                        case 19:
                            target[slot] = value;
                            target = decoded;
                            slot = 21;
                            encoded = "";
                            nextCase = 20;
                            continue decode;
                        case 20:
                            target[slot] = value;
                            target = decoded;
                            slot = 22;
                            encoded = "";
                            nextCase = 21;
                            continue decode;
                        case 21:
                            target[slot] = value;
                            target = decoded;
                            slot = 23;
                            encoded = "";
                            nextCase = 22;
                            continue decode;
                        case 22:
                            target[slot] = value;
                            // The field is published only here, after all twenty-four slots are
                            // set.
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
