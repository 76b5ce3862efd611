// Stand-in for the dou361 ijkplayer widget library: the player's events.
package com.dou361.ijkplayer.widget;

public interface ICallBack {
    void onPlayStart();

    void onPlayCompleted();

    void onPlayStop();

    void onPlayPause();
}
