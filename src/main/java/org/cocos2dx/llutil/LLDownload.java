/*
 * Downloads one file over HTTP into a save directory and reports the result to the activity
 * through cppDidImport. On success it passes the saved path and the server's content type; on
 * failure it passes a retry message with the type "error". startDownload stores the activity,
 * directory and URL in fields, then posts a Runnable to the main looper that creates and runs an
 * AsyncTask. The task's background thread reads those same fields, so a second startDownload on
 * the same instance overwrites them for any task that has not yet run.
 */
package org.cocos2dx.llutil;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.cpp.LLAppActivity;

public class LLDownload
{
    private static final String TAG = "cocos2dj::LLDownload";
    private static final boolean debugClass = false;

    private LLAppActivity m_activity = null;

    private String m_urlString = "";
    private String m_saveDir = "";

    long                    downloadID = 0;

    /**
     * Returns at once, and the download and its cppDidImport callback happen later. An exception
     * while posting is caught and ignored, so in that case the caller gets no callback at all.
     */
    public void             startDownload(LLAppActivity activity, String saveDir, String urlString)
    {
        m_activity = activity;
        m_saveDir = saveDir;
        m_urlString = urlString;
        try
        {
            Handler handler =
                    new Handler(Looper.getMainLooper());
            // Posting to the main looper means the AsyncTask below is created and executed on the
            // main thread, whichever thread called startDownload.
            final Runnable r = new Runnable()
            {
                public void run()
                {
                    // This code will run on the main thread
                    LongOperation longOperation = new LongOperation();
                    longOperation.execute("");
                }
            };
            handler.post(r);

        } catch (Exception e) {
        }
    }

    /**
     * Inner (non-static) class so it can read the outer instance's m_activity, m_saveDir and
     * m_urlString; its String parameter and result carry no data.
     */
    private class LongOperation extends AsyncTask<String, Integer, String> {

        private static final boolean debugClass = false;


        @Override
        protected String doInBackground(String... params) {
            try {

                downloadFile();

            } catch (Exception e) {
                if (m_activity != null)
                        m_activity.cppDidImport("Server error, please retry" , "error");
            }
            return "doInBackground had been Executed";
        }

        private void downloadFile() throws IOException {
            int count;
            URL urlDownload = new URL(m_urlString);
            HttpURLConnection connection = (HttpURLConnection) urlDownload.openConnection();
            // getResponseCode sends the request; only 200 counts as success, so every other
            // status, including other 2xx codes, takes the error branch.
            int responseCode = connection.getResponseCode();

            //download the file
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String fileName = "";
                String disposition = connection.getHeaderField("Content-Disposition");
                String contentType = connection.getContentType();	// content-type

                if (disposition != null) {
                    // Example: for attachment; filename="report.json" the split gives the part
                    // filename="report.json". Cutting off the 9 characters of filename= leaves
                    // "report.json", and the regex strips one leading and one trailing quote,
                    // giving report.json. If several parts contain filename=, the last one wins.
                    int index = disposition.indexOf("filename=");
                    if (index > -1) {
                        String [] items = disposition.split(";");
                        for (int i=0;i<items.length; i++) {
                            if (items[i].contains("filename=")) {
                                int itemIndex = items[i].indexOf("filename=");
                                fileName = items[i].substring(itemIndex+9,items[i].length()).replaceAll("^\"|\"$", "");
                            }
                        }
                        // Used when the parts gave an empty name. It skips filename= plus one more
                        // character and drops the last character, so it strips one quote from each
                        // end of a quoted value.
                        if (fileName.equals("")) {
                            fileName = disposition.substring(index + 10,
                                    disposition.length() - 1);
                        }
                    }
                } else {
                    // Without Content-Disposition the name is fixed, so each such download
                    // replaces the previous one in the save directory.
                    fileName = "temp.txt";
                }

                // keep only the name part so the file lands in the save directory
                fileName = new File(fileName).getName();
                // getName gives an empty string for a name such as a bare separator, so the fixed
                // name is used again.
                if (fileName.equals(""))
                    fileName = "temp.txt";

                String fileToSaveTo = m_saveDir + File.separator + fileName;
                // Both streams are closed even on failure. An existing file with the same name is
                // truncated and overwritten.
                try (InputStream inputFile = connection.getInputStream();
                     FileOutputStream outputFile = new FileOutputStream(fileToSaveTo)) {
                    byte data[] = new byte[8192];
                    // read may return fewer than 8192 bytes, so only count bytes are written; -1
                    // marks the end of the body.
                    while ((count = inputFile.read(data)) != -1) {
                        outputFile.write(data, 0, count);
                    }
                } catch (IOException e) {
                    // Disconnects before rethrowing; doInBackground then reports the retry error.
                    connection.disconnect();
                    throw e;
                }

                // Reported only after the streams are closed, so the file is complete when the
                // activity sees the path. contentType is null when the server sends no
                // Content-Type.
                if (m_activity != null)
                        m_activity.cppDidImport(fileToSaveTo, contentType);

            }
            else
            {
                if (m_activity != null)
                        m_activity.cppDidImport("Server error, please retry" , "error");
            }
            // close connection
            connection.disconnect();
        }   //private void downloadFile

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... items) {
        }
    }
}
