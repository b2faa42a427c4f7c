package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A provider account: the server address and the credentials that stream URLs are built from.
 */
@Entity
public class ConnectionInfoModel {

    @PrimaryKey(autoGenerate = true)
    public long uid;
    public String domain_url;
    public String username;
    public String password;

    public long getUid() {
        return uid;
    }

    public String getDomain_url() {
        return domain_url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
