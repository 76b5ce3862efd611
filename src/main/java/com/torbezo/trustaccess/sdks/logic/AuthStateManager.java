/*
 * Holds the single shared authentication state and user online state, and tells registered
 * listeners when either one changes. The setters for auth state and error do not write the fields
 * at once. They post a Callable to a Handler, which applies the change on the handler's thread and
 * notifies auth listeners only when the value actually differs. As a result, a getter called right
 * after a setter can still return the old value. setUserState instead updates the user state at
 * once, posts the user-listener notification, and sends a message whose handler shows a head toast
 * for login or logout.
 */
package com.torbezo.trustaccess.sdks.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torbezo.trustaccess.sdks.VSGService;
import com.torbezo.trustaccess.sdks.tools.VsgWindowHeadToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AuthStateManager {

    private final String TAG = AuthStateManager.class.getSimpleName();

    private Context mContext;

    private static AuthStateManager mSignleInstance = null;

    private AuthStateManager() {
    }

    /**
     * Creates the instance lazily with no locking. Because the fields below build Handlers with
     * the no-argument constructor, whatever thread makes the first call here must have a Looper,
     * and the callbacks then run on that thread.
     */
    public static AuthStateManager getStateManager() {
        if (mSignleInstance == null) {
            mSignleInstance = new AuthStateManager();
        }
        return mSignleInstance;
    }

    public interface AuthStateListener {
        void authStateChanged();
    }

    private final List<AuthStateListener> mListeners = new ArrayList<AuthStateManager.AuthStateListener>();

    public void registerListener(AuthStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    private Handler mHandler = new Handler();

    /**
     * The Callable both applies the change and reports whether anything changed, so the check, the
     * write and the notification all happen together on the handler thread. Listeners are walked
     * from the end so that one which unregisters itself during its callback does not make the loop
     * skip the others. Any exception from the change or from a listener is printed and ends that
     * round of notifications.
     */
    private void notifyListeners(final Callable<Boolean> change) {
        mHandler.post(new Runnable() {

            public void run() {
                try {
                    if (change.call()) {
                        for (int i = mListeners.size() - 1; i >= 0; i--) {
                            if (VSGService.getInstance().showDebugInfo())
                                Log.i(TAG, "State:" + mAuthState + "   Now notify the listener:" + mListeners.get(i).getClass().getCanonicalName());
                            mListeners.get(i).authStateChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The stages of connecting, authenticating, keeping the session and updating that auth
     * listeners react to; setAuthState stores one of them, and clearAuthState resets it to
     * NO_START.
     */
    public enum AuthState {
        NO_START,

        NEED_SWITCH_SERVER,
        NEED_LOGIN_AGAIN,

        CONNECTING_SEVER,
        CONNECTING_SERVER_SUCCESS,

        NEED_GET_VERIFICATION_CODE_STATE,
        GET_VERIFICATION_CODE_STATE,
        NEED_VERIFICATION_CODE,
        DONT_NEED_VERIFICATION_CODE,
        BEGIN_GET_VERIFICATION_CODE_IMAGE,
        GET_VERIFICATION_CODE_IMAGE_SUCCESS,
        NEED_BASE_PASSWORD_AUTH,

        NEED_BASE_CERT_AUTH,

        NEED_PASSWORD_AUTH,
        NEED_USERNAMEPASSWORD_CHALLENGE_AUTH,
        NEED_CERT_AUTH,
        NEED_DYNAMIC_TOKEN,
        NEED_SMS_AUTH,
        NEED_TERMINAL_AUTH,
        NEED_COMMIT_TERMINAL_INFO,
        NEED_REGISTER_TERMINAL_INFO,

        NEED_MODIFY_PASSWORD,

        BEGIN_TO_AUTH,
        BEGIN_TO_VERIFICATION_CODE_AUTH,
        VERIFICATION_CODE_AUTH_SUCCESS,
        BEGIN_TO_PASSWORD_AUTH,
        BEGIN_TO_CERT_AUTH,
        BEGIN_TO_USERNAMEPASSWORD_CHALLENGE_AUTH,
        BEGIN_TO_DYNAMICTOKEN_AUTH,
        BEGIN_TO_GET_REGISTERINFO_AUTH,
        GET_REGISTERINFO_AUTH_SUCCESS,
        BEGIN_TO_SEND_SMS_REQUEST,
        BEGIN_TO_SMS_AUTH,
        BEGIN_TO_SMS_COUNT_DOWN,
        BEGIN_TO_FIRSTLOGIN_MODIFYPASSWD,

        AUTH_SUCCESS,
        GET_INTERGRATION_XML,
        GET_INTERGRATION_XML_SUCCESS,
        BEGIN_TO_LOGGINALREADY_TERMINAL_COLLECTINFO,
        LOGGINALREADY_TERMINAL_COLLECTINFO_SUCCESS,
        START_CSPROXY_SUCCESS,
        SHARED_LOGIN_FAILED,
        SHARED_LOGIN_SUCCESS,

        BEGIN_TO_LOGOUT,
        BEGIN_TO_CANCEL,
        CANCEL_SUCCESS,
        MODIFY_PASSWD,
        MODIFY_PASSWD_SUCCESS,

        GET_DATE_GMT,
        GET_DATE_GMT_SUCCESS,

        DELETE_SSO,
        DELETE_SSO_SUCCESS,

        MODIFY_SSO,
        MODIFY_SSO_SUCCESS,

        CHECK_SESSION,
        CHECK_SESSION_SUCCESS,
        USER_SESSION_NOT_FOUND,

        BEGIN_TO_UPDATE_GETVERSIONXML,

        UPDATE_GETVERSIONXML_SUCCESS,

        BEGIN_TO_UPDATE_GETAPK,

        UPDATE_GETAPK_SUCCESS

    }

    private AuthState mAuthState = AuthState.NO_START;
    private int mAuthErrorCode = 0;
    private String mAuthErrorMsg = null;
    private String mAuthMsg = null;

    public void setAuthState(final AuthState state) {
        // The message is cleared at once, even when the posted change later finds the state
        // already equal and notifies no one.
        mAuthMsg = null;
        notifyListeners(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (mAuthState != state) {
                    mAuthState = state;
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The message is stored only if the state differs; setting the same state again with a new
     * message keeps the old message and notifies no one.
     */
    public void setAuthState(final AuthState state, final String msg) {
        notifyListeners(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (mAuthState != state) {
                    mAuthMsg = msg;
                    mAuthState = state;
                    return true;
                }
                return false;
            }

        });
    }

    public void setAuthErrorCode(final int error) {
        // The error message is cleared at once, while the code itself is compared and stored later
        // on the handler thread.
        mAuthErrorMsg = null;
        notifyListeners(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (mAuthErrorCode != error) {
                    mAuthErrorCode = error;
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * As with setAuthState(state, msg), the message is stored only together with a changed code.
     */
    public void setAuthError(final int errorCode, final String errorMsg) {
        notifyListeners(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (mAuthErrorCode != errorCode) {
                    mAuthErrorMsg = errorMsg;
                    mAuthErrorCode = errorCode;
                    return true;
                }
                return false;
            }
        });
    }

    public AuthState getAuthState() {
        return mAuthState;
    }

    public int getAuthErrorCode() {
        return mAuthErrorCode;
    }

    public String getAuthErrorMsg() {
        return mAuthErrorMsg;
    }

    public String getAuthMsg() {
        return mAuthMsg;
    }

    /**
     * Writes the fields directly, with no notification and without going through the handler.
     */
    public void clearAuthState() {
        mAuthErrorCode = 0;
        mAuthState = AuthState.NO_START;
        mAuthMsg = null;
        mAuthErrorMsg = null;
    }

    /**
     * Clears the auth message as well as the error fields but leaves the auth state unchanged.
     */
    public void clearAuthError() {
        mAuthErrorCode = 0;
        mAuthErrorMsg = null;
        mAuthMsg = null;
    }

    /**
     * The positive codes are single-bit flags, so a code from the server can ask for several steps
     * at once; NEED_HARDWARE_AND_HOST_AUTH is 0x10 | 0x20 = 0x30.
     */
    public interface AuthStateCode {
        int SUCCESS = 0;
        int NEED_PASSWORD_AUTH = 0x01;
        int NEED_CERT_AUTH = 0x02;
        int NEED_DYNAMIC_TOKEN = 0x04;
        int NEED_SMS_AUTH = 0x08;
        int NEED_HARDWARE_HASH_AUTH = 0x10;
        int NEED_HOST_AUTH = 0x20;
        int NEED_HARDWARE_AND_HOST_AUTH = 0x10 | 0x20;
        int NEED_MODIFY_PASSWORD = 0x80;
        int PASSWORD_EXPRIED_MODIFY_PASSWORD = 0x100;
        int HARDWARE_AUTH_NEED_COMMIT_INFO = -2147483557;
        int HOST_AUTH_NEED_COMMIT_INFO = -2147483555;
        int CERT_AUTH_FAILED = -2147483620;
        int CERT_CHECK_ERROR = -2147483645;
        int CERT_EXPRIED_ERROR = -2147483644;
        int CERT_REVOKED_ERROR = -2147483643;
        int CERT_SIGNATURE_ERROR = -2147483642;
        int MTF_REQUEST_NOT_LEGAL = -2147483626;
        int FORCE_ATTACK_DYNAMIC_VCODE = -2147483630;
        int USER_SESSION_NOT_FOUND = -2147483628;
        int NEED_PASSWORD_CHALLENGE_AUTH = 0x10001;
        int NEED_GET_VERIFYCODE_STATUS = -2147483568;
    }

    public interface LocalStateCode {
        int CANCEL_SUCCESS = -1879048198;
        int STARTPROXY_SUCCESS = -1879048199;
        int CONNECT_SSL_ERROR = -1879048200;
        int GATEWAY_INACCESSIBLE = -1879048196;
        int UNKNOWN_RESPONSE = -1879048209;
    }

    public enum UserState {
        ON_LINE,
        OFF_LINE,
    }
    private final List<UserStateListener> mUserStateListeners = new ArrayList<UserStateListener>();
    private Handler mUserStateHandler = new Handler();
    private UserState mUserState = UserState.OFF_LINE;
    private long mUserStateOnlineTime = 0;

    public void registerUserStateListener(UserStateListener listener) {
        mUserStateListeners.add(listener);
    }

    /**
     * Decodes the flags packed by setUserState, where 1 means true and 2 means false, and shows
     * the toast using the context saved in the last call that changed state.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            VsgWindowHeadToast mVsgWindowHeadToast = new VsgWindowHeadToast(mContext);
            boolean isLogin = 1 == msg.arg1;
            boolean isSessionTimeOut = 1 == msg.arg2;
            mVsgWindowHeadToast.showCustomToast(isLogin,isSessionTimeOut);
        }
    };

    /**
     * Acts only on a real change, so repeating the current state shows no toast and notifies no
     * one. The online time is recorded only when going online, so after going offline
     * getUserLoginTime still returns the last login time.
     */
    public void setUserState(final UserState state, Context context, boolean isSessionTimeOut) {
        if (mUserState != state) {
            mUserState = state;
            if (state.equals(UserState.ON_LINE)) {
                mUserStateOnlineTime = System.currentTimeMillis();
            }

            notifyUserStateListeners();

            // The context is stored before sendMessage, because handleMessage reads it from the
            // field.
            mContext = context;
            Message message = new Message();
            message.arg1 = (state.equals(UserState.ON_LINE)) ? 1 : 2;
            message.arg2 = (isSessionTimeOut) ? 1 : 2;
            handler.sendMessage(message);
        }
    }

    public UserState getUserState() {
        return mUserState;
    }

    public long getUserLoginTime() {
        return mUserStateOnlineTime;
    }

    public void unregisterUserStateListener(UserStateListener listener) {
        mUserStateListeners.remove(listener);
    }

    private void notifyUserStateListeners() {
        mUserStateHandler.post(new Runnable() {
            public void run() {
                for (int i = mUserStateListeners.size() - 1; i >= 0; i--) {
                    mUserStateListeners.get(i).userStateChanged();
                }
            }
        });
    }

    public interface UserStateListener {
        void userStateChanged();
    }


}
