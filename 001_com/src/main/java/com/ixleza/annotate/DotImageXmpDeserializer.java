/*
 * Builds AnnotationData layers from XMP DOM nodes by reflection. parseChildren walks the children
 * of a start node and skips whitespace. It passes each remaining child to DeserializeNode, which
 * asks DotImageXmpNodeData for the node's Java class, creates an instance through its public
 * no-argument constructor and hands the node's children to PopulateLayer. PopulateLayer turns each
 * child element into a call to a setter found by findSetter; for one node name it calls setWidth
 * and setHeight from a point instead. The static strings table is built once at class load and
 * supplies the prefixes, node names and separator that these methods compare against.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.MethodNameResolver;

import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DotImageXmpDeserializer extends AnnotationReader {
    /**
     * Adds one layer per non-whitespace child, in document order, and skips null results. The
     * catch blocks rethrow unchanged, so the first child that fails ends the walk, and layers
     * added before it stay in the collection.
     */
    @Override
    void parseChildren(Collection<AnnotationData> layers, Node startNode) throws Exception {
        NodeList descriptionChildren = startNode.getChildNodes();
        for (int i = 0; i < descriptionChildren.getLength(); i++) {
            Node child = descriptionChildren.item(i);
            try {
                if (isWhiteSpace(child))
                    continue;
            }
            catch (Exception e) {
                throw e;
            }
            try {
                AnnotationData layer = DeserializeNode(child);
                if (layer != null)
                    layers.add(layer);
            }
            catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Never returns null. asSubclass throws ClassCastException when the resolved class is not an
     * AnnotationData subtype. getConstructor throws NoSuchMethodException when the class has no
     * public no-argument constructor. The concrete layerType is passed on so setters are looked up
     * on it rather than on AnnotationData.
     */
    @Override
    public AnnotationData DeserializeNode(Node node) throws Exception {
        DotImageXmpNodeData xmpNodeData = new DotImageXmpNodeData(node); 
        Class<?> layerType = xmpNodeData.getClassForNode().asSubclass(AnnotationData.class);
        Constructor<?> constructor = layerType.getConstructor();
        AnnotationData layer = (AnnotationData) constructor.newInstance();
        PopulateLayer(layer, node.getChildNodes(), layerType);
        return layer;
    }

    /**
     * Tries strings[0] + name on aClass first, then strings[1] + name on AnnotationData, each
     * passed through MethodNameResolver. getMethod finds only public methods, including inherited
     * ones, and needs an exact parameter type, so a setter taking Integer is not found for
     * int.class. Returns null when both lookups fail.
     */
    private Method findSetter(Class<?> aClass, String name, Class<?> property) {
        Method setter = null;
        try {
            String methodName = strings[0] + name;
            Class<?> [] paramters = new Class<?>[]{property};
            methodName = MethodNameResolver.resolve(methodName, aClass, paramters);
            setter = aClass.getMethod(methodName, paramters);
        } catch (NoSuchMethodException e1) {
            try {
                String methodName = strings[1] + name;
                Class<?> [] paramters = new Class<?>[]{property};
                methodName = MethodNameResolver.resolve(methodName, AnnotationData.class, paramters);
                setter = AnnotationData.class.getMethod(methodName, paramters);
            } catch (NoSuchMethodException e2) {
                setter = null;
            }
        }
        return setter;
    }
    
    /**
     * Handles each child on its own. Any exception skips only that child, including a
     * ClassNotFoundException from an unknown type, so a bad property leaves its field at the
     * default while the rest of the layer is still filled.
     */
    @SuppressWarnings("unchecked")
    public void PopulateLayer(AnnotationData layer, NodeList nodes, Class<?> layerType) throws Exception {
        for (int i = 0; i < nodes.getLength(); i++) {
            try{
                Node property = nodes.item(i);
                if(isWhiteSpace(property))
                    continue;
                DotImageXmpNodeData node = new DotImageXmpNodeData(property); 
                Class pType = node.getClassForNode();
                String prop = node.getNodeName();
                // A child named strings[2] is treated as a size: the parsed point's x becomes the
                // width and its y the height. If ParseValue returns null or another type, the cast
                // or field access throws and the catch skips the child.
                if(strings[2].equals(prop)){
                    Point2D.Double p = (Point2D.Double)ParseValue(property,pType);
                    layer.setWidth(p.x);
                    layer.setHeight(p.y);
                }
                else{
                    // A missing setter or a null parsed value leaves the property untouched.
                    // Exceptions thrown by the setter itself are also swallowed below.
                    Method setter = findSetter(layerType, prop, pType);
                    if(setter!=null){
                        Object value = ParseValue(property, pType);
                        if (value != null)
                            setter.invoke(layer, value);
                    }
                }
            }
            catch(ClassNotFoundException nf){
                continue;
            }
            catch(Exception e){
                continue;
            }
        }
    }
    
    /**
     * A node named strings[4] is read as a packed point list. Any other node yields one element
     * per non-whitespace child, each parsed with the class its own node data resolves to. One list
     * may therefore hold elements of different types, and null values are kept as elements.
     */
    @Override
    protected ArrayList<?> ParseArrayList(Node node) throws ClassNotFoundException, Exception{
        if(strings[4].equals(node.getNodeName()))
            return parsePointList(node);
        
        ArrayList array = new ArrayList();
        NodeList items = node.getChildNodes();
        
        for(int j = 0; j < items.getLength(); j++){
            Node item = items.item(j);
            if(isWhiteSpace(item))
                continue;
            DotImageXmpNodeData nodeData = new DotImageXmpNodeData(item);
            Class<?> type = nodeData.getClassForNode();
            Object value = ParseValue(item, type);
            array.add(value);
        }
        return array;
    }

    /**
     * Reads the text of the first non-whitespace child named strings[3] and ignores later matches.
     * Returns null when there is no such child.
     */
    private ArrayList<?> parsePointList(Node node) throws ClassNotFoundException, Exception {
        NodeList points = node.getChildNodes();
        for(int j = 0; j < points.getLength(); j++){
            Node pointList = points.item(j);
            if(isWhiteSpace(pointList))
                continue;
            if(strings[3].equals(pointList.getNodeName())){
                return parsePoints(getTextContentWithNoWhiteSpace(pointList));
            }
        }
        return null;
    }
    /**
     * Splits on strings[5], which String.split treats as a regular expression, and reads the
     * tokens in pairs as x then y. For example, tokens 1.5, 2, 3, 4 give the points (1.5, 2) and
     * (3, 4). An odd token count throws ArrayIndexOutOfBoundsException on the last y, and a
     * non-numeric token throws NumberFormatException. Neither is caught here.
     */
    private ArrayList<Point2D.Double> parsePoints(String content){
        String[] coords = content.split(strings[5]);
        ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>();
        for(int j = 0; j < coords.length;j+=2){
            double x, y;
            Point2D.Double point = new Point2D.Double();
            x = Double.parseDouble(coords[j]);
            y = Double.parseDouble(coords[j+1]);
            point.setLocation(x, y);
            points.add(point);
        }
        return points;
    }
    /**
     * Six entries, indexes 0 to 5, assigned once by the static initializer below. They serve as
     * the two setter prefixes, the size node name, the two point-list names and the coordinate
     * separator.
     */
    private static final String [] strings;
    
    // Decodes the string table
    static {
        // Slots fill in order. The first pass, with nextCase -1, takes the default branch and
        // stores slot 0; each case k then stores slot k + 1, so case 4 stores slot 5.
        String[] decoded = new String[6];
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
                // Transforms one character per pass. The character at pos is XOR-ed with a key
                // chosen by pos modulo 5, and because end is nonzero inside the loop, it breaks
                // after that single character.
                if (state == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (index < end) {
                        char ch = work[index];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 70;
                                break;
                            case 1:
                                key = 80;
                                break;
                            case 2:
                                key = 126;
                                break;
                            case 3:
                                key = 104;
                                break;
                            default:
                                key = 111;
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
                // When pos reaches end, every character has been transformed, and the interned
                // result is stored in the current slot.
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
                            // The field is assigned only here, after all six slots are set.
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
