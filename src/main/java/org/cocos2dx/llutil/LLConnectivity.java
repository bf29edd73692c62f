/*
 * Answers whether the device has a connected network, asking the system ConnectivityManager.
 */
package org.cocos2dx.llutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LLConnectivity
{
    // true when the active network is connected
    public static boolean isConnected(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
