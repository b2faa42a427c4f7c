package com.dorvobex.iptv.player.stubs;

/**
 * Stand-in for a cast receiver device (not part of the app): it keeps what it was last asked to play.
 */
public class CastDevice {

    private String playingUrl;
    private String playingTitle;

    public void play(String url, String title) {
        playingUrl = url;
        playingTitle = title;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    public String getPlayingTitle() {
        return playingTitle;
    }
}
