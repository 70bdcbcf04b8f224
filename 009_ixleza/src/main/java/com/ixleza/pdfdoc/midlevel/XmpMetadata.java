/*
 * Builds an XMP packet from the document information once, in the constructor, and sets its UTF-8
 * bytes as the stream, so later changes to the information are not seen. Null information or null
 * fields leave the description without those elements.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;

import java.nio.charset.StandardCharsets;

/**
 * A metadata stream whose XMP packet says what the document information says.
 */
public class XmpMetadata extends PdfStream {
    private final StringBuilder xml = new StringBuilder();

    public XmpMetadata(PdfDocumentInformation info) {
        xml.append("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n")
                .append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF ")
                .append("xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"\" ")
                .append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\" ")
                .append("xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">");
        if (info != null) {
            element("dc:title", "Alt", info.getTitle());
            element("dc:creator", "Seq", info.getAuthor());
            element("dc:description", "Alt", info.getSubject());
            element("pdf:Keywords", null, info.getKeywords());
            element("pdf:Producer", null, info.getProducer());
            element("xmp:CreatorTool", null, info.getCreator());
            // Dates are written in their toString form, whatever their type produces.
            element("xmp:CreateDate", null, info.getCreationDate() == null ? null : info.getCreationDate().toString());
            element("xmp:ModifyDate", null, info.getModDate() == null ? null : info.getModDate().toString());
        }
        xml.append("</rdf:Description></rdf:RDF></x:xmpmeta>\n<?xpacket end=\"w\"?>");
        setStream(new ByteArrayImageInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Adds one element, or nothing when text is null; Alt and Seq wrap the text in a single list
     * item, and only Alt items carry the x-default language. A title of A&B gives
     * <dc:title><rdf:Alt><rdf:li xml:lang="x-default">A&amp;B</rdf:li></rdf:Alt></dc:title>.
     */
    private void element(String name, String container, String text) {
        if (text == null) {
            return;
        }
        // The ampersand is escaped first, so the entities added for < and > are not escaped a
        // second time.
        text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(name).append('>');
        if (container != null) {
            xml.append("<rdf:").append(container).append("><rdf:li")
                    .append(container.equals("Alt") ? " xml:lang=\"x-default\">" : ">").append(text)
                    .append("</rdf:li></rdf:").append(container).append('>');
        } else {
            xml.append(text);
        }
        xml.append("</").append(name).append('>');
    }

    @PdfProperty(flags = 8)
    public final PdfDictionaryType getType() {
        return PdfDictionaryType.METADATA;
    }

    @PdfProperty(flags = 8)
    public final String getSubtype() {
        return "XML";
    }
}
