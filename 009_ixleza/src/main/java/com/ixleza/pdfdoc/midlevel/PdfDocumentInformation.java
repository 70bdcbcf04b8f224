/*
 * Holds the standard entries of a PDF document information dictionary as properties, with any
 * other keys kept in the inherited extra entries. Instances are built either with setters, field
 * by field, or from a PdfDocumentMetadata through fromPdfDocumentMetadata, which also turns the
 * trap setting into a PdfTrappedState. merge overlays a second instance on this one so that only
 * the values the second one actually gives replace the current ones. The trapped entry uses
 * Absent, not null, as its "not given" value, and both the field default and merge rely on that.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfDocumentMetadata;
import com.ixleza.pdfdoc.PdfTrapSetting;

import org.joda.time.DateTime;

/**
 * The document information dictionary; entries other than the standard ones are in the extra entries.
 */
public class PdfDocumentInformation extends FieldParent {
    private String title;
    private String subject;
    private String author;
    private String keywords;
    private String creator;
    private String producer;
    private DateTime creationDate;
    private DateTime modDate;
    /**
     * Absent is both the starting value and the value merge treats as unset, so a fresh instance
     * never overrides trapping during a merge.
     */
    private PdfTrappedState trapped = PdfTrappedState.Absent;

    @PdfProperty(flags = 4)
    public final String getTitle() {
        return title;
    }

    public final void setTitle(String value) {
        title = value;
    }

    @PdfProperty(flags = 4)
    public final String getSubject() {
        return subject;
    }

    public final void setSubject(String value) {
        subject = value;
    }

    @PdfProperty(flags = 4)
    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(String value) {
        author = value;
    }

    @PdfProperty(flags = 4)
    public final String getKeywords() {
        return keywords;
    }

    public final void setKeywords(String value) {
        keywords = value;
    }

    @PdfProperty(flags = 4)
    public final String getCreator() {
        return creator;
    }

    public final void setCreator(String value) {
        creator = value;
    }

    @PdfProperty(flags = 4)
    public final String getProducer() {
        return producer;
    }

    public final void setProducer(String value) {
        producer = value;
    }

    @PdfProperty(flags = 4)
    public final DateTime getCreationDate() {
        return creationDate;
    }

    public final void setCreationDate(DateTime value) {
        creationDate = value;
    }

    @PdfProperty(flags = 4)
    public final DateTime getModDate() {
        return modDate;
    }

    public final void setModDate(DateTime value) {
        modDate = value;
    }

    @PdfProperty(flags = 12, version = 1.3)
    public final PdfTrappedState getTrapped() {
        return trapped;
    }

    public final void setTrapped(PdfTrappedState value) {
        trapped = value;
    }

    /**
     * Returns the same constant the trapped field starts with; if one of them changes, the other
     * has to change with it.
     */
    public static PdfTrappedState defaultTrapped() {
        return PdfTrappedState.Absent;
    }

    /**
     * The information that the metadata gives, its custom fields as extra entries.
     */
    public static PdfDocumentInformation fromPdfDocumentMetadata(PdfDocumentMetadata metadata) {
        PdfDocumentInformation info = new PdfDocumentInformation();
        info.setTitle(metadata.getTitle());
        info.setSubject(metadata.getSubject());
        info.setAuthor(metadata.getAuthor());
        info.setKeywords(metadata.getKeywords());
        info.setCreator(metadata.getCreator());
        info.setProducer(metadata.getProducer());
        info.setCreationDate(metadata.getCreationDate());
        info.setModDate(metadata.getModificationDate());
        PdfTrapSetting trapping = metadata.getDocumentTrapping();
        // TRUE maps to True, FALSE to False and UNKNOWN to Unknown; any other setting, null
        // included, falls through every comparison and gives Absent.
        info.setTrapped(trapping == PdfTrapSetting.TRUE ? PdfTrappedState.True : trapping == PdfTrapSetting.FALSE
                ? PdfTrappedState.False : trapping == PdfTrapSetting.UNKNOWN ? PdfTrappedState.Unknown
                : PdfTrappedState.Absent);
        // Custom fields go in as extra entries, and a key that is already there is overwritten by
        // the metadata's value.
        info.getExtraEntries().putAll(metadata.getCustomFields());
        return info;
    }

    /**
     * Takes the values the other information gives; the others stay.
     */
    public void merge(PdfDocumentInformation other) {
        // For each entry, the other instance wins only when its value is non-null, so null never
        // erases anything: with title "A" here, other.title null keeps "A" and other.title "B"
        // gives "B".
        title = other.title != null ? other.title : title;
        subject = other.subject != null ? other.subject : subject;
        author = other.author != null ? other.author : author;
        keywords = other.keywords != null ? other.keywords : keywords;
        creator = other.creator != null ? other.creator : creator;
        producer = other.producer != null ? other.producer : producer;
        creationDate = other.creationDate != null ? other.creationDate : creationDate;
        modDate = other.modDate != null ? other.modDate : modDate;
        // Trapping is tested against Absent instead of null, so an other instance left at its
        // default keeps this instance's state.
        trapped = other.trapped != PdfTrappedState.Absent ? other.trapped : trapped;
        // Keys in both maps take the other instance's value, and keys only in this one stay.
        getExtraEntries().putAll(other.getExtraEntries());
    }
}
