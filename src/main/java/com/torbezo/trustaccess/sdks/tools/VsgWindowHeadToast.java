/*
 * Picks one of three messages (logged in, session timed out, logged out) in English or Chinese
 * from the shared VSGService settings. It shows the message as a short Toast, using a custom view
 * inflated from the service's layout when floating window mode is on.
 */
package com.torbezo.trustaccess.sdks.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torbezo.trustaccess.sdks.VSGService;

/**
 * Tells the user that they went on or off line: in the app's floating window layout when
 * VSGService uses one, otherwise in a plain Toast. The text follows the SDK's language setting.
 */
public class VsgWindowHeadToast {

    private final Context mContext;

    public VsgWindowHeadToast(Context context) {
        mContext = context;
    }

    public void showCustomToast(boolean isLogin, boolean isSessionTimeOut) {
        VSGService service = VSGService.getInstance();
        // A language type of 2 selects the English texts; every other value gives the Chinese
        // ones.
        boolean english = service.getLanguageType() == 2;
        String text;
        // isLogin wins when both flags are true.
        if (isLogin) {
            text = english ? "login" : "已登录";
        } else if (isSessionTimeOut) {
            text = english ? "User session timed out, please log in again" : "用户会话超时，请重新登录";
        } else {
            text = english ? "logout" : "未登录";
        }

        if (service.isUseWindowsFloat()) {
            // The layout is inflated with no parent. The id from getWindowsFloatLayoutShowToastId
            // must name a TextView in that layout, or the cast or the findViewById result fails.
            View view = LayoutInflater.from(mContext).inflate(service.getWindowsFloatLayout(), null);
            ((TextView) view.findViewById(service.getWindowsFloatLayoutShowToastId())).setText(text);
            Toast toast = new Toast(mContext);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }
    }
}
