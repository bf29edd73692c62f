/*
 * Tracks imports that reach one LLAppActivity through intents. checkIntentForImport first looks
 * for a url query parameter in the intent's data URI and, if it finds one, only stores it. The
 * download starts later, when checkJava hands the stored URL and import path to a new LLDownload.
 * Intents that carry a file, and picker results from activityResult, go to LLExport.copyImportFile
 * with the current import path; an empty path means the user folder.
 */
package org.cocos2dx.llutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.cpp.LLAppActivity;

public class LLIntentHandler
{
    private static final String TAG = "cocos2dj::LLIntent";
    private static final boolean debugClass = false;

    private final LLAppActivity m_activity;
    private String m_importPath = "";
    private String m_previousImportPath = "";
    private String m_urlToDownload = "";
    public LLIntentHandler(LLAppActivity activity)
    {
        m_activity = activity;
    }

    public void    setImportPath(String path) { m_importPath = path;  }

    /**
     * Meant to be called repeatedly. It does nothing when no URL is pending. A pending URL equal
     * to the last one started is skipped and stays pending. After a download starts, the pending
     * URL is cleared.
     */
    public void    checkJava() {
        if (!m_previousImportPath.equals("") && m_previousImportPath.equals(m_urlToDownload))
        {
            return;
        }
        if (!m_urlToDownload.equals(""))
        {
            LLDownload llDownload = new LLDownload();
            llDownload.startDownload(m_activity, m_importPath, m_urlToDownload);

            m_previousImportPath = m_urlToDownload;
            m_urlToDownload = "";
        }
    }

    /**
     * requestCode is not checked, so any OK result is handled as a picked import file; cancelled
     * results are ignored.
     */
    public void activityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK) {
                LLExport.copyImportFile(m_activity, m_importPath, data);
        }
    }

    // returns true if URL was found -> m_urlToDownload != ""
    public boolean checkIntentForImportURL(Intent intent)
    {
        if (intent == null)
            return false;

        try {
            Uri uri = intent.getData();
            if (uri == null)
                return false;

            String fullLink = uri.toString();

            // Only the presence of the parameter is used. A missing url parameter gives null, and
            // the exception from equals is caught below, returning false.
            String receivedURL = uri.getQueryParameter("url");
            if (receivedURL.equals(""))
                return false;

            // The URL is taken raw from the link, everything after ?url= or &url=. It therefore
            // keeps any later parameters of the outer link: for ...?url=X&y=1 the result is X&y=1.
            int index = fullLink.indexOf("?url=");
            if (index < 0)
                index = fullLink.indexOf("&url=");
            String url = fullLink.substring(index + 5);

            // google drive special link handling
            if (url.indexOf("drive.google.com/file/d/") > 0)
            {
                // The file id between file/d/ and /view?usp=sharing is put into a Google Drive
                // direct-download link. A link without that suffix gives endIndex -1, substring
                // throws, and the method returns false.
                index = url.indexOf("file/d/");
                int endIndex = url.indexOf("/view?usp=sharing");
                String fileID = url.substring(index + 7, endIndex);
                url = "https://drive.google.com/uc?export=download&id=" + fileID;
            }
            m_urlToDownload = url;
            return true;

        }catch (Exception e){
            return false;
        }
    }

    /**
     * A URL link takes priority and is only stored for checkJava. Otherwise, empty and MAIN
     * actions are ignored, and a null action throws into the empty catch. For an intent with a
     * MIME type the attached file is imported. Then the activity's own intent action is set to
     * empty, so a later call on that same intent returns early instead of importing it again.
     */
    public void checkIntentForImport(Intent intent)
    {
        if (checkIntentForImportURL(intent))
            return;

        String action = "";
        try
        {
            action = intent.getAction();
            if (action.equals("") || action.equals("android.intent.action.MAIN"))
                return;

            // check mime type and import attached file
            if (intent.getType() != null) {
                LLExport.checkIntentForImport(m_activity, m_importPath, intent);

                // reset Intent flag in order to be able to catch more intent callbacks
                m_activity.getIntent().setAction("");
            }

        }catch (Exception e){
        }
    }
}
