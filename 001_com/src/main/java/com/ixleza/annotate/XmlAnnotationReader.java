package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.MethodNameResolver;

import java.lang.reflect.Method;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Deserializes annotation XML nodes into AnnotationData objects by calling their setters through reflection.
 */
class XmlAnnotationReader extends AnnotationReader
{
    private static final String[] strings = strings();

	// Decodes the XOR-masked message strings.
	private static String[] strings() {
		int[] mask = {61, 105, 4, 93, 10};
		String[] strs = {"", "", ""};
		for (int n = 0; n < strs.length; n++) {
			char[] chs = strs[n].toCharArray();
			for (int i = 0; i < chs.length; i++) {
				chs[i] = (char)(chs[i] ^ mask[i % 5]);
			}
			strs[n] = new String(chs).intern();
		}
		return strs;
	}
    
    /**
     * Sets the specified data's property with the specified name to the value parsed from the node by calling the data's setter method
     * @param annotation the data object whose property will be set
     * @param name the name of the property
     * @param annotationType the Class of the annotation
     * @param node the node holding the property's value
     * @throws Exception
     */
    private void SetProperty(AnnotationData annotation, String name, Class<?> annotationType, Node node)
		throws Exception
	{
		String valueType = checkForType(node);
		Class<?> propertyType = null;
    	propertyType = Class.forName(MethodNameResolver.resolveClassName(valueType), false,
    			XmlAnnotationReader.class.getClassLoader());
    	
    	Method method;
		try {
			method = annotationType.getMethod((MethodNameResolver.resolve(strings[0] + name,
					annotationType, new Class<?>[]{propertyType})), propertyType);
		} catch (NoSuchMethodException e) {						
			valueType = valueType.split(strings[2])[2].toLowerCase();					
			propertyType = getClass(valueType);
			method = annotationType.getMethod((MethodNameResolver.resolve(strings[1] + name,
					annotationType, new Class<?>[]{propertyType})), propertyType);
		}
		if (!AnnotationData.class.isAssignableFrom(method.getDeclaringClass()))
			throw new NoSuchMethodException(method.getName());
		
		Object value;
		value = ParseValue(node, propertyType);			
		if (value != null)
			method.invoke(annotation, value);
    }

	/**
     * Sets the properties of the specified data to the appropriate values, as parsed from the provided nodes
     * @param annotation the data object whose properties will be set
     * @param nodeList the nodes to parse the properties from
     * @param annotationType the Class of the annotation
     * @throws Exception
     */
    public void SetProperties(AnnotationData annotation, NodeList nodeList, Class<?> annotationType) throws Exception
    {
    	for (int x = 0; x < nodeList.getLength(); x++)
    	{
    		Node child = nodeList.item(x);
    		if (!isWhiteSpace(child))
    		{
    			SetProperty(annotation, child.getNodeName(), annotationType, child);
    		}
			
    	}
    }

	/**
     * Creates an annotation of the appropriate type controlled by the provided Node
     * @param node the node that will be considered in creating the annotation
     * @return an AnnotationData object of the appropriate type, with properties set based on the node's values
     * @throws Exception
     */
    @Override
    public AnnotationData DeserializeNode(Node node) throws Exception
    {
    	Class<? extends AnnotationData> annotationType = classFromNode(node).asSubclass(AnnotationData.class);
    	AnnotationData annotation = annotationType.getConstructor()
				.newInstance();
    	 	
		NodeList nodeList = node.getChildNodes();
    	SetProperties(annotation, nodeList, annotationType);
    			
		return annotation;
    }

	@Override
	void readInto(Collection<AnnotationData> annotations, Node node) throws Exception {
		AnnotationData annotation = DeserializeNode(node);
		if (annotation != null)
			annotations.add(annotation);
	}
}
