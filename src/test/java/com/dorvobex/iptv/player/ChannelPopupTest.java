/*
 * Exercises the long-press popup on live-channel rows: the order of its actions, favourite
 * toggling, playing through another external player, handing a stream to a cast device, and the
 * permission and minutes dialogs that come before recording starts. Setup seeds the two channels,
 * registers two external player packages, makes one of them the live-TV player and launches the
 * launcher activity. The cast device lives in the static UtilConstant.connected_device, which the
 * after hook clears so one test's device does not carry into the next.
 */
package com.dorvobex.iptv.player;

import static com.dorvobex.iptv.player.TestSupport.count;
import static com.dorvobex.iptv.player.TestSupport.popup;
import static com.dorvobex.iptv.player.TestSupport.row;
import static com.dorvobex.iptv.player.TestSupport.rows;
import static com.dorvobex.iptv.player.TestSupport.sql;
import static com.dorvobex.iptv.player.TestSupport.texts;
import static com.dorvobex.iptv.player.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dorvobex.iptv.player.fragments.RecordingFragment;
import com.dorvobex.iptv.player.services.RecordingService;
import com.dorvobex.iptv.player.stubs.CastDevice;
import com.dorvobex.iptv.player.utils.PrefManager;
import com.dorvobex.iptv.player.utils.UtilConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChannelPopupTest {

    /**
     * Set fresh by the before hook for each test.
     */
    private Activity activity;

    @Before
    public void launch() throws Exception {
        TestSupport.seedChannels("http://provider");
        sql("INSERT INTO ExternalPlayerModel (player_package_name) VALUES ('com.example.live'), ('com.example.other')");
        TestSupport.prefs().putString(PrefManager.KEY_PLAYER_FOR_LIVE_TV, "com.example.live").commit();
        activity = TestSupport.launch(TestSupport.launcherIntent());
    }

    @After
    public void disconnectCast() {
        // The field is static, so it would outlive the test without this reset.
        UtilConstant.connected_device = null;
    }

    @Test
    public void menuListsTheActionsInOrderAndCloseDismissesIt() throws Exception {
        // With a device connected the popup is expected to offer casting after the favourite
        // action.
        UtilConstant.connected_device = new CastDevice();
        View news = rows(activity).get(0);
        // Only the package that is not the live-TV player is listed, and Close comes last.
        assertEquals(Arrays.asList("Start Recording", "Remove from Favourite", "Play with Cast", "com.example.other", "Close"),
                texts(popup(news)));
        row(popup(news), "Close").performClick();
        // Close must dismiss the window, not only hide its rows.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Without a device there is no cast entry, and Music, seeded with favourite 0, offers to
        // add instead of remove.
        UtilConstant.connected_device = null;
        assertEquals(Arrays.asList("Start Recording", "Add to Favourite", "com.example.other", "Close"),
                texts(popup(rows(activity).get(1))));
    }

    @Test
    public void favouriteIsStoredAndShown() throws Exception {
        // count returns the first column of the first row, so here it reads the favourite value, 1
        // or 0, not a row count.
        String favourite = "SELECT favourite FROM LiveChannelModel WHERE stream_id = '102'";
        View music = rows(activity).get(1);
        row(popup(music), "Add to Favourite").performClick();
        // Both the stored value and the row's icon must change before the wait ends.
        waitFor(() -> count(favourite) == 1 && music.findViewById(R.id.img_favourite).getVisibility() == View.VISIBLE);

        // A second launch reads the stored favourite from the database, proving it was persisted
        // and not only shown.
        Activity relaunched = TestSupport.launch(TestSupport.launcherIntent());
        View again = rows(relaunched).get(1);
        assertEquals(View.VISIBLE, again.findViewById(R.id.img_favourite).getVisibility());
        row(popup(again), "Remove from Favourite").performClick();
        // Removing hides the icon with GONE, not INVISIBLE.
        waitFor(() -> count(favourite) == 0 && again.findViewById(R.id.img_favourite).getVisibility() == View.GONE);
    }

    @Test
    public void externalPlayerPlaysTheChannel() throws Exception {
        // Choosing the other package plays through it, overriding the live-TV player preference.
        row(popup(rows(activity).get(0)), "com.example.other").performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        // The URL is built from the seeded domain, user u, password p and stream id 101.
        assertEquals("http://provider/live/u/p/101.ts", played.getDataString());
        assertEquals("com.example.other", played.getPackage());
    }

    @Test
    public void castHandsTheLiveUrlToTheDevice() throws Exception {
        CastDevice device = new CastDevice();
        // A fresh device per test, so the assertions see only this click.
        UtilConstant.connected_device = device;
        row(popup(rows(activity).get(0)), "Play with Cast").performClick();
        assertEquals("http://provider/live/u/p/101.ts", device.getPlayingUrl());
        // The channel name is passed as the title.
        assertEquals("News", device.getPlayingTitle());
    }

    @Test
    public void startRecordingAsksPermissionsThenMinutesThenStartsTheService() throws Exception {
        View news = rows(activity).get(0);
        row(popup(news), "Start Recording").performClick();
        // Without permissions no minutes dialog opens; the app requests the recording permission
        // list instead.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(RecordingFragment.PERMISSION_LIST, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // After granting, the same action goes on to the minutes dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RecordingFragment.PERMISSION_LIST);
        row(popup(news), "Start Recording").performClick();
        // Confirming with the field empty must show a toast and start no service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast is posted to the main looper, so it is idled before reading it.
        ShadowLooper.idleMainLooper();
        assertEquals("Please enter the minutes to record", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        row(popup(news), "Start Recording").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The service is started by intent, not bound, so it shows in the started-service queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecordingService.class.getName(), started.getComponent().getClassName());
        assertEquals("http://provider/live/u/p/101.ts", started.getStringExtra("downloadUrl"));
        String fileName = started.getStringExtra("recoding_file_name");
        // Only the prefix and suffix are fixed; the middle of the name varies with each recording.
        assertTrue(fileName, fileName.startsWith("News") && fileName.endsWith(".ts"));
        // The minutes typed in arrive as an int extra, with -1 signalling a missing extra.
        assertEquals(2, started.getIntExtra("minute", -1));
    }
}
