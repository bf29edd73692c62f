// Stand-in for the game's C++ side (not part of this project), as Robolectric shadows of the classes
// whose `cpp…` natives the Java code calls: each call is printed as `cpp <- name(args)` and kept in
// order in `calls`. cppNeedBillingNetworkCheck() answers "y", cppAppIsoLanguageForSpellCheckin()
// the device's language.
package org.cocos2dx.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.billing.LLStoreHelp;
import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.tools.LLPermHelp;
import org.cocos2dx.tools.LLSpellChecker;
import org.cocos2dx.tools.LLSystemHelp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public final class CppSide {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private CppSide() {
    }

    static void call(String name, Object... args) {
        StringBuilder text = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            text.append(i > 0 ? ", " : "").append(args[i]);
        }
        String call = text.append(')').toString();
        System.out.println("cpp <- " + call);
        calls.add(call);
    }

    @Implements(LLAppActivity.class)
    public static class AppActivity extends ShadowActivity {
        @Implementation protected void cppAndroidActivityResume() { call("cppAndroidActivityResume"); }
        @Implementation protected void cppAndroidActivityStart() { call("cppAndroidActivityStart"); }
        @Implementation protected void cppAndroidActivityStop() { call("cppAndroidActivityStop"); }
        @Implementation protected void cppNetworkReady(int force) { call("cppNetworkReady", force); }
        @Implementation protected void cppDidImport(String file, String mime) { call("cppDidImport", file, mime); }

        @Implementation
        protected String cppAppIsoLanguageForSpellCheckin() {
            call("cppAppIsoLanguageForSpellCheckin");
            return Locale.getDefault().getLanguage();
        }

        @Implementation
        protected String cppNeedBillingNetworkCheck() {
            call("cppNeedBillingNetworkCheck");
            return "y";
        }
    }

    @Implements(LLSystemHelp.class)
    public static class SystemHelp {
        @Implementation protected static void cppCommunicate(String command) { call("cppCommunicate", command); }
        @Implementation protected static void cppOrientationChanged(int orientation) { call("cppOrientationChanged", orientation); }
    }

    @Implements(LLStoreHelp.class)
    public static class StoreHelp {
        @Implementation protected static void cppStoreJsonList(String items) { call("cppStoreJsonList", items); }
        @Implementation protected static void cppStoreListResponse(String details) { call("cppStoreListResponse", details); }
        @Implementation protected static void cppPurchasedSku(String purchases) { call("cppPurchasedSku", purchases); }
        @Implementation protected static void cppBillingAsyncProcessDidEnd() { call("cppBillingAsyncProcessDidEnd"); }
    }

    @Implements(LLSpellChecker.class)
    public static class SpellChecker {
        @Implementation protected static void cppSpellCheckerResult(String word, int result) { call("cppSpellCheckerResult", word, result); }
        @Implementation protected static void cppSpellCheckerStatus(int status) { call("cppSpellCheckerStatus", status); }
    }

    @Implements(LLPermHelp.class)
    public static class PermHelp {
        @Implementation protected static void cppPermissionResult(int requestCode, int result) { call("cppPermissionResult", requestCode, result); }
    }
}
