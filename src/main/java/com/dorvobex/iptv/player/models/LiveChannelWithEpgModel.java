package com.dorvobex.iptv.player.models;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A live channel with the guide entries that share its epg_channel_id.
 */
public class LiveChannelWithEpgModel {

    @Embedded
    public LiveChannelModel liveTVModel;

    @Relation(parentColumn = "epg_channel_id", entityColumn = "epg_channel_id")
    public List<EPGModel> epg_list;

    public LiveChannelModel getLiveTVModel() {
        return liveTVModel;
    }

    public List<EPGModel> getEpg_list() {
        return epg_list;
    }
}
