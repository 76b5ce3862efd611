/*
 * Immutable pair of event type and string data passed to the player's JS callback; for snaps the
 * data is the image path.
 */
package com.bratelix.uniapp.plugin.rtmp.bean;

/**
 * One player event for JS: its type (videoStart, videoEnd, order or snaps) and its data.
 */
public class Result {

    private final String type;
    private final String data;

    public Result(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
