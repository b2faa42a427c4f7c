package com.dorvobex.iptv.player.common;

import android.content.Context;
import android.text.format.DateFormat;

import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.utils.UtilConstant;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonMethods {

    /** Guide times in 24-hour or 12-hour form, as the system is set. */
    public static SimpleDateFormat getEPGTimeFormat(Context context) {
        return new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a", Locale.getDefault());
    }

    /** The provider's URL of a stream: "domain_url/type/username/password/streamId.extension". */
    public static String makeMediaUrl(Context context, ConnectionInfoModel connection, String type, String streamId, String extension) {
        return connection.getDomain_url() + "/" + type + "/" + connection.getUsername() + "/" + connection.getPassword()
                + "/" + streamId + "." + extension;
    }

    /** Plays the channel's live stream on the connected cast device. */
    public static void castMedia(Context context, ConnectionInfoModel connection, LiveChannelModel channelModel) {
        UtilConstant.connected_device.play(makeMediaUrl(context, connection, "live", channelModel.getStream_id(), "ts"),
                channelModel.getName());
    }
}
