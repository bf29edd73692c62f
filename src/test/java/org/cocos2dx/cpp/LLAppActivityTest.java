/*
 * Drives LLAppActivity through its Android lifecycle under Robolectric and checks, through the
 * recorded native calls, what C++ learns at launch, relaunch, resume, pause, rotation and
 * permission answers. It also checks the immersive flags on the engine's GL view and that audio
 * helpers share their state. Each test begins with launch() or newProcess(), which reset the
 * first-launch flag and clear the calls list, so the order of the tests does not matter.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.AppCase;
import org.cocos2dx.host.AppStart;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.tools.LLAudioHelp;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LLAppActivityTest extends AppCase {
    /**
     * Only the hiding flags; the tests mask with them because the view also carries layout flags.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private View glView() {
        // The first child of the content frame, which the launch test expects to be the
        // Cocos2dxGLSurfaceView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launchStartsCppSendsTheStoreItemsAndShowsTheGlViewImmersive() throws Exception {
        launch();
        // Records follow LLStoreHelp: fields joined by <|>, each record closed by <||>. The start
        // call comes before the store list.
        assertEquals(Arrays.asList("cppAndroidActivityStart()", "cppStoreJsonList(com.talralio.tracingjapan.fullversion<|>"
                + "non_consumable<||>com.talralio.tracingjapan.monthly<|>subscription<||>)"), calls);
        assertTrue(glView() instanceof Cocos2dxGLSurfaceView);
        assertEquals(IMMERSIVE, glView().getSystemUiVisibility() & IMMERSIVE);
    }

    @Test
    public void aSecondInstanceOnTopOfATaskSkipsTheSetup() {
        // Resets static state without launching, so this second instance is the only activity.
        newProcess();
        ActivityController<LLAppActivity> second = Robolectric.buildActivity(LLAppActivity.class);
        // An activity that is not the task root finishes during setup before any native call,
        // which leaves calls empty.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertEquals(Collections.emptyList(), calls);
        assertTrue(second.get().isFinishing());
    }

    @Test
    public void aRelaunchInTheSameProcessStartsItsOwnHelpers() throws Exception {
        launch();
        // isFirstLaunch stays false after destroy, so the next instance skips
        // cppAndroidActivityStart, sends the store list again and reports a resume instead.
        controller.pause().stop().destroy();
        calls.clear();
        Robolectric.buildActivity(LLAppActivity.class).setup();
        AppStart.settle();
        assertEquals(Arrays.asList("cppStoreJsonList(com.talralio.tracingjapan.fullversion<|>non_consumable<||>"
                + "com.talralio.tracingjapan.monthly<|>subscription<||>)", "cppAndroidActivityResume()"), calls);
    }

    @Test
    public void laterResumesResumeCppAndPausesStopIt() throws Exception {
        launch();
        calls.clear();
        // The launch's own resume is not counted because calls was cleared. Each later pause maps
        // to a stop and each resume to a resume, and destroy adds nothing.
        controller.pause().resume().pause().destroy();
        assertEquals(Arrays.asList("cppAndroidActivityStop()", "cppAndroidActivityResume()", "cppAndroidActivityStop()"), calls);
    }

    @Test
    public void regainedFocusHidesTheBarsAgainAndRotationTellsCpp() throws Exception {
        launch();
        // Clearing the flags acts like the user swiping the bars in; regaining focus must set them
        // again.
        glView().setSystemUiVisibility(0);
        controller.windowFocusChanged(true);
        assertEquals(IMMERSIVE, glView().getSystemUiVisibility() & IMMERSIVE);
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        calls.clear();
        controller.configurationChange(turned);
        // The activity reports this turn to landscape as -1.
        assertEquals(Arrays.asList("cppOrientationChanged(-1)"), calls);
    }

    @Test
    public void permissionAnswersReachCppAsGrantedOrNot() throws Exception {
        launch();
        calls.clear();
        String[] audio = {"android.permission.RECORD_AUDIO"};
        activity.onRequestPermissionsResult(4, audio, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(4, audio, new int[] {PackageManager.PERMISSION_DENIED});
        // An empty results array, as Android gives for an interrupted request, counts as not
        // granted.
        activity.onRequestPermissionsResult(5, audio, new int[0]);
        assertEquals(Arrays.asList("cppPermissionResult(4, 1)", "cppPermissionResult(4, 0)", "cppPermissionResult(5, 0)"), calls);
    }

    @Test
    public void audioHelpersShareOneRecorderFlagAndPlayerPool() throws Exception {
        launch();
        LLAudioHelp first = activity.getAudioHelper();
        LLAudioHelp other = new LLAudioHelp(activity);
        // A helper made later gets the same recorder and pool, so these are shared across
        // instances.
        assertSame(first.getRecorder(), other.getRecorder());
        assertSame(first.getAudioPlayerPool(), other.getAudioPlayerPool());
        Object recorder = first.getRecorder();
        // Resetting from one helper replaces the recorder that the other helper sees too.
        other.resetMediaRecorder();
        assertNotSame(recorder, first.getRecorder());
        other.setIsRecording(true);
        assertTrue(first.getIsRecording());
        // Puts the shared flag back so later tests in the same process start with it off.
        other.setIsRecording(false);
    }
}
