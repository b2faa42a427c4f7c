package com.dorvobex.iptv.player.models;

/**
 * One catch-up programme: its title and its start and stop times as strings of seconds since the epoch.
 */
public class CatchupShowModel {

    private String programTitle;
    private String start_timestamp;
    private String stop_timestamp;

    public CatchupShowModel(String programTitle, String start_timestamp, String stop_timestamp) {
        this.programTitle = programTitle;
        this.start_timestamp = start_timestamp;
        this.stop_timestamp = stop_timestamp;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public String getStart_timestamp() {
        return start_timestamp;
    }

    public String getStop_timestamp() {
        return stop_timestamp;
    }
}
