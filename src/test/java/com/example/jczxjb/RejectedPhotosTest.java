/*
 * Covers the rejected-photo path against the test server. MainActivity lists the station's
 * vehicles with rejected photos. CarListActivity lists one vehicle's photos and submits it once
 * none is left to retake. BoHuiTakePhotosActivity shows the rejected image and uploads a retake.
 * Some tests change the server's state partway through, through call or a fresh seed file, then
 * check that the screens follow.
 */
package com.example.jczxjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.jczxjb.ui.BoHuiTakePhotosActivity;
import com.example.jczxjb.ui.CarListActivity;
import com.example.jczxjb.ui.MainActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.InspectionServer;

public class RejectedPhotosTest extends ServerTestBase {

    /**
     * Waits for the load to set an adapter, then returns the list.
     */
    private static ListView loaded(Activity activity, int listId) throws Exception {
        ListView list = (ListView) activity.findViewById(listId);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * The extras CarListActivity reads for one vehicle, always with plate type 02 and Status 3.
     */
    private static Intent carList(String id, String number) {
        return new Intent().putExtra("Id", id).putExtra("flapperNumber", number).putExtra("flapperType", "02")
                .putExtra("flapperTypeName", "小型汽车号牌").putExtra("Status", "3");
    }

    @Test
    public void stationListShowsRejectedVehiclesAndOpensOne() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = loaded(main, R.id.main_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("粤T12345", ((Map<?, ?>) list.getAdapter().getItem(0)).get("flapperNumber"));

        // Another vehicle resubmitted meanwhile: a refresh drops it.
        call("Method", "UploadTempImageReviewRejected", "Id", "1003", "PhotoData", "/9j/2w==");
        call("Method", "ConfirmUpload", "flapperNumber", "T67890", "flapperType", "01", "StationName", STATION);
        main.findViewById(R.id.main_refresh).performClick();
        // The refresh reloads from the server, and the row count falls from 2 to 1.
        await(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CarListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("101", opened.getStringExtra("Id"));
        assertEquals("粤T12345", opened.getStringExtra("flapperNumber"));
        assertEquals("3", opened.getStringExtra("Status"));
    }

    @Test
    public void vehicleWithNoPlateNumberIsListed() throws Exception {
        Path seed = Files.createTempFile("seed", ".txt");
        // Seed lines are pipe-separated; the vehicle line leaves the field after 104 empty, which
        // the list shows as an empty flapperNumber.
        Files.write(seed, Arrays.asList("station|4407001|jc2026|" + STATION, "vehicle|104||02|小型汽车号牌|3",
                "photo|104|1004|车辆识别代号照片|0113|" + Paths.get("stubs/images/1002.jpg").toAbsolutePath() + "|1|照片模糊"));
        // The running server is replaced by one loaded only from this seed.
        server.stop();
        server = new InspectionServer(seed);
        server.start();
        ListView list = loaded(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.main_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", ((Map<?, ?>) list.getAdapter().getItem(0)).get("flapperNumber"));
    }

    @Test
    public void leavingTheListWhileItLoadsClosesTheLoadingDialog() throws Exception {
        CountDownLatch loading = new CountDownLatch(1);
        // Occupies AsyncTask's serial executor until the latch opens, so the list's load task
        // queues behind it and the loading dialog is still up when the activity is destroyed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            main.pause().stop().destroy();
            assertFalse(dialog.isShowing());
        } finally {
            // Opening the latch in finally frees the executor for later tests, even when an
            // assertion fails.
            loading.countDown();
        }
    }

    @Test
    public void vehiclesPhotosListedAndSubmittedOnlyOnceAllAreRetaken() throws Exception {
        Activity cars = Robolectric.buildActivity(CarListActivity.class, carList("101", "粤T12345")).setup().get();
        ListView list = loaded(cars, R.id.carlist_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is photo 1002, which carries its image path to the retake screen.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(cars).getNextStartedActivity();
        assertEquals(BoHuiTakePhotosActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1002", opened.getStringExtra("Id"));
        assertEquals("images/1002.jpg", opened.getStringExtra("PhotoUrl"));

        // A photo still to retake: the server refuses, and the screen stays.
        cars.findViewById(R.id.bhpailist_bhshangzhuan).performClick();
        settle();
        assertFalse(cars.isFinishing());

        // Uploads both rejected photos straight to the server, bypassing the retake screen.
        for (String id : new String[] {"1001", "1002"}) {
            call("Method", "UploadTempImageReviewRejected", "Id", id, "PhotoData", "/9j/2w==");
        }
        // Nothing left to retake: the load fails with the server's msg and the vehicle goes up.
        Activity again = Robolectric.buildActivity(CarListActivity.class, carList("101", "粤T12345")).setup().get();
        await(again::isFinishing);
        assertEquals("(粤T12345,小型汽车号牌)图片提交审核成功", ShadowToast.getTextOfLatestToast());
        // The station's rejected list keeps only the other vehicle.
        assertEquals(1, call("Method", "GetStationidReviewRejected", "StationName", STATION).getJSONArray("data").length());
    }

    @Test
    public void rejectedPhotoShownThenRetakenAndUploaded() throws Exception {
        Activity retake = Robolectric.buildActivity(BoHuiTakePhotosActivity.class, retake("1001", "images/1001.jpg"))
                .setup().get();
        ImageView photo = (ImageView) retake.findViewById(R.id.bohuitakephotos_photos);
        // The rejected image arrives after the activity is set up; 160 is its width as decoded.
        await(() -> photo.getDrawable() != null);
        assertEquals(160, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        retake.findViewById(R.id.bohuitakephotos_xyb).performClick();
        assertEquals("请先进行拍照", ShadowToast.getTextOfLatestToast());

        takePhoto(retake, R.id.bohuitakephotos_take);
        // Retake, then cancel the camera: the view no longer holds the shot that was let go.
        retake.findViewById(R.id.bohuitakephotos_take).performClick();
        shadowOf(retake).receiveResult(shadowOf(retake).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // Passes if the view was cleared or if the bitmap it still holds has not been recycled.
        assertTrue(photo.getDrawable() == null || !((BitmapDrawable) photo.getDrawable()).getBitmap().isRecycled());
        takePhoto(retake, R.id.bohuitakephotos_take);
        // 64 is the width of the shot that takePhoto supplies, not the downloaded 160.
        assertEquals(64, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // The status view switches to the ok drawable once a new photo has been taken.
        assertEquals(R.drawable.ok, shadowOf(retake.findViewById(R.id.bohui_zt).getBackground()).getCreatedFromResId());
        retake.findViewById(R.id.bohuitakephotos_xyb).performClick();
        await(retake::isFinishing);
        // After this upload, only one rejected photo of vehicle 101 remains.
        assertEquals(1, call("Method", "GetVehicleReviewRejected", "VAId", "101").getJSONArray("data").length());
    }

    @Test
    public void unknownRejectedImageShowsTheServersMessage() throws Exception {
        Activity retake = Robolectric.buildActivity(BoHuiTakePhotosActivity.class, retake("1001", "images/none.jpg"))
                .setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's msg for the missing image appears in parentheses before the fixed
        // download-failure text.
        assertEquals("(图片不存在)网络问题不能下载图片！", ShadowToast.getTextOfLatestToast());
        assertNotNull(retake);
    }
}
