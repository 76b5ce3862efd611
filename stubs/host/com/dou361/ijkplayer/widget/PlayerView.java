// Stand-in for the dou361 ijkplayer widget library. The player is a renderer and is not rebuilt:
// this plain stand-in keeps the settings it is given, reports play start to its callback, and
// takes a snapshot by drawing the root view it was given.
package com.dou361.ijkplayer.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dou361.ijkplayer.bean.VideoijkBean;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class PlayerView {

    private final Activity mActivity;
    private final View mRootView;
    private ICallBack mCallBack;
    private String mTitle;
    private String mPlaySource;
    private int mProcessDurationOrientation;
    private int mScaleType;
    private int mBrightness;
    private boolean mShowNetDialog;

    public PlayerView(Activity activity, View rootView) {
        mActivity = activity;
        mRootView = rootView;
    }

    public PlayerView setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Returns without changing anything, unlike the library's PlayerView, whose hide and forbid
     * setters change its controls and touch handling.
     */
    public PlayerView hideMenu(boolean hide) {
        return this;
    }

    public PlayerView setProcessDurationOrientation(int orientation) {
        mProcessDurationOrientation = orientation;
        return this;
    }

    public PlayerView toggleProcessDurationOrientation() {
        return this;
    }

    public int getScreenOrientation() {
        return mActivity.getRequestedOrientation();
    }

    public PlayerView setScaleType(int scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public PlayerView forbidTouch(boolean forbid) {
        return this;
    }

    public PlayerView hideSteam(boolean hide) {
        return this;
    }

    public PlayerView hideCenterPlayer(boolean hide) {
        return this;
    }

    public PlayerView setTouchBrightness(boolean enable) {
        return this;
    }

    public PlayerView setTouchVolume(boolean enable) {
        return this;
    }

    public PlayerView setChargeTie(boolean enable, int percent) {
        return this;
    }

    public PlayerView setOnlyFullScreen(boolean only) {
        return this;
    }

    public PlayerView setNetWorkTypeTie(boolean tie) {
        return this;
    }

    public PlayerView hideBottonBar(boolean hide) {
        return this;
    }

    public PlayerView setBrightness(int brightness) {
        mBrightness = brightness;
        return this;
    }

    public PlayerView setCallBack(ICallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    public PlayerView showNetDialog(boolean show) {
        mShowNetDialog = show;
        return this;
    }

    /**
     * The list is ignored here, whereas the library keeps it as the streams to play.
     */
    public PlayerView setPlaySource(List<VideoijkBean> list) {
        return this;
    }

    public PlayerView setPlaySource(String url) {
        mPlaySource = url;
        return this;
    }

    protected boolean onPlayClick() {
        return false;
    }

    /**
     * Only reports the start to the callback, whereas the library's PlayerView also starts playing
     * its source here.
     */
    public PlayerView startPlay() {
        if (mCallBack != null) {
            mCallBack.onPlayStart();
        }
        return this;
    }

    public PlayerView onPause() {
        return this;
    }

    public PlayerView onResume() {
        return this;
    }

    public PlayerView onDestroy() {
        return this;
    }

    /**
     * Always false in this stub, whereas the library returns true when the back press takes it out
     * of full screen.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Views draw on the UI thread, so a caller on another thread waits until it has drawn there.
     */
    public Bitmap taskShotPic() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            FutureTask<Bitmap> shot = new FutureTask<>(this::taskShotPic);
            new Handler(Looper.getMainLooper()).post(shot);
            try {
                return shot.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(mRootView.getWidth(), 1), Math.max(mRootView.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        mRootView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
