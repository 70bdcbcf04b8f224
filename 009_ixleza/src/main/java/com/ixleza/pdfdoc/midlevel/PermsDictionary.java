package com.ixleza.pdfdoc.midlevel;

/**
 * The catalog's Perms: the signatures that set the document's permissions.
 */
public class PermsDictionary extends FieldParent {
    /**
     * The DocMDP signature; null when the document has none.
     */
    private SignatureDictionary docMDP;

    @PdfProperty(flags = 5)
    public final SignatureDictionary getDocMDP() {
        return docMDP;
    }

    public final void setDocMDP(SignatureDictionary value) {
        docMDP = value;
    }
}
