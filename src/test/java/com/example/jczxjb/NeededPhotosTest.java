/*
 * Covers the missing-photo path. EnterSearch looks up a plate and opens BuPaiListActivity or, with
 * the other radio option, TakePhotosActivity. BuPaiListActivity lists the photos still needed and
 * opens BuPaiTakePhotosActivity, whose upload lets the list submit the vehicle. Failures must show
 * the server's message and leave the screen open. submitted asks the server directly whether a
 * confirmation is accepted.
 */
package com.example.jczxjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.example.jczxjb.ui.BuPaiListActivity;
import com.example.jczxjb.ui.BuPaiTakePhotosActivity;
import com.example.jczxjb.ui.EnterSearch;
import com.example.jczxjb.ui.TakePhotosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NeededPhotosTest extends ServerTestBase {

    /**
     * These are the extras BuPaiListActivity reads; takePhotosHandsTheVehicleToItsNeededPhotos
     * compares this whole bundle with what TakePhotosActivity forwards.
     */
    private static final Intent VEHICLE = new Intent().putExtra("CarNumber", "粤T24680")
            .putExtra("CarTypeCode", "02").putExtra("CarTypeName", "小型汽车号牌");

    private boolean submitted() throws Exception {
        // Sends the plate without its first character, as BuPaiTakePhotosActivity does; returns
        // true only if the server's succ is the string true.
        return call("Method", "ConfirmUpload", "flapperNumber", "T24680", "flapperType", "02",
                "StationName", STATION).getString("succ").equals("true");
    }

    @Test
    public void plateLookedUpOpensItsNeededPhotos() throws Exception {
        Activity search = Robolectric.buildActivity(EnterSearch.class).setup().get();
        ((EditText) search.findViewById(R.id.es_hphm)).append("24680");
        ((Spinner) search.findViewById(R.id.spinner_hpzl)).setSelection(1);
        // append keeps the field's existing text, which must be 粤T for the lookup to send 粤T24680,
        // and spinner selection 1 is plate type 02, 小型汽车号牌.
        search.findViewById(R.id.es_cr).performClick();
        // peek leaves the intent in place for getNextStartedActivity, which removes it, so the
        // second await waits for the new intent.
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(BuPaiListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("粤T24680", opened.getStringExtra("CarNumber"));
        assertEquals("02", opened.getStringExtra("CarTypeCode"));
        assertEquals("小型汽车号牌", opened.getStringExtra("CarTypeName"));

        // The other option takes the vehicle's photos through TakePhotosActivity.
        ((RadioGroup) search.findViewById(R.id.radPayOrNot)).getChildAt(1).performClick();
        search.findViewById(R.id.es_cr).performClick();
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        opened = shadowOf(search).getNextStartedActivity();
        assertEquals(TakePhotosActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("粤T24680", opened.getStringExtra("Hphm"));
    }

    @Test
    public void lookupOfAnUnknownOrEmptyPlateShowsTheServersMessageAndOpensNothing() throws Exception {
        Activity search = Robolectric.buildActivity(EnterSearch.class).setup().get();
        for (String number : new String[] {"粤T99999", ""}) {
            ((EditText) search.findViewById(R.id.es_hphm)).setText(number);
            // Resetting before each click makes the await wait for this lookup's toast instead of
            // passing on the previous one.
            ShadowToast.reset();
            search.findViewById(R.id.es_cr).performClick();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("本站没有该车辆", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(search).getNextStartedActivity());
        }
    }

    @Test
    public void takePhotosHandsTheVehicleToItsNeededPhotos() {
        Activity take = Robolectric.buildActivity(TakePhotosActivity.class, new Intent().putExtra("Hphm", "粤T24680")
                .putExtra("HpzlCode", "02").putExtra("HpzlName", "小型汽车号牌")).setup().get();
        // No wait is needed, because TakePhotosActivity starts the next screen and finishes inside
        // onCreate.
        Intent opened = shadowOf(take).getNextStartedActivity();
        assertEquals(BuPaiListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(VEHICLE.getExtras().toString(), opened.getExtras().toString());
        assertTrue(take.isFinishing());
    }

    @Test
    public void neededPhotosListedOpenedAndSubmittedOnceOneIsUploaded() throws Exception {
        Activity needed = Robolectric.buildActivity(BuPaiListActivity.class, VEHICLE).setup().get();
        ListView list = (ListView) needed.findViewById(R.id.bupailist_list);
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is the vehicle identification photo, code 0113.
        list.performItemClick(null, 2, 2);
        Intent opened = shadowOf(needed).getNextStartedActivity();
        assertEquals(BuPaiTakePhotosActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("粤T24680", opened.getStringExtra("Hphm"));
        assertEquals("02", opened.getStringExtra("HpzlCode"));
        assertEquals("小型汽车号牌", opened.getStringExtra("HpzlName"));
        assertEquals("0113", opened.getStringExtra("XpCode"));
        assertEquals("车辆识别代号照片", opened.getStringExtra("XpCodeName"));

        // Nothing uploaded yet: the server refuses, and the screen stays.
        needed.findViewById(R.id.bupailist_shangzhuan).performClick();
        // settle lets the refused request complete before checking that the list screen stayed
        // open.
        settle();
        assertFalse(needed.isFinishing());

        Activity take = Robolectric.buildActivity(BuPaiTakePhotosActivity.class, opened).setup().get();
        take.findViewById(R.id.bupaitakephotos_xyb).performClick();
        // Checked without waiting, because the refusal comes straight from onClick while photo is
        // null.
        assertEquals("请先进行拍照", ShadowToast.getTextOfLatestToast());
        takePhoto(take, R.id.bupaitakephotos_take);
        take.findViewById(R.id.bupaitakephotos_xyb).performClick();
        // The screen closing is the sign that the server accepted the upload.
        await(take::isFinishing);

        needed.findViewById(R.id.bupailist_shangzhuan).performClick();
        await(needed::isFinishing);
        // Once the list's own submit has succeeded, a further confirmation is refused.
        assertFalse(submitted());
    }

    @Test
    public void uploadOfAnUnknownPhotoCodeShowsTheServersMessage() throws Exception {
        Activity take = Robolectric.buildActivity(BuPaiTakePhotosActivity.class, new Intent()
                .putExtra("Hphm", "粤T24680").putExtra("HpzlCode", "02").putExtra("HpzlName", "小型汽车号牌")
                .putExtra("XpCode", "9999").putExtra("XpCodeName", "其他")).setup().get();
        takePhoto(take, R.id.bupaitakephotos_take);
        take.findViewById(R.id.bupaitakephotos_xyb).performClick();
        settle();
        // The toast wraps the server's msg in parentheses before the fixed network text.
        assertEquals("(照片编号不存在)网络问题不能上传图片！", ShadowToast.getTextOfLatestToast());
        assertFalse(take.isFinishing());
        // With no photo accepted, the vehicle cannot be confirmed.
        assertFalse(submitted());
    }
}
