/*
 * Runs a full-screen landscape player for one video and reports what happens to the caller through
 * WXRtmpModule.callBack as Result objects. The JSON "data" extra sets the title, path, album flag
 * and a bitmask of control overlays. onCreate runs initUI and then initData, so the Binding views
 * and the PlayerView exist before playback starts and before the controls are wired to this
 * activity. Direction and zoom presses are forwarded as "order" results. Photo taps are saved as
 * JPEG files on the single shot thread. On back, the collected file paths are returned as the
 * "imgs" extra with RESULT_OK.
 */
package com.bratelix.uniapp.plugin.rtmp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bratelix.uniapp.plugin.rtmp.bean.Result;
import com.bratelix.uniapp.plugin.rtmp.view.DirectionControlView;
import com.bratelix.uniapp.plugin.rtmp.view.FocalDistanceControlView;
import com.dou361.ijkplayer.bean.VideoijkBean;
import com.dou361.ijkplayer.utils.NetworkUtils;
import com.dou361.ijkplayer.widget.ICallBack;
import com.dou361.ijkplayer.widget.PlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LivingPlayerActivity extends Activity implements DirectionControlView.ControlListener, ICallBack {
    private PlayerView player;
    private Binding binding;
    /**
     * Absolute paths of saved screenshots. The list is created in initData, appended on the shot
     * thread after each successful save, and handed back in onBackPressed.
     */
    private ArrayList<String> imgs;

    private String videoName;
    private String videoPath;
    /**
     * Bitmask of overlays: 1 shows the direction pad, 2 the zoom buttons and 4 the photo button.
     * For example, 6 shows the focal control with all its buttons.
     */
    private int orderView;
    /**
     * When true, each saved screenshot is also passed to the media scanner so it shows up in the
     * gallery.
     */
    private boolean saveAlbum;

    /**
     * One worker runs shots in order and up to 10 more wait in the queue; a tap while 11 are
     * pending, or after destroy, is dropped.
     */
    private ExecutorService executors = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>(10), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "shot-thread");
        }
    }, new ThreadPoolExecutor.DiscardPolicy());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why these calls
        // come ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_living_player_layout);
        initUI();
        initData();
    }

    private void initUI() {
        Intent data = this.getIntent();

        // The extra is read as a JSON object. fastjson's getIntValue and getBooleanValue give 0
        // and false for missing keys, so by default no overlay is shown and nothing is scanned.
        JSONObject object = JSONObject.parseObject(data.getStringExtra("data"));

        videoName = object.getString("videoName");
        videoPath = object.getString("videoPath");
        orderView = object.getIntValue("orderView");
        saveAlbum = object.getBooleanValue("saveAlbum");

        // Binding looks views up by id, so it only works after setContentView has inflated the
        // layout.
        binding = new Binding(this);
        // The subclass hides the stream selector in portrait and picks progress orientation 1 for
        // any non-portrait orientation and 0 for portrait. onPlayClick reports true only when
        // videoPath is empty.
        player = new PlayerView(this, binding.root) {
            @Override
            public PlayerView toggleProcessDurationOrientation() {
                hideSteam(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return setProcessDurationOrientation(getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 1 : 0);
            }

            @Override
            public PlayerView setPlaySource(List<VideoijkBean> list) {
                return super.setPlaySource(list);
            }

            @Override
            protected boolean onPlayClick() {
                return TextUtils.isEmpty(LivingPlayerActivity.this.videoPath);
            }
        }.setTitle(videoName)
                .hideMenu(true)
                .setProcessDurationOrientation(0)
                .setScaleType(1)
                .forbidTouch(false)
                .hideSteam(true)
                .hideCenterPlayer(true)
                .setTouchBrightness(false)
                .setTouchVolume(false)
                .setChargeTie(true, 60)
                .setOnlyFullScreen(true)
                .setNetWorkTypeTie(false)
                .hideBottonBar(true);

        player.setBrightness(80);
        player.setCallBack(this);


        // Only sets the dialog's visibility here; onVideoPath calls this again and uses the result
        // to decide whether to start playback.
        showNetDialog();

    }

    public void initData() {
        imgs = new ArrayList<>();
        onVideoPath();
    }

    /**
     * 显示网络提示框，返回是否显示
     */
    private boolean showNetDialog() {
        // For NetworkUtils type codes 4, 5 or 6 the dialog is shown and true is returned. Any
        // other code hides it and returns false.
        int networkType = NetworkUtils.getNetworkType(this);
        if (networkType == 4 || networkType == 5 || networkType == 6) {
            player.showNetDialog(true);
            return true;
        }
        player.showNetDialog(false);
        return false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without a video path, pause and resume are not forwarded to the player. onResume follows
        // the same rule.
        if (!TextUtils.isEmpty(videoPath)) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(videoPath)) {
            player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.onDestroy();
        try {
            // shutdownNow interrupts a running shot and drops the queued ones; exceptions from it
            // are ignored.
            executors.shutdownNow();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Portrait is requested before asking the player, so it applies even when the player
        // consumes the press and the activity stays open.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (player != null && player.onBackPressed()) {
            return;
        }
        // Reports "videoEnd" and then returns every screenshot path taken in this session.
        onPlayStop();
        Intent intent = new Intent();
        intent.putStringArrayListExtra("imgs", imgs);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void controlEvent(int direction) {
        // The Chinese label only filters out unknown codes. The callback sends the numeric code as
        // a string, so an unrecognised code sends nothing.
        String key = "";
        switch (direction) {
            case DirectionControlView.DIRECTION_UP: //向上
                key = "向上";
                break;
            case DirectionControlView.DIRECTION_DOWN: //向下
                key = "向下";
                break;
            case DirectionControlView.DIRECTION_LEFT: //向左
                key = "向左";
                break;
            case DirectionControlView.DIRECTION_RIGHT: //向右
                key = "向右";
                break;
            case DirectionControlView.BTN_SURE: //OK
                key = "OK";
                break;
            case FocalDistanceControlView.ACTION_MAGNIFY: //放大
                key = "放大";
                break;
            case FocalDistanceControlView.ACTION_SHRINK: //缩小
                key = "缩小";
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(key))
            WXRtmpModule.callBack(new Result("order", String.valueOf(direction)));
    }

    @Override
    public void controlClick(int order) {
        // Only the photo action is handled; every other click code is ignored.
        if (order == FocalDistanceControlView.ACTION_TAKE_PHOTO) {
            executors.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = player.taskShotPic();
                    // Each file is named by the current millisecond, for example
                    // 1700000000000.jpg, inside the "ess" folder under external storage. The
                    // mkdirs result is not checked.
                    String fileName = System.currentTimeMillis() + ".jpg";
                    String shotDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ess/";


                    File file = new File(shotDir + fileName);
                    file.getParentFile().mkdirs();

                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        // The JPEG is written at quality 100. The path is recorded and "snaps" is
                        // sent only after the stream closes without an IOException. On failure the
                        // error is only printed and the caller hears nothing.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        bitmap.recycle();
                        imgs.add(file.getAbsolutePath());
                        WXRtmpModule.callBack(new Result("snaps", file.getAbsolutePath()));
                        if (saveAlbum) {
                            // The media scan is started from the UI thread rather than from the
                            // shot thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshAlbumByMediaScannerConnection(LivingPlayerActivity.this, file.getPath());

                                }
                            });
                        }


                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even after an IOException, so the bitmap is released on both paths.
                        bitmap.recycle();
                    }
                }
            });


        }
    }

    private void refreshAlbumByMediaScannerConnection(Context ctx, String filePath) {
        // One path is passed with two candidate MIME types. The completion callback only logs the
        // scanned path.
        String[] filePaths = new String[]{filePath};
        String[] mimeTypes = new String[]{"image/jpeg", "image/png"};
        MediaScannerConnection.scanFile(ctx, filePaths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.d("LivingPlayerActivity", "onScanCompleted: " + path);
            }
        });
    }


    private void refreshDCIM(Activity ctx, String filePath) {
        Uri bookUri = MediaStore.Files.getContentUri("external");
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DATA, filePath);
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.android");
        ctx.getContentResolver().insert(bookUri, cv);
        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    public void onVideoPath() {
        // Playback starts at once unless the network dialog is shown; the overlays are set up
        // either way.
        player.setPlaySource(videoPath);
        if (!showNetDialog()) {
            player.startPlay();
        }
        initLiving();

    }

    private void initLiving() {
        // Example: with orderView 5, bit 1 shows the direction pad, bit 2 is clear and bit 4 is
        // set, so the focal control shows only the photo button.
        if ((orderView & 1) > 0) {
            binding.directionControl.setVisibility(View.VISIBLE);
        }

        if ((orderView & 2) > 0 && (orderView & 4) > 0) {
            binding.focalControl.setVisibility(View.VISIBLE);
            binding.focalControl.showAllButton();
        } else if ((orderView & 2) > 0) {
            binding.focalControl.setVisibility(View.VISIBLE);
            binding.focalControl.showScale();
        } else if ((orderView & 4) > 0) {
            binding.focalControl.setVisibility(View.VISIBLE);
            binding.focalControl.showTakePhoto();
        }

        // Listeners are attached even to hidden controls; no presses can come from views that are
        // not visible.
        binding.directionControl.setControlListener(this);
        binding.focalControl.setControlListener(this);
    }

    @Override
    public void onPlayStart() {
        // onPlayCompleted and onPlayStop both send "videoEnd", so the caller cannot tell a natural
        // end from a stop on back.
        WXRtmpModule.callBack(new Result("videoStart", ""));
    }

    @Override
    public void onPlayCompleted() {
        WXRtmpModule.callBack(new Result("videoEnd", ""));
    }

    @Override
    public void onPlayStop() {
        WXRtmpModule.callBack(new Result("videoEnd", ""));
    }

    @Override
    public void onPlayPause() {

    }

    /**
     * Holds the three views this activity uses: the player's root container, the direction pad and
     * the focal control.
     */
    private static class Binding {
        ViewGroup root;
        DirectionControlView directionControl;
        FocalDistanceControlView focalControl;

        public Binding(Activity activity) {
            root = activity.findViewById(R.id.cl_root);
            directionControl = activity.findViewById(R.id.direction_control);
            focalControl = activity.findViewById(R.id.focal_control);
        }
    }
}
