package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An installed video player that channels can be played with, by its package name.
 */
@Entity
public class ExternalPlayerModel {

    @PrimaryKey(autoGenerate = true)
    public long uid;
    public String player_package_name;

    public String getPlayer_package_name() {
        return player_package_name;
    }
}
