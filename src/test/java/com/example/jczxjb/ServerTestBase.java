package com.example.jczxjb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.example.jczxjb.domain.AssistApplication;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.InspectionServer;

/** Runs each test against a fresh stub server, logged in as the stub's station. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static final String STATION = "江门市蓬江区机动车检测站";
    protected InspectionServer server;

    @Before
    public void startServer() throws Exception {
        server = new InspectionServer(Paths.get("stubs/data.txt"));
        server.start();
        AssistApplication.session.put("s_StationName", STATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the screens' AsyncTasks have delivered what is awaited. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Asks the stub directly, as the screens would. */
    protected JSONObject call(String... keysAndValues) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(server.answer(form));
    }

    /** Plays the device's camera: the shot the screen asked for is written where it said. */
    protected static void takePhoto(Activity activity, int takeButton) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(takeButton).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }
}
