package org.cocos2dx.tools;

import android.view.View;
import android.view.WindowManager;

import org.cocos2dx.cpp.LLAppActivity;

/**
 * Keeps the activity in immersive full screen: the window without status bar, and the engine's view
 * with the navigation and status bars hidden until the user swipes them in for a moment.
 */
public class LLAppHelp {
    private final LLAppActivity mActivity;

    public LLAppHelp(LLAppActivity activity) {
        mActivity = activity;
    }

    public void init() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void llSystemUiVisibility(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
