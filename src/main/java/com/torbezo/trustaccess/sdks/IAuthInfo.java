/*
 * Binder interface through which one process asks another for its gateway, port, cookie, session
 * id name, auth mode and auth result. Stub is the serving side: a subclass implements the six
 * getters, and onTransact maps each transaction code to one getter and writes its value. Proxy is
 * the calling side: each getter writes the interface token, makes a blocking transact and reads
 * one value from the reply. asInterface picks between the two, so callers use IAuthInfo the same
 * way in and out of process. Both sides must agree on the code numbering and on each value's
 * parcel type.
 */
package com.torbezo.trustaccess.sdks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What an authenticated app's AuthService tells a peer app through its binder: the gateway, the
 * session cookie and the access mode. This is the Java form of the AIDL interface.
 */
public interface IAuthInfo extends IInterface {

    String getAppGateway() throws RemoteException;

    int getAppPort() throws RemoteException;

    String getAppCookie() throws RemoteException;

    String getAppSessionIDName() throws RemoteException;

    String getAppAuthMode() throws RemoteException;

    boolean isAppAuthSucceed() throws RemoteException;

    abstract class Stub extends Binder implements IAuthInfo {
        /**
         * The proxy writes this token into every call and the stub enforces it. A call carrying
         * any other token fails in enforceInterface.
         */
        private static final String DESCRIPTOR = "com.torbezo.trustaccess.sdks.IAuthInfo";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION in declaration order. The range
         * check in onTransact depends on that, and renumbering would break peers built with the
         * old numbers.
         */
        static final int TRANSACTION_getAppGateway = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getAppPort = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getAppCookie = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getAppSessionIDName = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getAppAuthMode = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isAppAuthSucceed = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface finds it in the same
            // process and asInterface skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object within this process, and a proxy to the remote one across processes.
         */
        public static IAuthInfo asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from the same process returns the Stub itself, so calls are direct method
            // calls with no parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAuthInfo) {
                return (IAuthInfo) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query is answered with the descriptor before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the six getters go to Binder's default handling.
            if (code < TRANSACTION_getAppGateway || code > TRANSACTION_isAppAuthSucceed) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // The exception header is written first because Proxy.call reads it with readException
            // before reading the value.
            reply.writeNoException();
            switch (code) {
                case TRANSACTION_getAppGateway:
                    reply.writeString(getAppGateway());
                    break;
                case TRANSACTION_getAppPort:
                    reply.writeInt(getAppPort());
                    break;
                case TRANSACTION_getAppCookie:
                    reply.writeString(getAppCookie());
                    break;
                case TRANSACTION_getAppSessionIDName:
                    reply.writeString(getAppSessionIDName());
                    break;
                case TRANSACTION_getAppAuthMode:
                    reply.writeString(getAppAuthMode());
                    break;
                default:
                    // Only isAppAuthSucceed is left here. The boolean is sent as the int 1 or 0,
                    // which callInt reads back.
                    reply.writeInt(isAppAuthSucceed() ? 1 : 0);
                    break;
            }
            return true;
        }

        private static class Proxy implements IAuthInfo {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call and returns the reply, positioned after the exception header. */
            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous, so transact blocks until the reply is
                    // filled.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private String callString(int code) throws RemoteException {
                Parcel reply = call(code);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            private int callInt(int code) throws RemoteException {
                Parcel reply = call(code);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getAppGateway() throws RemoteException {
                return callString(TRANSACTION_getAppGateway);
            }

            @Override
            public int getAppPort() throws RemoteException {
                return callInt(TRANSACTION_getAppPort);
            }

            @Override
            public String getAppCookie() throws RemoteException {
                return callString(TRANSACTION_getAppCookie);
            }

            @Override
            public String getAppSessionIDName() throws RemoteException {
                return callString(TRANSACTION_getAppSessionIDName);
            }

            @Override
            public String getAppAuthMode() throws RemoteException {
                return callString(TRANSACTION_getAppAuthMode);
            }

            @Override
            public boolean isAppAuthSucceed() throws RemoteException {
                // Any nonzero int counts as true.
                return callInt(TRANSACTION_isAppAuthSucceed) != 0;
            }
        }
    }
}
