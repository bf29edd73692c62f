/*
 * Checks the file utilities that C++ reaches through LLSystemHelp against a launched activity's
 * files folder: sharing a file by intent, zipping and unzipping, making sub folders, clearing a
 * folder to a depth, and deleting files. The zip tests count the process's open file descriptors
 * before and after, so a stream left open fails the test. Files come from AppCase.file, which
 * makes parent folders as needed.
 */
package org.cocos2dx.llutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.AppCase;
import org.cocos2dx.tools.LLSystemHelp;
import org.junit.Test;

public class FilesTest extends AppCase {
    private static int openFiles() {
        // Counts the entries of /proc/self/fd, the process's open descriptors, so the test needs a
        // Linux-like host.
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void exportSharesAnExistingFileWithTheGivenAddressSubjectAndText() throws Exception {
        launch();
        String path = file("docs/lesson.json", "{}");
        LLSystemHelp.exportFile(activity, path, "application/json", "me@example.com", "A lesson", "See this");
        // The started activity is a chooser wrapping the send intent, so the real intent is read
        // from its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("application/json", send.getType());
        // The file is shared as a content URI of the app's FileProvider, with a path relative to
        // the files folder, not as a file path.
        assertEquals(Arrays.asList(Uri.parse("content://com.talralio.tracingjapan.provider/files/docs/lesson.json")),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(new String[] {"me@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("A lesson", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See this", send.getStringExtra(Intent.EXTRA_TEXT));
        // With an empty address, subject and text, the intent gets no EXTRA_EMAIL extra at all.
        LLSystemHelp.exportFile(activity, path, "application/json", "", "", "");
        assertFalse(((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_EMAIL));
        // A missing file starts no activity.
        LLSystemHelp.exportFile(activity, path + ".gone", "application/json", "", "", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void zipTakesTheListedFilesThatExist() throws Exception {
        launch();
        String zip = activity.getFilesDir() + "/pack.zip";
        int open = openFiles();
        // The paths are joined by the <||> separator. Empty entries and the missing none.txt are
        // skipped.
        assertTrue(LLSystemHelp.zipFilePaths(activity, file("a.txt", "A") + "<||><||>" + activity.getFilesDir() + "/none.txt<||>"
                + file("sub/b.txt", "B"), zip));
        assertEquals(open, openFiles());
        try (ZipFile entries = new ZipFile(zip)) {
            // Entries keep the list's order and hold bare file names, so sub/b.txt goes in as
            // b.txt.
            assertEquals(Arrays.asList("a.txt", "b.txt"), Collections.list(entries.entries()).stream().map(ZipEntry::getName).toList());
        }
    }

    @Test
    public void unzipSkipsEntriesThatWouldLandOutsideTheFolder() throws Exception {
        launch();
        File zip = new File(activity.getFilesDir(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The second name would resolve to the files folder, one level above dest.
            for (String name : new String[] {"in.txt", "../out.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        File folder = new File(activity.getFilesDir(), "dest");
        folder.mkdir();
        int open = openFiles();
        assertTrue(LLSystemHelp.unzipFilePaths(activity, zip.getPath(), folder.getPath()));
        assertEquals(open, openFiles());
        // A zip that does not exist gives false.
        assertFalse(LLSystemHelp.unzipFilePaths(activity, zip.getPath() + ".gone", folder.getPath()));
        assertEquals("in.txt", new String(Files.readAllBytes(new File(folder, "in.txt").toPath())));
        // The entry that would escape was not written beside dest.
        assertFalse(new File(activity.getFilesDir(), "out.txt").exists());
    }

    @Test
    public void createSubFoldersMakesThePartsFromTheStartNumberOn() throws Exception {
        launch();
        String files = activity.getFilesDir().getPath();
        assertTrue(LLSystemHelp.createSubFolders(activity, files, "a/b/c", 0));
        assertTrue(new File(files, "a/b/c").isDirectory());
        // With start number 1 the existing part a is not made again; only d is created.
        assertTrue(LLSystemHelp.createSubFolders(activity, files, "a/d", 1));
        // x is part 0, so it is not made. y then has no parent and cannot be made, which gives
        // false.
        assertFalse(LLSystemHelp.createSubFolders(activity, files, "x/y", 1));
        assertFalse(new File(files, "x").exists());
    }

    @Test
    public void clearDirectoryGoesOnlyAsDeepAsAllowedAndKeepsTheFolder() throws Exception {
        launch();
        file("box/a.txt", "");
        file("box/sub/b.txt", "");
        file("box/sub/deeper/c.txt", "");
        File box = new File(activity.getFilesDir(), "box");
        // With depth 1, a.txt goes and sub is emptied one level only. deeper still holds c.txt, so
        // deeper and then sub cannot be deleted and the result is false.
        assertFalse(LLSystemHelp.clearDirectory(activity, box.getPath(), 1));
        assertEquals(Arrays.asList("sub"), Arrays.asList(box.list()));
        // Depth 2 reaches the file in deeper, so every level empties. box itself remains, with no
        // entries.
        assertTrue(LLSystemHelp.clearDirectory(activity, box.getPath(), 2));
        assertEquals(0, box.list().length);
    }

    @Test
    public void deleteFileDeletesFilesOnlyAndCountsAMissingOneAsDeleted() throws Exception {
        launch();
        String path = file("old/a.txt", "");
        // A folder path is refused even though it exists.
        assertFalse(LLSystemHelp.deleteFile(activity, new File(path).getParent()));
        assertTrue(LLSystemHelp.deleteFile(activity, path));
        assertFalse(new File(path).exists());
        // Deleting a file that is already gone still reports true.
        assertTrue(LLSystemHelp.deleteFile(activity, path));
    }
}
