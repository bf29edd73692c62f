// The start: plays the device and the game's C++ side. It launches LLAppActivity under Robolectric
// on a device with the Play Store app, then reads standard input, one command a line, until its end:
//   <method> <args…>            a method C++ calls: LLSystemHelp's static entry points, then the
//                               activity's public methods, then its audio helper's; a parameter that
//                               takes the activity or a Context gets the activity, the others are
//                               read from the words ("" is an empty string, "a b" one word,
//                               $FILES the app's files folder)
//   intent <action> [<uri> [<mime>]]   a new intent, with pause and resume around it, where Android
//                               routes it to an activity
//   pick <uri>                   the picker's answer for request code 1
//   permission <code> granted|denied
//   rotate | pause | resume
// After each line it lets queued main-thread work and started background tasks finish and prints
// each activity the app started (`android <- …`).
package org.cocos2dx.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.tools.LLSystemHelp;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private ActivityController<LLAppActivity> controller;
    private Intent lastStarted;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        installPlayStore();
        controller = Robolectric.buildActivity(LLAppActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().windowFocusChanged(true);
        settleAndReport();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            List<String> words = words(line.replace("$FILES", controller.get().getFilesDir().getPath()));
            if (words.isEmpty() || words.get(0).startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                command(words.get(0), words.subList(1, words.size()));
            } catch (Throwable e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            settleAndReport();
        }
    }

    private void command(String name, List<String> args) throws Exception {
        LLAppActivity activity = controller.get();
        switch (name) {
            case "intent":
                Intent intent = new Intent(args.get(0));
                if (args.size() == 2) intent.setData(Uri.parse(args.get(1)));
                if (args.size() > 2) intent.setDataAndType(Uri.parse(args.get(1)), args.get(2));
                if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    System.out.println("android: no activity takes this intent");
                    return;
                }
                controller.pause().newIntent(intent).resume();
                return;
            case "pick":
                shadowOf(activity).receiveResult(lastStarted, Activity.RESULT_OK, new Intent().setData(Uri.parse(args.get(0))));
                return;
            case "permission":
                int granted = args.get(1).equals("granted") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                activity.onRequestPermissionsResult(Integer.parseInt(args.get(0)), new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {granted});
                return;
            case "rotate":
                Configuration turned = new Configuration(activity.getResources().getConfiguration());
                turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
                controller.configurationChange(turned);
                return;
            case "pause":
                controller.pause();
                return;
            case "resume":
                controller.resume();
                return;
            default:
        }
        for (Object target : new Object[] {null, activity, activity.getAudioHelper()}) {
            Class<?> type = target == null ? LLSystemHelp.class : target.getClass();
            for (Method method : type.getMethods()) {
                Object[] values = method.getName().equals(name) ? values(method, args, activity) : null;
                if (values != null) {
                    System.out.println("= " + method.invoke(target, values));
                    return;
                }
            }
        }
        System.out.println("no such command or method: " + name + " with " + args.size() + " arguments");
    }

    /** The method's arguments read from the words, or null when they do not fit its parameters. */
    private static Object[] values(Method method, List<String> words, LLAppActivity activity) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int word = 0;
        for (int i = 0; i < types.length; i++) {
            if (Context.class.isAssignableFrom(types[i]) && types[i].isInstance(activity)) {
                values[i] = activity;
            } else if (word >= words.size()) {
                return null;
            } else if (types[i] == int.class) {
                values[i] = Integer.parseInt(words.get(word++));
            } else if (types[i] == boolean.class) {
                values[i] = Boolean.parseBoolean(words.get(word++));
            } else if (types[i] == String.class) {
                values[i] = words.get(word++);
            } else {
                return null;
            }
        }
        return word == words.size() ? values : null;
    }

    private static List<String> words(String line) {
        List<String> words = new ArrayList<String>();
        Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        return words;
    }

    /** Makes this a device with the Play Store app, which billing and review need. */
    public static void installPlayStore() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
    }

    /** Runs queued main-thread work and waits for started background tasks until all is done. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 20 : 5);
        }
    }

    private void settleAndReport() throws InterruptedException {
        settle();
        for (Intent started; (started = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            lastStarted = started;
            System.out.println("android <- " + describe(started));
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(' ').append(intent.getData());
        if (intent.getType() != null) text.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
                        : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return text.toString();
    }
}
