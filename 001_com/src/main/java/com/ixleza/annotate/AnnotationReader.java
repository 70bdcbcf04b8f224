package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.MethodNameResolver;

import java.awt.geom.Point2D;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.XMLConstants;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads annotations and layers from the nodes of an XMP or XML document, building the objects by reflection.
 */
public abstract class AnnotationReader {
    /**
     * Class.forName cannot find primitive types by name, so getClass matches these first.
     */
    private static final Class<?>[] PRIMITIVES = {boolean.class, byte.class, char.class, short.class, int.class,
            long.class, float.class, double.class};

    /**
     * Creates the annotation that the node describes, with its properties set from the node's children
     */
    public abstract AnnotationData DeserializeNode(Node node) throws Exception;

    /**
     * Reads the layers (or annotations) that are the children of the given node
     */
    public ArrayList<AnnotationData> readLayers(Node startNode) throws Exception {
        ArrayList<AnnotationData> layers = new ArrayList<AnnotationData>();
        parseChildren(layers, startNode);
        return layers;
    }

    /**
     * Text nodes holding only whitespace are skipped. Every other child is handed to readInto and
     * becomes one entry.
     */
    void parseChildren(Collection<AnnotationData> layers, Node startNode) throws Exception {
        NodeList children = startNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (!isWhiteSpace(children.item(i)))
                readInto(layers, children.item(i));
        }
    }

    void readInto(Collection<AnnotationData> annotations, Node node) throws Exception {
        annotations.add(DeserializeNode(node));
    }

    /**
     * Parses the node's value as the given type; null when the type can't be read from text
     */
    protected Object ParseValue(Node node, Class<?> type) throws Exception {
        // String is checked before any whitespace is removed, so a string keeps its spaces and
        // line breaks. Every later type is read from text with all whitespace taken out.
        if (AnnotationData.class.isAssignableFrom(type))
            return DeserializeNode(node);
        if (List.class.isAssignableFrom(type))
            return ParseArrayList(node);
        if (type == AnnotationBrush.class)
            return AnnotationBrush.fromXmp(node);
        if (type == AnnotationPen.class)
            return AnnotationPen.fromXml(node);
        if (type == AnnotationFont.class)
            return AnnotationFont.fromXml(node);
        if (type == String.class)
            return node.getTextContent();
        String text = getTextContentWithNoWhiteSpace(node);
        if (type == Point2D.Double.class) {
            // The text is read as "x,y", e.g. "3.5, 7" gives (3.5, 7.0). Text without a comma
            // throws ArrayIndexOutOfBoundsException.
            String[] xy = text.split(",");
            return new Point2D.Double(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
        }
        try {
            // wrap turns a primitive into its wrapper (int into Integer) and leaves other types
            // unchanged, so "42" read as int gives Integer 42. Enums work through their static
            // valueOf. char has no valueOf(String), so it gives null. A failed parse arrives
            // wrapped in InvocationTargetException.
            return MethodType.methodType(type).wrap().returnType().getMethod("valueOf", String.class).invoke(null, text);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Reads each child of the node as a value of the type it names
     */
    protected ArrayList<?> ParseArrayList(Node node) throws ClassNotFoundException, Exception {
        // The element type of each child comes from the child itself, so one list can hold values
        // of different types.
        ArrayList<Object> list = new ArrayList<Object>();
        NodeList items = node.getChildNodes();
        for (int i = 0; i < items.getLength(); i++) {
            Node item = items.item(i);
            if (!isWhiteSpace(item))
                list.add(ParseValue(item, classFromNode(item)));
        }
        return list;
    }

    /**
     * The type name a node gives: its xsi:type attribute, else its own name
     */
    static String checkForType(Node node) {
        // getAttributes is null for nodes that are not elements, and such nodes fall back to their
        // node name.
        Node type = node.getAttributes() == null ? null
                : node.getAttributes().getNamedItemNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type");
        return type != null ? type.getNodeValue() : node.getNodeName();
    }

    static Class<?> classFromNode(Node node) throws ClassNotFoundException {
        return getClass(checkForType(node));
    }

    /**
     * The class of a type name; a primitive type by its own name
     */
    static Class<?> getClass(String name) throws ClassNotFoundException {
        for (Class<?> primitive : PRIMITIVES) {
            if (primitive.getName().equals(name))
                return primitive;
        }
        // Passing false loads the class without running its static initializer.
        return Class.forName(MethodNameResolver.resolveClassName(name), false, AnnotationReader.class.getClassLoader());
    }

    static boolean isWhiteSpace(Node node) {
        // Only text nodes count here. An element whose content is only whitespace is not skipped.
        return node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().isEmpty();
    }

    static String getTextContentWithNoWhiteSpace(Node node) {
        // \s removes every whitespace character, including those inside the text.
        return node.getTextContent().replaceAll("\\s", "");
    }
}
