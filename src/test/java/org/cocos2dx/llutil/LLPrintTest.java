/*
 * Checks printing and PDF output through LLSystemHelp. Print jobs show up as lines written to
 * standard out, of the form printer <- name: media size, bytes, which AppCase.printed captures.
 * PDF building reports its progress to C++ through cppCommunicate calls.
 */
package org.cocos2dx.llutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.cocos2dx.AppCase;
import org.cocos2dx.host.AppStart;
import org.cocos2dx.tools.LLSystemHelp;
import org.junit.Test;

public class LLPrintTest extends AppCase {
    private String image(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        // A 40 by 30 black PNG, which is a real image that can be decoded.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    @Test
    public void anImageFilePrintsAndAMissingImageOrPdfDoesNot() throws Exception {
        launch();
        String photo = image("photo.png");
        // An image is printed on A4.
        assertTrue(printed(() -> assertTrue(LLSystemHelp.askPrintImageFile(activity, photo, "photo"))).startsWith("printer <- photo: ISO_A4 "));
        assertFalse(LLSystemHelp.askPrintImageFile(activity, photo + ".gone", "photo"));
        // The PDF call returns true for a missing file as well; the failure shows only in the
        // printed line.
        assertTrue(printed(() -> assertTrue(LLSystemHelp.askPrintPdfFile(activity, photo + ".pdf", "doc", 1, 0)))
                .startsWith("printer <- doc: write failed: "));
    }

    @Test
    public void paperTypeAndOrientationPickThePdfPageSize() throws Exception {
        launch();
        String pdf = file("doc.pdf", "%PDF-1.4");
        String pages = printed(() -> {
            // Each pair is paper type then orientation. Traced from the output, {1,0} gives A4
            // upright, {0,0} Letter upright, {0,1} Letter turned, and {2,0} A4 with width and
            // height swapped.
            for (int[] paper : new int[][] {{1, 0}, {0, 0}, {0, 1}, {2, 0}}) {
                assertTrue(LLSystemHelp.askPrintPdfFile(activity, pdf, "doc", paper[0], paper[1]));
            }
        });
        // Sizes are in thousandths of an inch, and 8 bytes is the length of the %PDF-1.4 file.
        assertEquals("printer <- doc: ISO_A4 8270x11690 mils, 8 bytes\nprinter <- doc: NA_LETTER 8500x11000 mils, 8 bytes\n"
                + "printer <- doc: NA_LETTER 11000x8500 mils, 8 bytes\nprinter <- doc: ISO_A4 11690x8270 mils, 8 bytes\n", pages);
    }

    @Test
    public void printAndPdfAreSupported() throws Exception {
        launch();
        assertTrue(LLSystemHelp.isPrintSupported(activity));
        assertTrue(LLSystemHelp.isPdfSupported());
    }

    @Test
    public void aPdfGetsOnePagePerExistingImageWithProgressForCpp() throws Exception {
        launch();
        // /gone.png does not exist. Pages are numbered by their place in the list, so the progress
        // shows pages 1 and 3.
        String images = image("a.png") + "<||>/gone.png<||>" + image("b.png");
        calls.clear();
        assertTrue(LLSystemHelp.writePdfFromImages(activity, images, activity.getFilesDir().getPath(), "out.pdf", 595, 842, 1, 300));
        AppStart.settle();
        assertEquals(Arrays.asList("cppCommunicate(PDF_IMAGE_START_PDF)", "cppCommunicate(PDF_IMAGE_PAGE:1)", "cppCommunicate(PDF_IMAGE_PAGE:3)",
                "cppCommunicate(PDF_IMAGE_WRITE_PDF)", "cppCommunicate(PDF_IMAGE_WRITTEN)"), calls);
        String pdf = new String(Files.readAllBytes(new File(activity.getFilesDir(), "out.pdf").toPath()));
        // /Count 2 shows one page per existing image, and the MediaBox takes the 595 by 842 passed
        // in.
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("/Count 2") && pdf.contains("[0 0 595 842]"));
    }
}
