package com.example.jczxjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.example.jczxjb.ScaleView.ScaleView;
import com.example.jczxjb.ui.BoHuiTakePhotosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScaleViewTest extends ServerTestBase {

    private ScaleView photo;
    private long time = SystemClock.uptimeMillis();

    private void touch(int action, float x, float y) {
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time += 60, action, x, y, 0));
    }

    private void doubleTap() {
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, 100, 100);
            touch(MotionEvent.ACTION_UP, 100, 100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 140);
        touch(MotionEvent.ACTION_UP, 150, 140);
    }

    private float[] values() {
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void downloadedPhotoShowsFittedZoomsOnDoubleTapAndDragsOnlyWhenZoomed() throws Exception {
        Activity retake = Robolectric.buildActivity(BoHuiTakePhotosActivity.class, retake("1001", "images/1001.jpg"))
                .setup().get();
        photo = (ScaleView) retake.findViewById(R.id.bohuitakephotos_photos);
        await(() -> photo.getDrawable() != null);
        float[] fitted = values();
        float fit = Math.min(photo.getWidth() / 160f, photo.getHeight() / 120f);
        assertEquals(fit, fitted[Matrix.MSCALE_X], 1e-3);
        assertEquals((photo.getWidth() - 160 * fit) / 2, fitted[Matrix.MTRANS_X], 1e-2);

        drag();
        assertEquals(fitted[Matrix.MTRANS_X], values()[Matrix.MTRANS_X], 1e-3);
        assertEquals(fitted[Matrix.MTRANS_Y], values()[Matrix.MTRANS_Y], 1e-3);

        doubleTap();
        assertEquals(2 * fit, values()[Matrix.MSCALE_X], 1e-3);
        float zoomedX = values()[Matrix.MTRANS_X];
        drag();
        assertNotEquals(zoomedX, values()[Matrix.MTRANS_X], 1);

        doubleTap();
        assertEquals(fit, values()[Matrix.MSCALE_X], 1e-3);
        assertEquals(fitted[Matrix.MTRANS_X], values()[Matrix.MTRANS_X], 1e-2);
    }
}
