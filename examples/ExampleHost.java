// Does the uni-app host's part and no more: creates each module with a WXSDKInstance over an
// Android context (Robolectric's), calls its @JSMethod methods with the JSON a page would send,
// and prints every callback. Login JSON: -Dexample.args='{...}' (default: alice on the gateway
// stand-in, CS mode; without gateWayIp a gateway stand-in is started on a free port).
// Player JSON: -Dexample.play='{...}'.
import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bratelix.uniapp.plugin.rtmp.R;
import com.bratelix.uniapp.plugin.rtmp.WXRtmpModule;
import com.bratelix.uniapp.plugin.vsg.VSGServiceModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXJsonUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.AndroidSystem;
import stubs.GatewayStub;

public class ExampleHost {

    /**
     * Runs Page.run as a single JUnit request, so the Robolectric runner sets up the Android
     * environment before any module code runs. It prints the trace of each failure and exits with
     * 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Request.method(Page.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Page {

        /**
         * Keeps every callback line so the waits below can search it. Iterating a synchronizedList
         * is not guarded by the wrapper, which is why hasPrinted locks the list itself.
         */
        private final List<String> printed = Collections.synchronizedList(new ArrayList<>());

        /**
         * Both invoke and invokeAndKeepAlive print the same way, so one-shot and repeating
         * callbacks look alike. Each line starts with the given name, so hasPrinted("login ")
         * matches only the login callback.
         */
        private JSCallback printer(String name) {
            return new JSCallback() {
                @Override
                public void invoke(Object data) {
                    show(data);
                }

                @Override
                public void invokeAndKeepAlive(Object data) {
                    show(data);
                }

                private void show(Object data) {
                    // Strings are printed as they are and other objects are turned into JSON. A
                    // Result of type snaps therefore prints as JSON with "snaps" in quotes, which
                    // is the text the final wait looks for.
                    String text = data instanceof String ? (String) data : WXJsonUtils.fromObjectToJSONString(data);
                    printed.add(name + " " + text);
                    System.out.println("[" + name + "] " + text);
                }
            };
        }

        private boolean hasPrinted(String part) {
            synchronized (printed) {
                return printed.stream().anyMatch(line -> line.contains(part));
            }
        }

        @Test
        public void run() throws Exception {
            AndroidSystem.preparePhone();
            // example.args defaults to "{}", so every key that is missing is filled in below.
            JSONObject login = JSON.parseObject(System.getProperty("example.args", "{}"));
            GatewayStub gateway = null;
            // Only when no gateWayIp is given: a local gateway is started and its port is stored
            // as a string, which is how a page would send it.
            if (!login.containsKey("gateWayIp")) {
                gateway = GatewayStub.startDefault();
                login.put("gateWayIp", "127.0.0.1");
                login.put("gateWayPort", String.valueOf(gateway.getPort()));
                System.out.println("gateway stand-in on 127.0.0.1:" + gateway.getPort());
            }
            // putIfAbsent keeps whatever the property already supplied.
            login.putIfAbsent("username", "alice");
            login.putIfAbsent("password", "alice123");
            login.putIfAbsent("accessMode", "CS");

            VSGServiceModule vsg = new VSGServiceModule();
            vsg.mWXSDKInstance = new WXSDKInstance(AndroidSystem.app());
            vsg.print("example page", printer("print"));
            System.out.println("login(" + login.toJSONString() + ")");
            vsg.login(login.toJSONString(), printer("login"));
            // The wait ends when the login callback has printed anything or the print callback has
            // reported "已连接". It gives up after 20000 ms.
            AndroidSystem.runUntil(() -> hasPrinted("login ") || hasPrinted("print 已连接"), 20000);
            System.out.println("status() -> " + vsg.status());
            // Logout is tried only when status() returns 3. The status is then read again after
            // 300 ms.
            if (vsg.status() == 3) {
                vsg.logout(printer("logout"));
                AndroidSystem.runFor(300);
                System.out.println("status() -> " + vsg.status());
            }
            vsg.destroy();

            WXRtmpModule rtmp = new WXRtmpModule();
            rtmp.mWXSDKInstance = new WXSDKInstance(AndroidSystem.app());
            // example.play has no default, so a missing property passes null to nativePlayRtmp.
            String play = System.getProperty("example.play");
            System.out.println("nativePlayRtmp(" + play + ")");
            rtmp.nativePlayRtmp(play, printer("nativePlayRtmp"));
            Activity player = AndroidSystem.startRequestedActivity();
            // Presses up, sure, magnify and take photo in that order. Each press prints the event
            // it sends through the nativePlayRtmp callback.
            for (int id : new int[]{R.id.iv_up, R.id.tv_sure, R.id.btn_magnify, R.id.btn_take_photo}) {
                System.out.println("press " + player.getResources().getResourceEntryName(id));
                player.findViewById(id).performClick();
            }
            // Waits up to 5000 ms for the snapshot event, which arrives after its press.
            AndroidSystem.runUntil(() -> hasPrinted("\"snaps\""), 5000);
            System.out.println("press back");
            player.onBackPressed();
            // Stops the gateway only if this run started it.
            if (gateway != null) {
                gateway.stop();
            }
        }
    }
}
