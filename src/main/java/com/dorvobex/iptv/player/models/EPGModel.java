package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One programme of a channel's guide; start and end times are in milliseconds since the epoch.
 */
@Entity
public class EPGModel {

    @PrimaryKey(autoGenerate = true)
    public long uid;
    public String epg_channel_id;
    public String programme_title;
    public long start_time;
    public long end_time;

    public String getProgramme_title() {
        return programme_title;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }
}
