// Stand-in for the device's print service and its printer, as a Robolectric shadow of PrintManager
// (under Robolectric, print() does nothing): it runs the document adapter as the print service does
// (onStart, onLayout, onWrite into a file in the app's cache folder, onFinish), filling in what the
// job's attributes leave open as a printer would, and prints the job's name, page size and the bytes
// written (`printer <- …`).
package org.cocos2dx.host;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.File;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PrintManager.class)
public class Printer {
    @Implementation
    protected PrintJob print(final String jobName, final PrintDocumentAdapter adapter, PrintAttributes attributes) throws IOException {
        // the printer's paper is A4; a job that leaves the size open keeps its orientation
        PrintAttributes.MediaSize size = attributes.getMediaSize();
        if (size == null || size.getId().startsWith("UNKNOWN")) {
            size = size != null && !size.isPortrait() ? PrintAttributes.MediaSize.ISO_A4.asLandscape() : PrintAttributes.MediaSize.ISO_A4;
        }
        PrintAttributes.Builder filled = new PrintAttributes.Builder()
                .setMediaSize(size)
                .setResolution(attributes.getResolution() != null ? attributes.getResolution() : new PrintAttributes.Resolution("300", "300 dpi", 300, 300))
                .setMinMargins(attributes.getMinMargins() != null ? attributes.getMinMargins() : PrintAttributes.Margins.NO_MARGINS)
                .setColorMode(attributes.getColorMode() != 0 ? attributes.getColorMode() : PrintAttributes.COLOR_MODE_COLOR);
        final PrintAttributes job = filled.build();
        final File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "printed.pdf");
        final ParcelFileDescriptor destination = ParcelFileDescriptor.open(output, ParcelFileDescriptor.MODE_READ_WRITE
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        final CancellationSignal signal = new CancellationSignal();
        adapter.onStart();
        adapter.onLayout(null, job, signal, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, destination, signal, new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        finish("printer <- " + jobName + ": " + job.getMediaSize().getId() + " "
                                + job.getMediaSize().getWidthMils() + "x" + job.getMediaSize().getHeightMils() + " mils, " + output.length() + " bytes");
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        finish("printer <- " + jobName + ": write failed: " + error);
                    }
                });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                finish("printer <- " + jobName + ": layout failed: " + error);
            }

            private void finish(String report) {
                System.out.println(report);
                try {
                    destination.close();
                } catch (IOException e) {
                }
                adapter.onFinish();
            }
        }, new Bundle());
        return null;
    }
}
