/*
 * Checks login against the test server from ServerTestBase. A good login stores the station name
 * and opens the home screen, whose two buttons lead on and whose first target loads the rejected
 * vehicles. A wrong password shows the server's message and changes nothing.
 */
package com.example.jczxjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.jczxjb.domain.AssistApplication;
import com.example.jczxjb.ui.EnterSearch;
import com.example.jczxjb.ui.LoginActivity;
import com.example.jczxjb.ui.MainActivity;
import com.example.jczxjb.ui.MainTabsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {

    /** The launcher, as the device starts it. */
    private Activity launch() {
        // Cleared first so a station name left by an earlier test cannot satisfy or break the
        // session assertions.
        AssistApplication.session.clear();
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.jczxjb");
        // Starting from the package's launch intent proves that LoginActivity is the launcher.
        assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, start).setup().get();
    }

    private static void logIn(Activity login, String code, String password) {
        ((EditText) login.findViewById(R.id.login_jzzdm)).setText(code);
        ((EditText) login.findViewById(R.id.login_mm)).setText(password);
        login.findViewById(R.id.login_dl).performClick();
    }

    @Test
    public void logInLeadsThroughTheHomeToTheRejectedVehicles() throws Exception {
        Activity login = launch();
        logIn(login, "4407001", "jc2026");
        // The task finishes the activity only on success, so this waits for the whole login.
        await(login::isFinishing);
        assertEquals(STATION, AssistApplication.session.get("s_StationName"));
        // getNextStartedActivity consumes each intent, so every later call sees the next one.
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), home.getComponent().getClassName());

        Activity tabs = Robolectric.buildActivity(MainTabsActivity.class, home).setup().get();
        tabs.findViewById(R.id.radio_button0).performClick();
        Intent rejected = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), rejected.getComponent().getClassName());
        tabs.findViewById(R.id.radio_button1).performClick();
        assertEquals(EnterSearch.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        ListView list = (ListView) Robolectric.buildActivity(MainActivity.class, rejected).setup().get()
                .findViewById(R.id.main_list);
        // The list has rows only after its load completes; 2 is the number of rejected vehicles it
        // shows for this station.
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        Activity login = launch();
        logIn(login, "4407001", "wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("检测站代码或密码错误", ShadowToast.getTextOfLatestToast());
        // The station name stays unset because only a successful login writes the session.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(AssistApplication.session.get("s_StationName"));
    }
}
