/*
 * Room database over the seven model tables, stored in iptv_player.db. getInstance hands out one
 * shared instance keyed by the application context. Room supplies the abstract DAO getters;
 * xstreamUserInfoDao instead constructs its implementation directly.
 */
package com.dorvobex.iptv.player.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.ExternalPlayerModel;
import com.dorvobex.iptv.player.models.HistoryModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.ScheduleRecordingModel;
import com.dorvobex.iptv.player.models.XstreamUserInfoModel;

/**
 * The app's Room database, one per application.
 */
@Database(entities = {XstreamUserInfoModel.class, ConnectionInfoModel.class, LiveChannelModel.class, EPGModel.class,
        ExternalPlayerModel.class, HistoryModel.class, ScheduleRecordingModel.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Shared database, built lazily on the first getInstance call.
    private static AppDatabase instance;
    // The application context the cached instance was built with.
    private static Context instanceContext;

    public static synchronized AppDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A call with a different application context builds a new database and replaces the
        // cached one; synchronized keeps two threads from building two instances at once.
        if (instance == null || instanceContext != appContext) {
            instance = Room.databaseBuilder(appContext, AppDatabase.class, "iptv_player.db").build();
            instanceContext = appContext;
        }
        return instance;
    }

    // Returns a new implementation object on every call, unlike the other getters.
    public Daos.XstreamUserInfoDao xstreamUserInfoDao() {
        return new DaosXstreamUserInfoDao_Impl(this);
    }

    public abstract Daos.ConnectionDao connectionDao();

    public abstract Daos.LiveChannelDao liveChannelDao();

    public abstract Daos.HistoryDao historyDao();

    public abstract Daos.ExternalPlayerDao externalPlayerDao();

    public abstract Daos.ScheduleRecordingDao scheduleRecordingDao();
}
