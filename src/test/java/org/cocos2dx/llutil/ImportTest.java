/*
 * Checks how content reaches the app from outside: view links that carry a URL to download, files
 * sent with ACTION_SEND, and a file chosen in the system picker. Each route only records a pending
 * import. LLSystemHelp.checkJava then copies or downloads it into the import path and reports the
 * result to C++ in one cppDidImport call, and a second checkJava reports nothing more. Intents are
 * first resolved through the package manager, so a test goes on only when the manifest routes the
 * intent to LLAppActivity.
 */
package org.cocos2dx.llutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.cocos2dx.AppCase;
import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.host.AppStart;
import org.cocos2dx.tools.LLSystemHelp;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class ImportTest extends AppCase {
    /**
     * Shared files are addressed through the app's FileProvider under the files folder, where
     * AppCase.file writes them.
     */
    private static final String PROVIDER = "content://com.talralio.tracingjapan.provider/files/";
    private HttpServer server;

    /** A server on this machine that has /lesson.json and fails every other path. */
    private String serve() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port, which is read back when the link is built.
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"lesson\":1}".getBytes();
            boolean found = exchange.getRequestURI().getPath().equals("/lesson.json");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"lesson.json\"");
            // For the failure status, -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(found ? 200 : 500, found ? body.length : -1);
            exchange.getResponseBody().write(found ? body : new byte[0]);
            exchange.close();
        });
        server.start();
        // The app's import scheme, carrying the server's address in its url parameter; tests
        // append the path to fetch.
        return "tracingjapan://import?url=http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops the server at once so that each test's port is released.
        if (server != null) server.stop(0);
    }

    private void checkJava() throws Exception {
        calls.clear();
        LLSystemHelp.checkJava(activity);
        // settle waits for the work that checkJava started, such as a download, before the calls
        // are read.
        AppStart.settle();
    }

    /** Starts the app with the intent, or hands it to the running app, where Android routes it to LLAppActivity. */
    private void deliver(Intent intent) throws Exception {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // An intent the manifest routes nowhere is dropped without a launch.
        if (target == null) return;
        assertEquals(LLAppActivity.class.getName(), target.activityInfo.name);
        // The first delivery launches the app with the intent. Later ones go through pause,
        // onNewIntent and resume, as on a running app.
        if (activity == null) launch(intent); else controller.pause().newIntent(intent).resume();
    }

    @Test
    public void aLinkIsDownloadedIntoTheImportPathByTheNextCheckJavaOnce() throws Exception {
        deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(serve() + "/lesson.json")));
        // Set after delivery; nothing is fetched until checkJava, so the path only has to be in
        // place by then.
        activity.setImportPath(activity.getFilesDir().getPath());
        checkJava();
        // This second checkJava must find nothing pending, so exactly one cppDidImport is
        // recorded.
        LLSystemHelp.checkJava(activity);
        AppStart.settle();
        String saved = activity.getFilesDir() + "/lesson.json";
        assertEquals(Arrays.asList("cppDidImport(" + saved + ", application/json)"), calls);
        assertEquals("{\"lesson\":1}", new String(Files.readAllBytes(Paths.get(saved))));
    }

    @Test
    public void aServerErrorIsReportedAndADriveShareLinkIsRewritten() throws Exception {
        String link = serve();
        deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "/gone")));
        activity.setImportPath(activity.getFilesDir().getPath());
        checkJava();
        // A 500 status is reported as this message, with error in the type field.
        assertEquals(Arrays.asList("cppDidImport(Server error, please retry, error)"), calls);
        // With the server stopped, the connection itself fails and produces the same report as the
        // 500.
        server.stop(0);
        deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "/lesson.json")));
        checkJava();
        assertEquals(Arrays.asList("cppDidImport(Server error, please retry, error)"), calls);
        // A Drive share link is rewritten into its direct download form, keeping the file id from
        // the path.
        deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("tracingjapan://import?url=https://drive.google.com/file/d/F1le/view?usp=sharing")));
        // Read from the intent helper's field, because this host is not served and nothing is
        // downloaded.
        assertEquals("https://drive.google.com/uc?export=download&id=F1le", ReflectionHelpers.getField(activity.getIntentHelper(), "m_urlToDownload"));
    }

    @Test
    public void aSharedTextOrApplicationFileIsCopiedToTheUserFolderAndHandedOn() throws Exception {
        file("inbox/notes.txt", "hello");
        file("inbox/photo.png", "png");
        deliver(new Intent(Intent.ACTION_SEND).setDataAndType(Uri.parse(PROVIDER + "inbox/notes.txt"), "text/plain"));
        checkJava();
        String copy = activity.getFilesDir() + "/notes.txt";
        // With no import path set, the copy lands in the files folder under the shared file's own
        // name.
        assertEquals(Arrays.asList("cppDidImport(" + copy + ", text/plain)"), calls);
        assertEquals("hello", new String(Files.readAllBytes(Paths.get(copy))));
        deliver(new Intent(Intent.ACTION_SEND).setDataAndType(Uri.parse(PROVIDER + "inbox/photo.png"), "image/png"));
        checkJava();
        // An image type is not imported, so no call reaches C++.
        assertEquals(Arrays.asList(), calls);
    }

    @Test
    public void setImportPathChoosesWhereASharedFileLands() throws Exception {
        file("inbox/card.json", "{}");
        launch();
        File lessons = new File(activity.getFilesDir(), "lessons");
        lessons.mkdir();
        // Gives true for an existing folder; shared files are then copied there.
        assertTrue(LLSystemHelp.setImportPath(activity, lessons.getPath()));
        deliver(new Intent(Intent.ACTION_SEND).setDataAndType(Uri.parse(PROVIDER + "inbox/card.json"), "application/json"));
        checkJava();
        assertEquals(Arrays.asList("cppDidImport(" + lessons + "/card.json, application/json)"), calls);
    }

    @Test
    public void thePickersChoiceIsCopiedIntoTheImportPath() throws Exception {
        file("picked/card.json", "{}");
        launch();
        File imports = new File(activity.getFilesDir(), "imports");
        imports.mkdir();
        LLSystemHelp.importFile(activity, imports.getPath());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started for a result with request code 1, and receiveResult hands the
        // choice back through that request.
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The result carries only the URI; the application/json that is reported is worked out
        // from that content URI.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(PROVIDER + "picked/card.json")));
        checkJava();
        assertEquals(Arrays.asList("cppDidImport(" + imports + "/card.json, application/json)"), calls);
    }

    @Test
    public void checkJavaDeliversAPendingImportOnce() throws Exception {
        launch();
        // Sets the pending import directly, with no copy involved.
        activity.prepareForImport("/sdcard/a.txt", "text/plain");
        checkJava();
        LLSystemHelp.checkJava(activity);
        // The path and type reach C++ unchanged, and the second checkJava finds nothing left.
        assertEquals(Arrays.asList("cppDidImport(/sdcard/a.txt, text/plain)"), calls);
    }
}
