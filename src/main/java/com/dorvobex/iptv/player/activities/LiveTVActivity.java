/*
 * Shows a connection's live channels in a full-screen RecyclerView and plays a tapped one in a
 * video app. onCreate passes the intent's connection id to loadChannels. On a background thread,
 * loadChannels resolves the connection into connectionInfoModel and asks getChannels for the rows;
 * the adapter is then set on the main thread. Taps come back through ClassicChannelAdapter's
 * interface to play. play builds the stream URL from connectionInfoModel, starts an ACTION_VIEW
 * intent and writes a history row. Subclasses change what is listed by overriding getChannels.
 */
package com.dorvobex.iptv.player.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.adapters.ClassicChannelAdapter;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.utils.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the live channels of a connection (the intent's "connection_id", else the first one) and plays
 * the channel tapped.
 */
public class LiveTVActivity extends Activity implements ClassicChannelAdapter.adapterInterface {

    /**
     * When the extra is absent, getLongExtra gives -1, which the connection query treats as "the
     * first connection".
     */
    public static final String EXTRA_CONNECTION_ID = "connection_id";

    /**
     * Null until the background load has run, and stays null when no connection matches; the menu
     * handler and play both read it.
     */
    public ConnectionInfoModel connectionInfoModel;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is the whole content view; no layout file is inflated.
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);
        loadChannels(getIntent().getLongExtra(EXTRA_CONNECTION_ID, -1));
    }

    /**
     * Room rejects queries on the main thread, so the lookup runs in doInBackground and only the
     * adapter is set in onPostExecute.
     */
    private void loadChannels(long connId) {
        new AsyncTask<Void, Void, List<LiveChannelWithEpgModel>>() {
            @Override
            protected List<LiveChannelWithEpgModel> doInBackground(Void... voids) {
                DatabaseRoom database = DatabaseRoom.with(LiveTVActivity.this);
                connectionInfoModel = database.getConnection(connId);
                // With no connection the result is an empty list, so the adapter never gets null
                // and getChannels never runs with a null connection.
                return connectionInfoModel == null ? new ArrayList<>() : getChannels(database);
            }

            @Override
            protected void onPostExecute(List<LiveChannelWithEpgModel> channels) {
                recyclerView.setAdapter(new ClassicChannelAdapter(LiveTVActivity.this, channels, null, true, LiveTVActivity.this));
            }
        }.execute();
    }

    /**
     * Hook for subclasses; runs on the background thread after connectionInfoModel is set and
     * non-null.
     */
    protected List<LiveChannelWithEpgModel> getChannels(DatabaseRoom database) {
        return database.getLiveChannels(connectionInfoModel.getUid());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.str_recent_channels);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the load finishes, or when no connection exists, the menu item does nothing but
        // still reports the click as handled.
        if (connectionInfoModel != null) {
            // The history screen gets the same connection uid, so it lists only that connection's
            // plays.
            startActivity(new Intent(this, UniversalSearchHistoryLiveActivity.class)
                    .putExtra("media_type", "universal_history")
                    .putExtra(EXTRA_CONNECTION_ID, connectionInfoModel.getUid()));
        }
        return true;
    }

    @Override
    public void onClick(RecyclerView.ViewHolder holder, LiveChannelModel liveTVModel, int position) {
        // The setting's default value maps to a null package, so Android resolves the intent to a
        // video app itself.
        String player = MyApplication.getInstance().getPrefManager().getPlayerForLiveTV();
        play(liveTVModel, player.equals(Config.SETTINGS_DEFAULT_PLAYER) ? null : player);
    }

    @Override
    public void onPopupPlayClick(RecyclerView.ViewHolder holder, LiveChannelModel liveTVModel, int position, String player) {
        play(liveTVModel, player);
    }

    /** Plays the channel with the given player package (null: the system's choice) and adds it to the history. */
    private void play(LiveChannelModel channelModel, String playerPackage) {
        // A stream id containing "http" is played as it stands; otherwise the URL is built, e.g.
        // id "15" gives "domain_url/live/username/password/15.ts".
        String url = channelModel.getStream_id().contains("http") ? channelModel.getStream_id()
                : CommonMethods.makeMediaUrl(this, connectionInfoModel, "live", channelModel.getStream_id(), "ts");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        // A null package leaves the intent implicit; a package name sends it to that player only.
        intent.setPackage(playerPackage);
        startActivity(intent);
        // The history row is written on AsyncTask's background executor because Room rejects
        // main-thread writes; the player has already been started by then.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseRoom.with(LiveTVActivity.this).addHistory(channelModel.getConnection_id(), channelModel.getStream_id(), "live");
            }
        });
    }
}
