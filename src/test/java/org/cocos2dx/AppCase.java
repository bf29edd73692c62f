package org.cocos2dx;

import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.host.AppStart;
import org.cocos2dx.host.CppSide;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Launches the app as Android does, with the C++ stand-in recording its calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected final List<String> calls = CppSide.calls;
    protected ActivityController<LLAppActivity> controller;
    protected LLAppActivity activity;

    protected interface Job {
        void run() throws Exception;
    }

    /** Forgets what earlier tests' launches left in static state, as a new process would. */
    protected void newProcess() {
        ReflectionHelpers.setStaticField(LLAppActivity.class, "isFirstLaunch", true);
        // FileProvider keeps the folders of the first app it served, and each test has new ones
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        calls.clear();
    }

    protected void launch(Intent intent) throws Exception {
        newProcess();
        controller = Robolectric.buildActivity(LLAppActivity.class, intent).setup();
        activity = controller.get();
        AppStart.settle();
    }

    protected void launch() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
    }

    /** A file in the app's files folder. */
    protected String file(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file.getPath();
    }

    /** What the job printed, once it and the work it started have finished. */
    protected String printed(Job job) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            job.run();
            AppStart.settle();
        } finally {
            System.setOut(out);
        }
        return text.toString();
    }
}
