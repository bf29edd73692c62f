/*
 * Static helpers that move files in and out of the app, with no state kept between calls.
 * exportFile shares one existing file through a chooser using a FileProvider content URI, and
 * importFile opens the system picker. copyImportFile copies a picked or shared content URI into an
 * import folder and hands the result to LLAppActivity.prepareForImport. zipFilePaths packs a list
 * of files into a flat archive, and unzipFilePaths extracts an archive under a folder. Failures
 * come back as a false return or, for imports, as prepareForImport with an error message and the
 * type "error".
 */
package org.cocos2dx.llutil;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.cpp.LLAppActivity;

public class LLExport
{
    // remember to add import provider to AndroidManifest.xml
    private static final String TAG = "cocos2dj::LLExport";
    private static final boolean debugClass = false;


    // ---------------------------------------------------------------------------------------------

    // true when the share was started
    public static boolean exportFile(Activity activity, String filePath, String mimeType, String toEmail, String subject, String message)
    {
        // Empty toEmail, subject or message leave that extra out; a null in any of them throws
        // inside the try below and gives false. getUriForFile also throws, giving false, when the
        // file lies outside the provider's configured paths or the authority (application id plus
        // ".provider") is not declared.
        if (!LLFileHelper.fileExists(filePath))
        {
            Log.d(TAG, "file does not exist");
            return false;
        }
        File file = new File (filePath) ;
        // The send-multiple action is paired with a one-element URI list in EXTRA_STREAM.
        Intent intent=new Intent(Intent.ACTION_SEND_MULTIPLE);
        try {
            if (!toEmail.equals(""))
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { toEmail });
            if (!subject.equals(""))
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (!message.equals(""))
                intent.putExtra(Intent.EXTRA_TEXT, message);

            // works after installing file provider in Manifest
            Uri fileURI = FileProvider.getUriForFile(activity, LLFileHelper.getApplicationId() + ".provider", file);
            ArrayList<Uri> files = new ArrayList<Uri>();
            files.add(fileURI);

            intent.setType(mimeType);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

            // let the receiving app read the shared file
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The chooser is shown every time. true only means it was launched, not that the file
            // was sent.
            activity.startActivity(Intent.createChooser(intent, "Share..."));
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * The picked item comes back to the activity's onActivityResult with requestCode. setAction
     * replaces ACTION_PICK, so the intent actually sent is ACTION_GET_CONTENT for any MIME type.
     */
    public static void importFile(Activity activity, int requestCode)
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("*/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Copies the content URI in data into importPath, or into the user folder when importPath is
     * empty, under the name LLHelp.fileFromPath takes from the URI string. On success
     * prepareForImport gets the destination path and the resolver's MIME type, which is empty when
     * the resolver has none. If the copy returns an empty string or any step throws, it gets the
     * import error instead. A null activity or data returns with no callback at all.
     */
    public static void copyImportFile(LLAppActivity activity, String importPath, Intent data)
    {
        if (activity == null)
            return;
        if (data == null)
            return;
        String outMimeType = "";
        try
        {
            final Uri dataUri = data.getData();
            final String mimeType = activity.getContentResolver().getType(dataUri);
            if (mimeType != null)
                outMimeType = mimeType;
            String fromPath = dataUri.toString();
            String fileName = LLHelp.fileFromPath(fromPath);
            if (importPath.equals(""))
                importPath = LLPathHelp.userDirectory(activity);
            importPath = LLHelp.addTrailingSep(importPath);
            String toPath = importPath + fileName;
            // The copy's result replaces fromPath; an empty string means the copy failed and falls
            // through to the error below.
            fromPath = LLFileHelper.copyFileFromUri(activity, dataUri, toPath);

            if (!fromPath.equals("")) {
                if (!toPath.equals("") && activity != null)
                    activity.prepareForImport(toPath, outMimeType);
                return;
            }
        }catch (Exception e){}
        // a file that could not be copied in reaches the app as an error, as a failed download does
        activity.prepareForImport("Import error, please retry", "error");
    }

    /**
     * Only MIME types containing "application" or "text" are imported. For example,
     * application/json and text/plain are copied, while image/png is ignored with no callback.
     * intent must not be null.
     */
    public static void checkIntentForImport(LLAppActivity activity, String importPath, Intent intent)
    {
        // application/json or text/plain
        if (intent.getType() != null && (intent.getType().contains("application") || intent.getType().contains("text")))
            copyImportFile(activity, importPath, intent);
    }

    // ---------------------------------------------------------------------------------------------


    // ---------------------------------------------------------------------------------------------

    public static boolean zipFilePaths(Activity activity, String inputs, String zipFullPath)
    {
        // inputs is a list of full paths joined by the literal separator <||>. Each path becomes
        // one entry named by its short file name with no folders. Two inputs with the same short
        // name give a duplicate entry, so putNextEntry throws and the whole call returns false.
        // Empty, missing or nameless items are skipped, so input with no valid item still gives an
        // empty archive and true.
        String [] itemsArray = inputs.split("<\\|\\|>");

        String oneFullPath = "";
        File zipFile = new File(zipFullPath);
        // Opening the stream creates or truncates zipFullPath before any input is checked.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {

            for (int i = 0; i < itemsArray.length; i++)
            {
                oneFullPath = itemsArray[i];
                if (oneFullPath.equals(""))
                    continue;
                if (!LLFileHelper.doesItExist(oneFullPath))
                    continue;
                String oneShortName = LLHelp.fileFromPath(oneFullPath);
                if (oneShortName.equals(""))
                    continue;
                ZipEntry zipEntry = new ZipEntry(oneShortName);

                zos.putNextEntry(zipEntry);
                try (FileInputStream fis = new FileInputStream(oneFullPath)) {
                    byte[] buffer = new byte[2048];
                    int length;
                    // Copies in 2048-byte chunks; read returns -1 at the end of the stream, which
                    // ends the loop.
                    while((length = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, length);
                    }
                }
                zos.closeEntry();
            }
            // Closed explicitly so the archive is complete on disk before the media scanner reads
            // it; the second close by try-with-resources has no further effect.
            zos.close();

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(activity, new String[] { zipFile.getAbsolutePath() }, null,null);

            return true;

        } catch (Exception e)
        {
            // Any failure gives false and leaves the partly written archive in place.
            return false;
        }
    }

    /**
     * Writes every entry of zipFullPath under folderPath, creating folders as needed and
     * overwriting existing files. Returns false if the archive cannot be opened or any entry
     * fails; entries already extracted stay on disk.
     */
    public static boolean unzipFilePaths(LLAppActivity activity, String zipFullPath, String folderPath)
    {
        try (ZipFile zipFile = new ZipFile(zipFullPath))
        {
            // basePath is the canonical target folder. An empty folderPath means the file-system
            // root, matching how new File("", name) resolves below.
            String basePath = (folderPath.equals("") ? new File(File.separator) : new File(folderPath)).getCanonicalPath();
            // The trailing separator stops a sibling folder such as /data/xy from passing the
            // prefix test for /data/x.
            if (!basePath.endsWith(File.separator))
                basePath += File.separator;

            for (Enumeration<? extends ZipEntry> e = zipFile.entries();e.hasMoreElements();)
            {
                ZipEntry entry = e.nextElement();
                File fi = new File(folderPath, entry.getName());
                // An entry whose canonical destination leaves basePath, for example one with ../
                // segments, is skipped and not written.
                if (!fi.getCanonicalPath().startsWith(basePath))
                    continue;
                if (entry.isDirectory()) {
                    fi.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive may have no folder entry for
                // them, or may list it later.
                fi.getParentFile().mkdirs();
                fi.createNewFile();
                try (FileOutputStream fout = new FileOutputStream(fi);
                     InputStream entryStream = zipFile.getInputStream(entry)) {
                    byte[] buffer = new byte[1000];
                    int len;

                    // Copies in 1000-byte chunks until read returns -1.
                    while ((len = entryStream.read(buffer, 0, buffer.length)) != -1)
                        fout.write(buffer, 0, len);

                    fout.flush();
                }
            }
        } catch (Exception e)
        {
            Log.v(TAG, "extractVoicesFromAssets Exception" + e.toString());
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
}
