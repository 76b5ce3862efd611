/*
 * Robolectric tests that call WXRtmpModule.nativePlayRtmp as a page would, start the player
 * activity it requested, and check the Result events collected by the callback. They cover the
 * order of events and the order code for each control, where snapshots are saved, how a burst of
 * photo taps is handled, and the image list returned on back. They also check how orderView
 * selects the visible controls and panel height, and that a mobile connection keeps playback from
 * starting. JUnit creates a new instance per test, so each test starts with an empty results list.
 */
package com.bratelix.uniapp.plugin.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.bratelix.uniapp.plugin.rtmp.bean.Result;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stubs.AndroidSystem;

@RunWith(RobolectricTestRunner.class)
public class WXRtmpModuleTest {

    /**
     * The snaps helper streams this list while callbacks may still be adding to it, so it locks
     * the list for the whole read.
     */
    private final List<Result> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void grant() {
        AndroidSystem.preparePhone();
    }

    /**
     * Only orderView varies between calls, and saveAlbum is always false. Both callback methods
     * cast to Result, so the module must deliver Result objects.
     */
    private LivingPlayerActivity open(int orderView) {
        WXRtmpModule module = new WXRtmpModule();
        module.mWXSDKInstance = new WXSDKInstance(AndroidSystem.app());
        module.nativePlayRtmp("{\"videoName\":\"gate\",\"videoPath\":\"rtmp://localhost/live/gate\",\"orderView\":"
                + orderView + ",\"saveAlbum\":false}", new JSCallback() {
            @Override
            public void invoke(Object data) {
                results.add((Result) data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                results.add((Result) data);
            }
        });
        return (LivingPlayerActivity) AndroidSystem.startRequestedActivity();
    }

    private Result last() {
        // Assumes at least one event has arrived; an empty list throws.
        return results.get(results.size() - 1);
    }

    private List<String> snaps() {
        synchronized (results) {
            return results.stream().filter(r -> "snaps".equals(r.getType())).map(Result::getData).collect(Collectors.toList());
        }
    }

    /**
     * The click must produce an order event right away, and its data is the control's code as a
     * string.
     */
    private void press(LivingPlayerActivity player, int id, String expectedOrder) {
        player.findViewById(id).performClick();
        assertEquals("order", last().getType());
        assertEquals(expectedOrder, last().getData());
    }

    @Test
    public void playerSendsItsEventsOrdersAndSnapshot() {
        LivingPlayerActivity player = open(7);
        // Creating a module for another page while the player is open must not take over the open
        // player's callback; the events below still reach this one.
        new WXRtmpModule(); // another page's module, created while the player is open
        assertEquals("videoStart", results.get(0).getType());

        // Codes: up 1, down 2, left 3, right 4, sure 12, magnify 5, shrink 6.
        press(player, R.id.iv_up, "1");
        press(player, R.id.iv_down, "2");
        press(player, R.id.iv_left, "3");
        press(player, R.id.iv_right, "4");
        press(player, R.id.tv_sure, "12");
        press(player, R.id.btn_magnify, "5");
        press(player, R.id.btn_shrink, "6");

        player.findViewById(R.id.btn_take_photo).performClick();
        assertTrue(AndroidSystem.runUntil(() -> "snaps".equals(last().getType()), 5000));
        File shot = new File(last().getData());
        assertTrue(shot.length() > 0);
        // Snapshots are written to the "ess" folder in external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ess"), shot.getParentFile());

        // A burst of taps: the first shot waits for the main thread, ten more queue and the last is dropped.
        player.findViewById(R.id.btn_take_photo).performClick();
        // Spins until the main looper has pending work, meaning the first shot of the burst is in
        // progress, so the following taps arrive while it is still pending.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        for (int i = 0; i < 11; i++) {
            player.findViewById(R.id.btn_take_photo).performClick();
        }
        // 12 = the earlier snapshot plus 11 from the burst of 12 taps, since the last tap is
        // dropped.
        assertTrue(AndroidSystem.runUntil(() -> snaps().size() == 12, 5000));

        player.onBackPressed();
        assertEquals("videoEnd", last().getType());
        assertTrue(player.isFinishing());
        // The result intent's "imgs" list holds the same paths, in the same order, as the snaps
        // events.
        assertEquals(snaps(), shadowOf(player).getResultIntent().getStringArrayListExtra("imgs"));
    }

    @Test
    public void orderViewBitsPickTheControls() {
        LivingPlayerActivity all = open(7);
        assertEquals(View.VISIBLE, all.findViewById(R.id.direction_control).getVisibility());
        assertEquals(332, all.findViewById(R.id.rl_layout).getLayoutParams().height);

        LivingPlayerActivity zoom = open(2);
        assertEquals(View.GONE, zoom.findViewById(R.id.direction_control).getVisibility());
        assertEquals(View.VISIBLE, zoom.findViewById(R.id.focal_control).getVisibility());
        assertEquals(View.GONE, zoom.findViewById(R.id.btn_take_photo).getVisibility());
        assertEquals(228, zoom.findViewById(R.id.rl_layout).getLayoutParams().height);

        LivingPlayerActivity photo = open(5);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.direction_control).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.btn_magnify).getVisibility());
        assertEquals(124, photo.findViewById(R.id.rl_layout).getLayoutParams().height);

        LivingPlayerActivity none = open(0);
        assertEquals(View.GONE, none.findViewById(R.id.direction_control).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.focal_control).getVisibility());
    }

    @Test
    public void mobileNetworkHoldsOffPlay() {
        // Makes the active network a connected LTE mobile connection before opening the player.
        ConnectivityManager cm = (ConnectivityManager) AndroidSystem.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        open(1);
        // Only the absence of videoStart is checked; any other events are ignored.
        assertFalse(results.stream().anyMatch(r -> "videoStart".equals(r.getType())));
    }
}
