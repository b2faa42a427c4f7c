package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A recently played stream of a connection; playing it again replaces the row, so the newest uid is the latest.
 */
@Entity(indices = @Index(value = {"connection_id", "stream_id", "media_type"}, unique = true))
public class HistoryModel {

    @PrimaryKey(autoGenerate = true)
    public long uid;
    public long connection_id;
    public String stream_id;
    public String media_type;
}
