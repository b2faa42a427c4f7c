/*
 * Room DAO interfaces, one per table group, nested in one interface. Queries take a connection id,
 * so each connection's channels and history stay separate. DatabaseRoom is the layer that calls
 * them.
 */
package com.dorvobex.iptv.player.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.ExternalPlayerModel;
import com.dorvobex.iptv.player.models.HistoryModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.models.XstreamUserInfoModel;

import java.util.List;

/**
 * The app's data access objects.
 */
public interface Daos {

    /**
     * Implemented by the checked-in DaosXstreamUserInfoDao_Impl, so it carries no @Dao.
     */
    interface XstreamUserInfoDao {
        /**
         * Inserts every given row in one call.
         */
        void insertAll(XstreamUserInfoModel... xstreamUserInfoModels);

        void deleteAll();

        /**
         * Looks up the account row whose connection_id equals connId.
         */
        XstreamUserInfoModel getXstreamUserInfo(long connId);
    }

    @Dao
    interface ConnectionDao {
        // A uid of -1 picks the first connection.
        @Query("SELECT * FROM ConnectionInfoModel WHERE uid = :uid OR :uid = -1 ORDER BY uid LIMIT 1")
        ConnectionInfoModel getConnection(long uid);
    }

    @Dao
    interface LiveChannelDao {
        @Transaction
        @Query("SELECT * FROM LiveChannelModel WHERE connection_id = :connId ORDER BY num")
        List<LiveChannelWithEpgModel> getLiveChannels(long connId);

        /**
         * The inner join drops history entries whose channel row no longer exists. Ordering by
         * history uid puts the latest play first, because a replayed stream's row is replaced with
         * a new, higher uid.
         */
        @Transaction
        @Query("SELECT c.* FROM LiveChannelModel c JOIN HistoryModel h ON h.connection_id = c.connection_id"
                + " AND h.stream_id = c.stream_id WHERE c.connection_id = :connId AND h.media_type = 'live'"
                + " ORDER BY h.uid DESC")
        List<LiveChannelWithEpgModel> getLiveHistory(long connId);

        /**
         * Matches on connection and stream id, not uid, so every channel row with that pair
         * changes; no match changes nothing.
         */
        @Query("UPDATE LiveChannelModel SET favourite = :favourite WHERE connection_id = :connId AND stream_id = :streamId")
        void updateFavourite(long connId, String streamId, boolean favourite);
    }

    @Dao
    interface HistoryDao {
        /**
         * With the unique (connection_id, stream_id, media_type) index, REPLACE deletes an
         * existing row for the same stream and inserts a new one.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(HistoryModel historyModel);

        /**
         * Removes only the row with all three values equal; none matching is a no-op.
         */
        @Query("DELETE FROM HistoryModel WHERE connection_id = :connId AND stream_id = :streamId AND media_type = :mediaType")
        void delete(long connId, String streamId, String mediaType);
    }

    @Dao
    interface ExternalPlayerDao {
        /**
         * No ORDER BY, so rows come back in whatever order SQLite returns.
         */
        @Query("SELECT * FROM ExternalPlayerModel")
        List<ExternalPlayerModel> getAll();
    }

    @Dao
    interface ScheduleRecordingDao {
        /**
         * An unknown uid deletes nothing.
         */
        @Query("DELETE FROM ScheduleRecordingModel WHERE uid = :uid")
        void delete(long uid);
    }
}
