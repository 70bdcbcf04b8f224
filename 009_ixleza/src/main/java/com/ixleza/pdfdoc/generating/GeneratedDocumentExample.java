package com.ixleza.pdfdoc.generating;

import com.ixleza.pdfdoc.generating.annotations.LineAnnotation;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.shapes.PdfRectangle;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The library's example: a one-page document with a red rectangle and a line annotation, saved to the file named
 * (example.pdf when none is).
 */
public final class GeneratedDocumentExample {
    private GeneratedDocumentExample() {
    }

    public static void main(String[] args) throws IOException {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        // A US Letter page: 612 by 792 points is 8.5 by 11 inches at 72 points per inch.
        PdfGeneratedPage page = new PdfGeneratedPage(new PdfBounds(0, 0, 612, 792));
        page.getDrawingList().add(new PdfRectangle(new PdfBounds(72, 600, 200, 100), PdfColorFactory.fromRgb(1, 0, 0)));
        // Horizontal: both ends are at y 550, 200 points apart.
        page.getAnnotations().add(new LineAnnotation(new PdfPoint(72, 550), new PdfPoint(272, 550)));
        doc.getPages().add(page);
        // The first argument names the file; try-with-resources closes it even when saving fails.
        try (OutputStream out = new FileOutputStream(args.length > 0 ? args[0] : "example.pdf")) {
            doc.save(out);
        }
    }
}
