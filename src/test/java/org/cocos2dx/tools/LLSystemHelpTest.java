/*
 * Tests LLSystemHelp's system hooks under Robolectric: the notices sent on resume, online
 * detection, sleep detection, the spell checker's self-test and word checks, the app settings
 * intent, and the user's country. Each test launches the activity, calls an entry point, and often
 * settles background work. It then checks the calls recorded for C++ or the returned value.
 */
package org.cocos2dx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import java.util.Arrays;

import org.cocos2dx.AppCase;
import org.cocos2dx.host.AppStart;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class LLSystemHelpTest extends AppCase {
    @Test
    public void resumeSystemReportsTheNetworkRefreshesBillingAndStartsTheSpellCheck() throws Exception {
        AppStart.installPlayStore();
        launch();
        calls.clear();
        assertTrue(LLSystemHelp.resumeSystem(activity, 0));
        AppStart.settle();
        // Only the presence of these calls is asserted, not their order.
        assertTrue(calls.containsAll(Arrays.asList("cppNeedBillingNetworkCheck()", "cppNetworkReady(1)", "cppSpellCheckerStatus(1)",
                "cppBillingAsyncProcessDidEnd()")));
        // At least one details record shows that resuming online also refreshed the store items.
        assertTrue(calls.stream().anyMatch(call -> call.startsWith("cppStoreListResponse(")));
    }

    @Test
    public void isOnlineFollowsTheActiveNetworkAndOfflineResumesSkipBilling() throws Exception {
        launch();
        assertTrue(LLSystemHelp.isOnline(activity));
        // With no active network, isOnline turns false, and resuming then reports network 0 and
        // never asks C++ for the billing check.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(LLSystemHelp.isOnline(activity));
        calls.clear();
        LLSystemHelp.resumeSystem(activity, 0);
        assertTrue(calls.contains("cppNetworkReady(0)"));
        assertFalse(calls.contains("cppNeedBillingNetworkCheck()"));
    }

    @Test
    public void theDeviceSleepsWhileTheAppIsPausedOrGone() throws Exception {
        launch();
        assertFalse(LLSystemHelp.isDeviceSleeping(activity));
        // Pausing the activity counts as sleeping, and a null activity does too.
        controller.pause();
        assertTrue(LLSystemHelp.isDeviceSleeping(activity));
        assertTrue(LLSystemHelp.isDeviceSleeping(null));
    }

    @Test
    public void theSpellCheckPassesItsSelfTestThenChecksWords() throws Exception {
        launch();
        calls.clear();
        // The self-test word "welcom" is reported as misspelled (0) before real words are checked,
        // and status 1 follows the initial 0.
        LLSystemHelp.startAutoSpellCheck(activity);
        AppStart.settle();
        assertTrue(LLSystemHelp.isSpellCheck(activity));
        assertTrue(LLSystemHelp.spellCheck(activity, "house"));
        // spellCheck returns true for a misspelled word too, so the verdict arrives only through
        // cppSpellCheckerResult.
        assertTrue(LLSystemHelp.spellCheck(activity, "hosue"));
        AppStart.settle();
        assertEquals(Arrays.asList("cppAppIsoLanguageForSpellCheckin()", "cppSpellCheckerStatus(0)", "cppSpellCheckerStatus(1)",
                "cppSpellCheckerResult(welcom, 0)", "cppSpellCheckerResult(house, 1)", "cppSpellCheckerResult(hosue, 0)"), calls);
    }

    @Test
    public void aFailedSelfTestLeavesTheSpellCheckOff() throws Exception {
        launch();
        calls.clear();
        LLSpellChecker checker = new LLSpellChecker();
        // With "fr" the self-test word "bonjou" is reported as 0, status stays 0, and checking
        // "house" afterwards records no result.
        checker.doAutoStart(activity, "fr");
        AppStart.settle();
        checker.checkCurrentWordsSpelling("house");
        AppStart.settle();
        assertFalse(checker.isAvailable());
        assertEquals(Arrays.asList("cppSpellCheckerStatus(0)", "cppSpellCheckerResult(bonjou, 0)"), calls);
    }

    @Test
    public void goToAppSettingsOpensThisAppsPage() throws Exception {
        launch();
        assertTrue(LLSystemHelp.goToAppSettings(activity));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is addressed by a package: URI with this app's own package id.
        assertEquals("package:com.talralio.tracingjapan", settings.getDataString());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void theUserCountryIsTheLocalesRegion() throws Exception {
        launch();
        assertEquals("JP", LLSystemHelp.getUserCountry(activity));
    }
}
