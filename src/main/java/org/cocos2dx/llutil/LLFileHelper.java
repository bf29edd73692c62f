package org.cocos2dx.llutil;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.talralio.tracingjapan.BuildConfig;

public class LLFileHelper
{
    public static boolean fileExists(String path)
    {
        return new File(path).isFile();
    }

    // a file or a folder
    public static boolean doesItExist(String path)
    {
        return new File(path).exists();
    }

    public static String getApplicationId()
    {
        return BuildConfig.APPLICATION_ID;
    }

    // returns toPath, or "" when the content could not be copied
    public static String copyFileFromUri(Context context, Uri uri, String toPath)
    {
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(toPath))
        {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = input.read(buffer)) > 0)
                output.write(buffer, 0, length);
            return toPath;
        } catch (Exception e)
        {
            return "";
        }
    }

    // makes the folders of registerFolder below parentFolder, from its part number startNumber
    // (0 is the first) on; the parts before it must exist already
    public static boolean createSubFolders(Activity activity, String parentFolder, String registerFolder, int startNumber)
    {
        File folder = new File(parentFolder);
        String [] parts = registerFolder.split("/");
        for (int i = 0, part = 0; i < parts.length; i++)
        {
            if (parts[i].equals(""))
                continue;
            folder = new File(folder, parts[i]);
            if (part++ >= startNumber)
                folder.mkdir();
        }
        return folder.isDirectory();
    }

    // deletes what lies in the folder, going at most allowedLevel levels into sub folders; the
    // folder itself stays
    public static boolean clearDirectory(Activity activity, String path, int allowedLevel)
    {
        File [] children = new File(path).listFiles();
        if (children == null)
            return false;
        boolean allGone = true;
        for (File child : children)
        {
            if (child.isDirectory() && allowedLevel > 0)
                clearDirectory(activity, child.getPath(), allowedLevel - 1);
            if (!child.delete())
                allGone = false;
        }
        return allGone;
    }
}
