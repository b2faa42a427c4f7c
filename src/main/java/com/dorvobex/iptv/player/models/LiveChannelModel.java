/*
 * Room table row. Screens and history find a channel by connection_id plus stream_id, not by its
 * uid.
 */
package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A live channel of one connection.
 */
@Entity
public class LiveChannelModel {

    @PrimaryKey(autoGenerate = true)
    public long uid;
    /**
     * The ConnectionInfoModel uid this channel belongs to.
     */
    public long connection_id;
    /**
     * Sort key of the channel list.
     */
    public int num;
    public String name;
    /**
     * Either a provider stream id or a full URL; LiveTVActivity plays any value containing "http"
     * as it stands.
     */
    public String stream_id;
    public String stream_icon;
    /**
     * Join key to EPGModel rows in LiveChannelWithEpgModel.
     */
    public String epg_channel_id;
    /**
     * Written by updateFavourite in the database.
     */
    public boolean favourite;
    public boolean parental_control;

    public long getConnection_id() {
        return connection_id;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isParental_control() {
        return parental_control;
    }
}
