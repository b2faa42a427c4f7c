/*
 * Reuses LiveTVActivity's connection lookup, list and playback, but lists the connection's played
 * channels, newest first, by overriding getChannels.
 */
package com.dorvobex.iptv.player.activities;

import android.os.Bundle;
import android.view.Menu;

import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;

import java.util.List;

/**
 * The connection's recently played live channels, listed and played as in LiveTVActivity.
 */
public class UniversalSearchHistoryLiveActivity extends LiveTVActivity {

    public String media_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which starts the background load.
        media_type = getIntent().getStringExtra("media_type");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<LiveChannelWithEpgModel> getChannels(DatabaseRoom database) {
        // Runs on the background thread with connectionInfoModel already non-null.
        return database.getLiveHistory(connectionInfoModel.getUid());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu, so this screen cannot open another copy of
        // itself.
        return false;
    }
}
