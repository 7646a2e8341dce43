package com.example.jczxjb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.example.jczxjb.domain.AssistApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    public void stopServer() throws InterruptedException {
        settle();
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

    /** Lets the screens' AsyncTasks that are under way finish and deliver, whatever they show. */
    protected static void settle() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        assertTrue("timed out", drained.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What CarListActivity hands BoHuiTakePhotosActivity for a rejected photo of vehicle 101. */
    protected static Intent retake(String id, String url) {
        return new Intent().putExtra("Id", id).putExtra("flapperNumber", "粤T12345").putExtra("flapperType", "02")
                .putExtra("flapperTypeName", "小型汽车号牌").putExtra("PhotoName", "车辆左前方斜视45度照片")
                .putExtra("PhotoCode", "0111").putExtra("PhotoUrl", url).putExtra("Disqualification", "1")
                .putExtra("DisqualificationName", "照片模糊");
    }

    /** Asks the stub directly, as the screens would. */
    protected JSONObject call(String... keysAndValues) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(server.answer(form));
    }

    /**
     * The device's media store, which Android asks for the URI of a file:// camera output when the
     * app targets an SDK below 30; here the camera writes to the file itself.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Plays the device's camera: the shot the screen asked for is written where it said. */
    protected static void takePhoto(Activity activity, int takeButton) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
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
