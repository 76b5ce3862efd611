// Stand-in for the uni-app/Weex host API: only the module type that this plug-in extends.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

public class WXSDKEngine {

    /** A module that the host destroys with its page. */
    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
