/*
 * Gives C++ the app's private files folder path and its package name, both read from the activity.
 */
package org.cocos2dx.llutil;

import android.app.Activity;

public class LLPathHelp
{
    // the app's own files folder
    public static String userDirectory(Activity activity)
    {
        return activity.getFilesDir().getAbsolutePath();
    }

    public static String packageName(Activity activity)
    {
        return activity.getPackageName();
    }
}
