// Stand-in for the uni-app/Weex host API, which no registry serves: the module base class with the
// members this plug-in uses. The host sets mWXSDKInstance before it calls a @JSMethod.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }
}
