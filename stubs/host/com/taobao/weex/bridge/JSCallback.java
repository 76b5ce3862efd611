// Stand-in for the uni-app/Weex host API: a JS function handed to a @JSMethod.
package com.taobao.weex.bridge;

public interface JSCallback {

    /** Calls the JS function once; the host then drops it. */
    void invoke(Object data);

    /** Calls the JS function and keeps it for later calls. */
    void invokeAndKeepAlive(Object data);
}
