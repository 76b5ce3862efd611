package com.bratelix.uniapp.plugin.rtmp;

import android.content.Context;
import android.content.Intent;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

/**
 * 播放视频
 */
public class WXRtmpModule extends WXSDKEngine.DestroyableModule {

    private static WXRtmpModule instance;
    JSCallback callback;

    /**
     * The module that opens the player becomes the static instance, so callBack reaches the page
     * that opened it, whatever modules other pages create later.
     */
    @JSMethod(uiThread = true)
    public void nativePlayRtmp(String data, JSCallback callback) {
        instance = this;
        this.callback = callback;
        Context context = mWXSDKInstance.getContext();
        Intent intent = new Intent(context, LivingPlayerActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    public static void callBack(Object message) {
        if (instance != null && instance.callback != null) {
            // invokeAndKeepAlive lets one JS callback receive several messages.
            instance.callback.invokeAndKeepAlive(message);
        }
    }

    @Override
    public void destroy() {
        callback = null;
    }
}
