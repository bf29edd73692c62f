/*
 * Runs the game's Android activity on top of the Cocos2d-x GL activity: it forwards lifecycle
 * events to native code through its native methods and creates app, audio, billing and intent
 * helpers lazily on first use. A static flag separates the first launch in the process (onCreate
 * starts native code) from later resumes (onResume re-checks the intent and resumes native code).
 * Imports are staged by prepareForImport and handed to native code once by checkJava. Permission,
 * activity and configuration results are forwarded to helpers or native callbacks.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.CocosLLActivity;
import org.cocos2dx.llutil.LLConnectivity;
import org.cocos2dx.llutil.LLIntentHandler;
import org.cocos2dx.store.LLBillingHelp;
import org.cocos2dx.tools.LLAppHelp;
import org.cocos2dx.tools.LLAudioHelp;
import org.cocos2dx.tools.LLPermHelp;
import org.cocos2dx.tools.LLSpellChecker;
import org.cocos2dx.tools.LLSystemHelp;

public class LLAppActivity extends CocosLLActivity {
	private static final boolean debugClass = false;
    private static final String TAG = "cocos2dj::Act";
    /**
     * Static, so it outlives a single activity instance: only the first onCreate in the process
     * starts native code, and the first onResume then sets it false for good.
     */
    private static boolean isFirstLaunch = true;

    protected native void cppAndroidActivityResume();
    protected native void cppAndroidActivityStart();
    protected native void cppAndroidActivityStop();
    protected native String cppAppIsoLanguageForSpellCheckin();
    /**
     * resumeSystem compares this answer with "y"; any other value skips the billing update.
     */
    protected native String cppNeedBillingNetworkCheck();
    /**
     * Receives 1 when the device is connected and 0 otherwise.
     */
    protected native void cppNetworkReady(int force);
    public native void cppForceRedraw();
    public native void cppDidImport(String file, String mime);

    private Cocos2dxGLSurfaceView glSurfaceView;

    /**
     * These four helpers stay null until their getter first runs; the getters are the only place
     * they are assigned.
     */
    private LLAppHelp mLLAppHelp = null;
    private LLAudioHelp mLLAudioHelp = null;
    private LLBillingHelp mLLBillingHelp = null;
    private LLIntentHandler mLLIntentHelp = null;
    private final LLSpellChecker mLLSpellChecker = new LLSpellChecker();


    public void setImportPath(String fileandpath) {
        getIntentHelper().setImportPath(fileandpath);
    }

    /**
     * Creates the helper on the first call and returns that same instance on every later call.
     */
    public LLAudioHelp getAudioHelper() {
        if (mLLAudioHelp==null)
            mLLAudioHelp = new LLAudioHelp(this);
        return mLLAudioHelp;
    }

    public LLAppHelp getAppHelper() {
        if (mLLAppHelp==null)
            mLLAppHelp = new LLAppHelp(this);
        return mLLAppHelp;
    }

    public LLBillingHelp getBillingHelper() {
        if (mLLBillingHelp==null)
            mLLBillingHelp = new LLBillingHelp(this);
        return mLLBillingHelp;
    }

    public LLIntentHandler getIntentHelper() {
        if (mLLIntentHelp==null)
            mLLIntentHelp = new LLIntentHandler(this);
        return mLLIntentHelp;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        // A second instance on top of an existing task closes here, after super.onCreate, and skips
        // all setup.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // Make sure we're running on Pie or higher to change cutout mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // Enable rendering into the cutout area on the short edges
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }

        // Only the first launch starts native code and checks the intent. Later launches rely on
        // onResume instead.
        if (isFirstLaunch) {
            checkApis();
            cppAndroidActivityStart();
            getIntentHelper().checkIntentForImport(this.getIntent());
        }
        // Each activity has new helpers, so every launch starts them.
        getAudioHelper().init();
        // Billing init runs on every created activity, including the first, after native start.
        getBillingHelper().init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Checks the field instead of calling getBillingHelper, so a billing helper is never
        // created just to destroy it.
        if (mLLBillingHelp!=null) mLLBillingHelp.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trace: on first launch onCreate has already started native code, so this block is
        // skipped and the flag cleared; after a pause, the next onResume checks the intent and
        // resumes native code.
        if (!isFirstLaunch) {
            getIntentHelper().checkIntentForImport(this.getIntent());
            cppAndroidActivityResume();
        }
        isFirstLaunch = false;
    }

    /**
     * Billing is refreshed only when connected and native code asks for it; native code hears the
     * network state either way, and spell checking is started with the native language code.
     */
    public boolean resumeSystem(int what) {
        boolean isConnected = LLConnectivity.isConnected(this);
        if (isConnected && cppNeedBillingNetworkCheck().equals("y")) {
            getBillingHelper().updateBillingProcess();
        }
        cppNetworkReady(isConnected?1:0);
        startAutoSpellCheck();
        return true;
    }

    public void checkJava() {
        getIntentHelper().checkJava();
        // An empty file name means nothing is pending; after delivery both fields are reset, so
        // each import reaches native code once.
        if (!"".equals(m_import_file)) {
            cppDidImport(m_import_file, m_import_mime);
            m_import_file = "";
            m_import_mime = "";
        }
    }

    protected void checkApis() {
    }

    private String m_import_file = "";
    private String m_import_mime = "";

    public void prepareForImport(String fileandpath, String mime) {
        m_import_file = fileandpath;
        m_import_mime = mime;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with cppAndroidActivityResume in onResume, so native code sees every pause and
        // resume after the first launch.
        cppAndroidActivityStop();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The app helper is initialised before the GL view exists; the new view then gets its
        // system UI visibility, reapplied whenever focus returns.
        getAppHelper().init();

    	// Create GL view
        glSurfaceView = super.onCreateView();
        getAppHelper().llSystemUiVisibility(glSurfaceView);

        return glSurfaceView;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getAppHelper().llSystemUiVisibility(glSurfaceView);
        }
    }

    public boolean isSpellCheck() {
        return mLLSpellChecker.isAvailable();
    }

    public boolean spellCheck(String srcwords) {
        // Returns whether the checker is available, not whether the words are spelled correctly.
        mLLSpellChecker.checkCurrentWordsSpelling(srcwords);
        return mLLSpellChecker.isAvailable();
    }


    public void startAutoSpellCheck() {
        mLLSpellChecker.doAutoStart(this, cppAppIsoLanguageForSpellCheckin());
    }

    @Override
    public void onConfigurationChanged(Configuration overrideConfiguration) {
        super.onConfigurationChanged(overrideConfiguration);
        LLSystemHelp.cppOrientationChanged(-1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the import request code is routed; results for other codes are ignored here.
        if (requestCode == MY_IMPORT_REQUEST_CODE) {
            getIntentHelper().activityResult(requestCode, resultCode, intent);
        }
    }

    public final int MY_IMPORT_REQUEST_CODE = 0x0001;

    @Override
    protected void onNewIntent(Intent oneIntent) {
        super.onNewIntent(oneIntent);
        // Replacing the stored intent lets the next onResume check this new intent for an import.
        this.setIntent(oneIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read; an empty result array is reported as 0, like a
        // denial.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            LLPermHelp.cppPermissionResult(requestCode, 1);
        } else {
            LLPermHelp.cppPermissionResult(requestCode, 0);
        }
    }
}
