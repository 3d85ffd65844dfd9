package com.dalronia.carrytreasure.dev;

import android.graphics.Bitmap;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfDocumentProxy;
import android.graphics.pdf.PdfProcessor;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Android's PdfRenderer opening and drawing a document as a device's does (named in
 * robolectric.properties). On a device the renderer's PdfProcessor hands the file descriptor over
 * to pdfium (ParcelFileDescriptor.detachFd, which needs libcore's FileDescriptor and fails on the
 * JVM), and pdfium's PdfDocumentProxy gives the page sizes and draws the pages; Robolectric has
 * neither. Here the processor takes the descriptor's file over as detachFd does and reads it with
 * PDFBox (a wrong password or an unreadable file fails as on a device), and the document proxy
 * answers from that document: a page's size in points (its crop box, turned with the page), and
 * the page drawn over the bitmap's pixels through the transform and clip the renderer worked out.
 * PdfRenderer and its Page stay Android's own (their checks, the scale to the bitmap).
 */
@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class DevicePdfRenderer {
    @RealObject private PdfProcessor real;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        if (input == null) throw new NullPointerException("Input FD cannot be null");
        real.ensurePdfDestroyed();
        // as detachFd: the document takes the file over (and closes it when destroyed), the descriptor counts as closed
        FileInputStream file = new FileInputStream(input.getFileDescriptor());
        ReflectionHelpers.setField(Shadow.extract(input), "closed", true);
        ReflectionHelpers.setField(input, "mClosed", true);
        byte[] bytes;
        try {
            file.getChannel().position(0);
            bytes = file.readAllBytes();
        } catch (IOException e) {
            file.close();
            throw new IllegalArgumentException("File descriptor not seekable");
        }
        String password = params != null ? params.getPassword() : null;
        PDDocument document;
        try {
            document = Loader.loadPDF(bytes, password != null ? password : "");
        } catch (InvalidPasswordException e) {
            file.close();
            throw new SecurityException("Password required to access document");
        } catch (IOException e) {
            file.close();
            throw new IOException("Unable to load the document!", e);
        }
        PdfDocumentProxy proxy = ReflectionHelpers.callConstructor(PdfDocumentProxy.class,
                ClassParameter.from(long.class, System.identityHashCode(document)), ClassParameter.from(int.class, document.getNumberOfPages()));
        Pdfium pdfium = Shadow.extract(proxy);
        pdfium.document = document;
        pdfium.file = file;
        ReflectionHelpers.setField(real, "mPdfDocument", proxy);
    }

    /** pdfium's document, answered from the PDFBox document the processor opened. */
    @Implements(value = PdfDocumentProxy.class, isInAndroidSdk = false)
    public static class Pdfium {
        PDDocument document;
        FileInputStream file;

        private PDRectangle size(int page) {
            PDPage p = document.getPage(page);
            PDRectangle box = p.getCropBox();
            return p.getRotation() % 180 == 0 ? box : new PDRectangle(box.getHeight(), box.getWidth());
        }

        @Implementation
        protected int getPageWidth(int page) { return (int) size(page).getWidth(); }

        @Implementation
        protected int getPageHeight(int page) { return (int) size(page).getHeight(); }

        @Implementation
        protected void retainPage(int page) { } // PDFBox keeps its pages with the document

        @Implementation
        protected void releasePage(int page) { }

        @Implementation
        protected void destroy() throws IOException {
            document.close();
            file.close();
        }

        /** Draws the page over the bitmap's pixels: page points through the transform, inside the clip. */
        @Implementation
        protected boolean render(int page, Bitmap bitmap, int left, int top, int right, int bottom, float[] transform,
                int renderMode, int annotations, boolean formFields) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            BufferedImage drawn = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = drawn.createGraphics();
            try {
                g.setBackground(new Color(0, 0, 0, 0)); // PDFBox clears the page's area first: clear to nothing
                g.clipRect(left, top, right - left, bottom - top);
                g.transform(new AffineTransform(transform[0], transform[3], transform[1], transform[4], transform[2], transform[5]));
                PDFRenderer renderer = new PDFRenderer(document);
                // text and highlight notes only when RenderParams asks for them, form fields when the renderer does
                renderer.setAnnotationsFilter(a -> a instanceof PDAnnotationWidget ? formFields
                        : "Text".equals(a.getSubtype()) ? (annotations & 2) != 0
                        : "Highlight".equals(a.getSubtype()) ? (annotations & 4) != 0 : true);
                renderer.renderPageToGraphics(page, g, 1f, 1f, renderMode == 2 ? RenderDestination.PRINT : RenderDestination.VIEW);
            } catch (IOException e) {
                return false;
            } finally {
                g.dispose();
            }
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            Graphics2D over = image.createGraphics();
            over.drawImage(drawn, 0, 0, null);
            over.dispose();
            image.getRGB(0, 0, w, h, pixels, 0, w);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return true;
        }
    }
}
