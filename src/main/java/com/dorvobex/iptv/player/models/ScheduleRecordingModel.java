package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A scheduled recording; RecordingService deletes its row when the recording starts.
 */
@Entity
public class ScheduleRecordingModel {

    @PrimaryKey(autoGenerate = true)
    public long uid;
}
