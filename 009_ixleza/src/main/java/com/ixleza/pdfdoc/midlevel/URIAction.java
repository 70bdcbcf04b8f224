package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.util.HashMap;

/**
 * A URI action: it resolves its uniform resource identifier.
 */
public class URIAction extends PdfAction {
    private String uri;

    public URIAction() {
        setS(ActionType.URI);
    }

    @PdfProperty
    public final String getURI() {
        return uri;
    }

    public final void setURI(String value) {
        uri = value;
    }

    @Override
    protected boolean isPropertyCustomStreamed(String propertyName, PdfPropertyInfo info) {
        return propertyName.equals("S") || super.isPropertyCustomStreamed(propertyName, info);
    }

    /**
     * Writes the action type as the name URI, which is not its constant's name in camel case.
     */
    @Override
    protected boolean writeCustomProperty(String name, Object value, PdfPropertyInfo info,
            HashMap<String, PdfPropertyValue> properties, ObjectEntry entry, PdfDocumentWriter writer)
            throws IOException {
        if (!name.equals("S")) {
            return super.writeCustomProperty(name, value, info, properties, entry, writer);
        }
        writeName(name, entry, writer);
        writeName(ActionType.URI.name(), entry, writer);
        return true;
    }
}
