package com.dorvobex.iptv.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PrefManager {

    public static final String PREF_NAME = "iptv_player_pref";
    public static final String KEY_CURRENTLY_RECORDING = "currently_recording";
    public static final String KEY_RECORDING_STORAGE_PATH = "recording_storage_path";
    public static final String KEY_EXTERNAL_STORAGE_URI = "external_storage_uri";
    public static final String KEY_PLAYER_FOR_LIVE_TV = "player_for_live_tv";

    private final Context context;
    private final SharedPreferences pref;

    public PrefManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** A modifiable copy of the names of the recordings in progress. */
    public Set<String> getCurrentlyRecordingList() {
        return new HashSet<>(pref.getStringSet(KEY_CURRENTLY_RECORDING, new HashSet<>()));
    }

    public void setCurrentlyRecordingList(Set<String> currentlyRecordingList) {
        pref.edit().putStringSet(KEY_CURRENTLY_RECORDING, currentlyRecordingList).apply();
    }

    /** By default the app's recordings folder on primary external storage. */
    public String getRecordingStoragePath() {
        return pref.getString(KEY_RECORDING_STORAGE_PATH, new File(context.getExternalFilesDir(null), "Recordings").getAbsolutePath());
    }

    /** The document tree URI that recordings outside primary storage are written to, or null. */
    public String getExternalStorageUri() {
        return pref.getString(KEY_EXTERNAL_STORAGE_URI, null);
    }

    public String getPlayerForLiveTV() {
        return pref.getString(KEY_PLAYER_FOR_LIVE_TV, Config.SETTINGS_DEFAULT_PLAYER);
    }
}
