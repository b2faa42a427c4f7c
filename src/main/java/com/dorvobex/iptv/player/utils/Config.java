package com.dorvobex.iptv.player.utils;

public class Config {

    /** The player setting that plays with whatever app the system picks. */
    public static final String SETTINGS_DEFAULT_PLAYER = "Default Player";
}
