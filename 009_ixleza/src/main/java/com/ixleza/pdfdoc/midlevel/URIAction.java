package com.ixleza.pdfdoc.midlevel;

/**
 * A URI action: it resolves its uniform resource identifier.
 */
public class URIAction extends PdfAction {
    private String uri;

    public URIAction() {
        // S is set here, so every URI action has its type.
        setS(ActionType.URI);
    }

    @PdfProperty
    public final String getURI() {
        return uri;
    }

    public final void setURI(String value) {
        uri = value;
    }
}
