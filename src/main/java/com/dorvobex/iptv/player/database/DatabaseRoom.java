/*
 * Thin facade that turns plain arguments into DAO calls on the shared AppDatabase. Each with()
 * makes a new wrapper, but every wrapper holds the same database instance. The builder doesn't
 * allow main-thread queries, so Room throws if a caller runs these on the UI thread.
 */
package com.dorvobex.iptv.player.database;

import android.content.Context;

import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.ExternalPlayerModel;
import com.dorvobex.iptv.player.models.HistoryModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;

import java.util.List;

/**
 * The app's database calls; each runs off the main thread.
 */
public class DatabaseRoom {

    /**
     * The shared instance from AppDatabase.getInstance; this class never closes it.
     */
    private final AppDatabase database;

    private DatabaseRoom(Context context) {
        database = AppDatabase.getInstance(context);
    }

    /**
     * Cheap to call per use, since the database itself is cached.
     */
    public static DatabaseRoom with(Context context) {
        return new DatabaseRoom(context);
    }

    /** The connection with this uid, or the first one for -1; null when there is none. */
    public ConnectionInfoModel getConnection(long uid) {
        return database.connectionDao().getConnection(uid);
    }

    /**
     * Channels of one connection sorted by num, each with its guide entries.
     */
    public List<LiveChannelWithEpgModel> getLiveChannels(long connId) {
        return database.liveChannelDao().getLiveChannels(connId);
    }

    /** The connection's live channels in its history, the latest played first. */
    public List<LiveChannelWithEpgModel> getLiveHistory(long connId) {
        return database.liveChannelDao().getLiveHistory(connId);
    }

    /**
     * Changes only the stored flag; a LiveChannelModel already in memory keeps its old value.
     */
    public void updateFavouriteLiveChannels(long connId, String streamId, boolean favourite) {
        database.liveChannelDao().updateFavourite(connId, streamId, favourite);
    }

    public void addHistory(long connId, String streamId, String mediaType) {
        // uid is left 0 so Room generates it. Playing stream "42" of connection 1 a second time
        // replaces its old row with one of larger uid, moving it to the top of getLiveHistory.
        HistoryModel historyModel = new HistoryModel();
        historyModel.connection_id = connId;
        historyModel.stream_id = streamId;
        historyModel.media_type = mediaType;
        database.historyDao().insert(historyModel);
    }

    /**
     * Deletes the one history row for that connection, stream and type.
     */
    public void deleteSingleHistory(long connId, String streamId, String mediaType) {
        database.historyDao().delete(connId, streamId, mediaType);
    }

    /**
     * Every stored player, in no set order.
     */
    public List<ExternalPlayerModel> getAllExternalPlayer() {
        return database.externalPlayerDao().getAll();
    }

    /**
     * Removes the scheduled recording with this uid, if any.
     */
    public void deleteScheduleRecording(long uid) {
        database.scheduleRecordingDao().delete(uid);
    }
}
