package org.cocos2dx.lib;

/**
 * The engine's activity with the app's awake state: the app is awake between onResume and onPause.
 */
public class CocosLLActivity extends Cocos2dxActivity {
    private boolean mAppAwake = false;

    public boolean isAppAwake() {
        return mAppAwake;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAppAwake = true;
    }

    @Override
    protected void onPause() {
        mAppAwake = false;
        super.onPause();
    }
}
