// Stand-in for the renderer behind android.graphics.pdf.PdfDocument (its natives do nothing under
// Robolectric), as a Robolectric shadow of its natives: each finished page becomes one blank page of
// the page's size, and writeTo writes them as a small valid PDF. What is drawn on a page is dropped.
package org.cocos2dx.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PdfDocument.class)
public class PdfRenderer {
    private static final Map<Long, List<int[]>> documents = new HashMap<Long, List<int[]>>();
    private static final Map<Long, int[]> openPages = new HashMap<Long, int[]>();
    /** The canvases that pages draw on; kept, as the page's canvas takes over their native part. */
    private static final List<Canvas> canvases = new ArrayList<Canvas>();
    private static long lastDocument = 0;

    @Implementation
    protected synchronized long nativeCreateDocument() {
        documents.put(++lastDocument, new ArrayList<int[]>());
        return lastDocument;
    }

    @Implementation
    protected static synchronized long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        openPages.put(document, new int[] {width, height});
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        canvases.add(canvas);
        return canvas.getNativeCanvasWrapper();
    }

    @Implementation
    protected synchronized void nativeFinishPage(long document) {
        documents.get(document).add(openPages.remove(document));
    }

    @Implementation
    protected synchronized void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<int[]> pages = documents.get(document);
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<Integer>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(i + 3).append(" 0 R ");
        List<String> objects = new ArrayList<String>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int[] page : pages) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page[0] + " " + page[1] + "] >>");
        }
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected synchronized void nativeClose(long document) {
        documents.remove(document);
    }
}
