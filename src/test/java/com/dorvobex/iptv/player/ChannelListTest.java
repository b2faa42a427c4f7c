/*
 * Drives the live-channel screens under Robolectric against a database seeded with one connection
 * and two channels, News and Music. TestSupport seeds SQL, launches activities the way the
 * manifest resolves them, lays out the RecyclerView rows and idles the main looper until
 * background work shows on screen. One test checks what each row displays, one checks that a tap
 * starts a playback intent and writes a history row, and one checks that the Recent screen drops a
 * channel from history. Each test seeds its data before it launches anything and reads results
 * back through COUNT queries on the same database.
 */
package com.dorvobex.iptv.player;

import static com.dorvobex.iptv.player.TestSupport.count;
import static com.dorvobex.iptv.player.TestSupport.sql;
import static com.dorvobex.iptv.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.activities.LiveTVActivity;
import com.dorvobex.iptv.player.activities.UniversalSearchHistoryLiveActivity;
import com.dorvobex.iptv.player.utils.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    /**
     * Counts live history rows for connection 1 and the stream id given as the argument; the tests
     * expect exactly 1 per played or seeded channel, so a second insert for the same channel would
     * fail them.
     */
    private static final String HISTORY = "SELECT COUNT(*) FROM HistoryModel WHERE connection_id = 1 AND stream_id = ? AND media_type = 'live'";

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden; an id missing from the
     * row makes findViewById return null and this throws instead of returning false.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The id must name a TextView or the cast throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherListsTheFirstConnectionsChannelsWithTheirMarkersAndGuide() throws Exception {
        TestSupport.seedChannels("http://provider");
        long now = System.currentTimeMillis();
        // Both programmes use the News guide id: one ended an hour ago, and one started 30 minutes
        // ago and ends in 30, so only Noon is current, with a span of 3600000 ms and about 1800000
        // ms elapsed.
        String epg = "INSERT INTO EPGModel (epg_channel_id, programme_title, start_time, end_time) VALUES ('news.epg', ?, ?, ?)";
        sql(epg, "Morning", now - 7200000, now - 3600000);
        sql(epg, "Noon", now - 1800000, now + 1800000);
        // Puts a file name beginning with News into the currently-recording set before launch, so
        // the list is built while a recording is listed.
        TestSupport.prefs().putStringSet(PrefManager.KEY_CURRENTLY_RECORDING, Collections.singleton("News_20261216_100000.ts")).commit();

        // The launcher intent resolves through the manifest, so this also checks that
        // LiveTVActivity is the launcher entry.
        Activity activity = TestSupport.launch(TestSupport.launcherIntent());
        assertTrue(activity instanceof LiveTVActivity);
        List<View> rows = TestSupport.rows(activity);
        View news = rows.get(0);
        View music = rows.get(1);
        // The guide detail fills in after a background load; the rows are taken before the wait,
        // so the same view objects are checked afterwards.
        waitFor(() -> shown(news, R.id.relative_epg_detail));

        assertEquals(2, rows.size());
        assertEquals("1 News", text(news, R.id.text_num) + " " + text(news, R.id.text_channel_name));
        // News was seeded with favourite and parental_control set to 1 and Music with 0, so all
        // three icons must show on the first row and none on the second.
        assertTrue(shown(news, R.id.img_catch_up) && shown(news, R.id.img_favourite) && shown(news, R.id.img_lock));
        assertEquals("Noon", text(news, R.id.text_current_epg_programme));
        ProgressBar progress = news.findViewById(R.id.progressBar_epg);
        // Max is end minus start of Noon, 3600000 ms.
        assertEquals(3600000, progress.getMax());
        // The 60000 ms tolerance covers the time between taking now and the row binding.
        assertEquals(1800000, progress.getProgress(), 60000);

        assertEquals("2 Music", text(music, R.id.text_num) + " " + text(music, R.id.text_channel_name));
        assertFalse(shown(music, R.id.img_catch_up) || shown(music, R.id.img_favourite) || shown(music, R.id.img_lock));
        // Music was seeded with a null guide id, so its row has no guide detail.
        assertFalse(shown(music, R.id.relative_epg_detail));

        // A row that showed another channel's logo gets the TV image back for a channel without one.
        ImageView logo = music.findViewById(R.id.channel_logo);
        logo.setImageDrawable(new ColorDrawable(Color.RED));
        // The row's parent is the list, so its own adapter can rebind the existing holder at
        // position 1, as recycling would.
        RecyclerView list = (RecyclerView) music.getParent();
        list.getAdapter().bindViewHolder(list.getChildViewHolder(music), 1);
        // getCreatedFromResId proves the drawable was loaded from the TV resource and not left as
        // the red one.
        assertEquals(R.drawable.ic_smart_tv_svg, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapSelectsTheRowAndPlaysTheChannel() throws Exception {
        TestSupport.seedChannels("http://provider");
        // Music's stream id becomes a full URL, which the test expects to be played as it stands,
        // while News is built from the domain, live, user u, password p and id 101 with .ts.
        sql("UPDATE LiveChannelModel SET stream_id = ? WHERE num = 2", "http://cdn/music.m3u8");
        // Opens the activity by class with connection id 1 instead of through the launcher.
        Activity activity = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), LiveTVActivity.class)
                .putExtra(LiveTVActivity.EXTRA_CONNECTION_ID, 1L));
        List<View> rows = TestSupport.rows(activity);

        rows.get(0).performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("http://provider/live/u/p/101.ts", played.getDataString());
        // With no live-TV player preference set, the intent names no package and the system picks
        // the handler.
        assertNull(played.getPackage());
        assertTrue(rows.get(0).isSelected());

        // The preference is written after launch, and the second click is expected to use it.
        TestSupport.prefs().putString(PrefManager.KEY_PLAYER_FOR_LIVE_TV, "com.example.player").commit();
        rows.get(1).performClick();
        played = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://cdn/music.m3u8", played.getDataString());
        assertEquals("com.example.player", played.getPackage());
        // Selection moves: the earlier row is cleared when the next one is picked.
        assertFalse(rows.get(0).isSelected());
        assertTrue(rows.get(1).isSelected());

        // History is written in the background; for Music the stored stream id is the full URL.
        waitFor(() -> count(HISTORY, "101") == 1 && count(HISTORY, "http://cdn/music.m3u8") == 1);
    }

    @Test
    public void recentScreenRemovesAChannelFromTheHistory() throws Exception {
        TestSupport.seedChannels("http://provider");
        // Both channels start in history so the Recent screen has two rows.
        sql("INSERT INTO HistoryModel (connection_id, stream_id, media_type) VALUES (1, '101', 'live'), (1, '102', 'live')");
        Activity live = TestSupport.launch(TestSupport.launcherIntent());
        // On the live screen the popup must not offer the remove-from-recent action.
        List<View> livePopup = TestSupport.popup(TestSupport.rows(live).get(0));
        assertFalse(TestSupport.texts(livePopup).contains("Remove from Recent"));
        // Closing the popup lets later popup lookups tell a new window from this one.
        TestSupport.row(livePopup, "Close").performClick();

        // The first options-menu item opens the Recent screen; its intent is then launched through
        // manifest resolution.
        shadowOf(live).clickMenuItem(0);
        UniversalSearchHistoryLiveActivity recent = TestSupport.launch(shadowOf(live).getNextStartedActivity());
        assertEquals("universal_history", recent.media_type);
        List<View> rows = TestSupport.rows(recent);
        // Music, inserted second, is listed first.
        assertEquals("Music", text(rows.get(0), R.id.text_channel_name));
        assertEquals(2, rows.size());

        TestSupport.row(TestSupport.popup(rows.get(0)), "Remove from Recent").performClick();
        RecyclerView list = (RecyclerView) rows.get(0).getParent();
        // Removal runs in the background, so the test waits for the adapter to shrink to 1 before
        // checking the database.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, count(HISTORY, "102"));
        assertEquals(1, count(HISTORY, "101"));
        // Rows are read again because the list has re-laid out with News alone.
        assertEquals("News", text(TestSupport.rows(recent).get(0), R.id.text_channel_name));
    }
}
