/*
 * Printing and PDF-building helpers for LLAppActivity. printImageFile sends a decoded image to the
 * support PrintHelper, scaled to fit. printPdfFile streams an existing PDF file unchanged to the
 * system print service with a chosen paper size and orientation. writePdfFromImages builds a PDF
 * with one image per page on a background AsyncTask. It reports its progress and outcome to native
 * code through LLSystemHelp.cppCommunicate messages, not through a return value.
 */
package org.cocos2dx.llutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v4.print.PrintHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.tools.LLSystemHelp;

public class LLPrint
{
    private static final String TAG = "cocos2dj::LLPrint";
    private static final boolean debugClass = false;

    // ---------------------------------------------------------------------------------------------

    public static boolean printImageFile(LLAppActivity activity, String fullPath, String jobName)
    {
        // Returns false for a missing file or any exception. Otherwise the result is
        // systemSupportsPrint, which is read after printBitmap has already been called.
        try {
            File file = new File(fullPath);
            if (!file.exists())
                return false;
            PrintHelper photoPrinter = new PrintHelper(activity);
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            photoPrinter.printBitmap(jobName, BitmapFactory.decodeFile(fullPath));
            return PrintHelper.systemSupportsPrint();
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Returns true as soon as the job is handed to PrintManager; whether printing succeeds is
     * known only inside the adapter callbacks. inputFile is read lazily in onWrite, so the file
     * must still exist when the print service asks for content.
     */
    public static boolean printPdfFile(LLAppActivity activity, String inputFile, final String jobName, int paperType, final int orientation)
    {
        // printing is only available from android kitkat on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter = new PrintDocumentAdapter()
        {
            // Copies the whole file whatever pageRanges asks for, and reports ALL_PAGES as
            // written.
            @Override
            public void onWrite(PageRange[] pageRanges,
                                ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal,
                                WriteResultCallback callback)
            {
                InputStream input = null;
                OutputStream output = null;

                try {
                    input = new FileInputStream(inputFile);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // Copies in 1024-byte chunks into the descriptor the print service supplies;
                    // read returns -1 at the end of the file, which ends the loop.
                    while ((bytesRead = input.read(buf)) > 0)
                        output.write(buf, 0, bytesRead);

                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (FileNotFoundException e)
                {
                    callback.onWriteFailed(e.getMessage());
                }
                catch (Exception e){
                    callback.onWriteFailed(e.getMessage());
                }
                finally
                {
                    // Both streams are closed on every path. A close failure is only printed,
                    // after the write callback has already been called.
                    try {
                        if (input != null) input.close();
                        if (output != null) output.close();
                    } catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes,
                                 PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback,
                                 Bundle metadata)
            {
                // Cancellation is checked before the document info is built; a cancelled layout
                // reports back and returns at once.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                PrintDocumentInfo info = new PrintDocumentInfo
                        .Builder(inputFile)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();

                // The document is named after the input path, with no page count set. true tells
                // the framework the layout changed, so it asks for the content again through
                // onWrite.
                callback.onLayoutFinished(info, true);
            }
        };

        // paperType 1 with orientation 0 gives A4 portrait. paperType 0 gives US Letter, portrait
        // for orientation 0 and landscape otherwise. Every other combination keeps A4 landscape,
        // for example paperType 1 with orientation 1, or paperType 2 with any orientation.
        PrintAttributes.MediaSize mSize = PrintAttributes.MediaSize.ISO_A4.asLandscape();
        if (paperType == 1 && orientation == 0)
            mSize = PrintAttributes.MediaSize.ISO_A4.asPortrait();
        else if (paperType == 0) {
            if (orientation == 0)
                mSize = PrintAttributes.MediaSize.NA_LETTER.asPortrait();
            else
                mSize = PrintAttributes.MediaSize.NA_LETTER.asLandscape();
        }

        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder()
                        .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                        .setMediaSize(mSize)
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                        .build());
        return true;
    }

    /**
     * Returns at once. The PDF is built on the task's background thread after a post to the main
     * looper, and the result is visible only through cppCommunicate messages. input uses the same
     * <||> separator as zip inputs. The ints are turned into strings because the task takes String
     * varargs.
     */
    static public void writePdfFromImages(final LLAppActivity activity, String input, String outputPathOnly, String pdfName, int widthInPoints, int heightInPoints, int pageNumber, int imageWidth)
    {
        // ------------------------------------------------------------------------------------
        final String widthText = "" + widthInPoints;
        final String heightText = "" + heightInPoints;
        final String pageNumberText = "" + pageNumber;
        final String imageWidthText = "" + imageWidth;

    try {
        Handler handler =
                    new Handler(Looper.getMainLooper());

            // Define the code block to be executed
            final Runnable r = new Runnable() {
                public void run() {
                    // This code will run on the main thread
                    LLPdfForPrintOperation longOperation = new LLPdfForPrintOperation();
                    longOperation.execute(input, outputPathOnly, pdfName,
                                        widthText, heightText, pageNumberText, imageWidthText);
                }
            };

            handler.post(r);
        } catch (Exception e)
        {
        }

        // ----------------------------------------------------------------------------------
    }

    /**
     * Static nested class, so it holds no reference to an LLPrint instance. All inputs arrive as
     * seven execute arguments in a fixed order: image paths, output folder, file name, page width,
     * page height, page number and image width.
     */
    private static class LLPdfForPrintOperation extends AsyncTask<String, Integer, String> {

        private static final boolean debugClass = false;

        @Override
            protected String doInBackground(String... params)
            {
            String input        = params[0];
            String outputDir    = params[1];
            String outputName   = params[2];

            // These strings were produced from ints by writePdfFromImages, so parseInt gets valid
            // numbers.
            int widthInPoints   = Integer.parseInt(params[3]);
            int heightInPoints  = Integer.parseInt(params[4]);
            int pageNumber      = Integer.parseInt(params[5]);
            int imageWidth      = Integer.parseInt(params[6]);
            PdfDocument document = null;
            PdfDocument.Page page = null;
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // android older than kitkat are not supported
                    return "";
                }
                // Messages come in this order: START_PDF, then PAGE:n for each drawn image, then
                // WRITE_PDF and WRITTEN, or ERROR at the first failure.
                LLSystemHelp.cppCommunicate("PDF_IMAGE_START_PDF");
                // ------------------------------------------------------------------------------------------
                // create a new document
                document = new PdfDocument();

                // crate a page description
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(widthInPoints, heightInPoints, pageNumber).create();

                String [] imagePathsArray = input.split("<\\|\\|>");

                Bitmap bitmap;

                // Every page reuses the one PageInfo, so all pages share its size and its page
                // number.
                for (int i = 0; i < imagePathsArray.length; i++)
                {
                    String imagePath = imagePathsArray[i];

                    // Empty items, a bare "/" and missing files get no page. The PAGE:n number is
                    // the position in the input list, i + 1, so skipped items leave gaps; for
                    // example a<||><||>b reports pages 1 and 3.
                    if (imagePath.equals("") || imagePath.equals("/"))
                        continue;
                    File openFileCheck = new File(imagePath);
                    if (!openFileCheck.exists())
                        continue;

                    LLSystemHelp.cppCommunicate("PDF_IMAGE_PAGE:" + String.valueOf(i + 1));

                    // start a page
                    page = document.startPage(pageInfo);

                    // draw something on the page
                    Canvas canvas = page.getCanvas();

                    try {
                        // decodeFile returns null for a file it cannot decode, and setDensity on
                        // null then throws into the outer catch. That catch finishes the open page
                        // and reports ERROR.
                        bitmap = BitmapFactory.decodeFile(imagePath);
                    } catch (OutOfMemoryError e)
                    {
                        document.finishPage(page);
                        document.close();
                        LLSystemHelp.cppCommunicate("PDF_IMAGE_ERROR");
                        return "";
                    }
                    // ratio is image pixels per page point, and the density becomes 144 times
                    // ratio. Example: imageWidth 1190 and widthInPoints 595 give ratio 2.0 and
                    // density 288. On the 72-density canvas the bitmap is then drawn at 72/288 =
                    // 0.25, so its 1190 pixels span 297.5 points, half the page width.
                    float ratio = 1.0f * imageWidth / widthInPoints;

                    // Set the density of the bitmap so it will render the same size for the batch.
                    // useful when printing
                    bitmap.setDensity((int)(72.0f * 2 * ratio));

                    // When preparing a bitmap for printing on PDF documents, consider setting the bitmap density to 72
                    // so it will roughly scale 1:1 with the pt units used by Android graphics.
                    canvas.setDensity(72);

                    canvas.drawBitmap(bitmap, 0, 0, null);

                    // finish the page
                    document.finishPage(page);
                    // Cleared after finishing so that the outer catch does not finish the same
                    // page a second time.
                    page = null;
                }

                LLSystemHelp.cppCommunicate("PDF_IMAGE_WRITE_PDF");

                // write the document content
                File file = new File(outputDir, outputName);
                // A write failure closes the document and sends ERROR, leaving the partly written
                // file on disk.
                try (FileOutputStream output = new FileOutputStream(file)) {
                    document.writeTo(output);
                } catch (IOException e)
                {
                    document.close();
                    LLSystemHelp.cppCommunicate("PDF_IMAGE_ERROR");
                    return "";
                }

                // close the document
                document.close();
                LLSystemHelp.cppCommunicate("PDF_IMAGE_WRITTEN");
            } catch (Exception e)
            {
                // a page left open must be finished before the document can close
                if (page != null)
                    document.finishPage(page);
                if (document != null)
                    document.close();
                LLSystemHelp.cppCommunicate("PDF_IMAGE_ERROR");
            }
                return "";
            }
    }


    // ---------------------------------------------------------------------------------------------
}
