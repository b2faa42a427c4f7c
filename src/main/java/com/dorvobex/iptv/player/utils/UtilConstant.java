package com.dorvobex.iptv.player.utils;

import com.dorvobex.iptv.player.stubs.CastDevice;

public class UtilConstant {

    /** The cast device in use, or null when none is connected. */
    public static CastDevice connected_device;
}
