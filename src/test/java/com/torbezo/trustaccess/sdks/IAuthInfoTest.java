/*
 * Checks that the binder from AuthService serves IAuthInfo the same way in-process and through a
 * proxy. asInterface on the local binder returns that binder itself. The wrapper below hides its
 * local interface, so asInterface builds a proxy whose calls travel as parcels through transact.
 * Every getter must then return what AuthService's static setters and the VSGService singleton
 * hold.
 */
package com.torbezo.trustaccess.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.torbezo.trustaccess.sdks.logic.AuthService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAuthInfoTest {

    @Test
    public void authServiceAnswersAcrossABinder() throws RemoteException {
        IBinder local = Robolectric.buildService(AuthService.class).create().get().onBind(new Intent());
        assertSame(local, IAuthInfo.Stub.asInterface(local));

        // Another process sees only the binder, so asInterface gives a proxy that marshals each call.
        IBinder remote = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwards each parcel unchanged, so every call is marshalled on one side and
                // unmarshalled on the other.
                return local.transact(code, data, reply, flags);
            }
        };
        IAuthInfo peer = IAuthInfo.Stub.asInterface(remote);
        assertNotSame(local, peer);

        AuthService.setGatewayInfo("127.0.0.1", 4433);
        AuthService.setSessionIdInfo("VSGSESSION", "c0ffee");
        VSGService vsg = VSGService.getInstance();
        assertEquals(vsg.getGateway(), peer.getAppGateway());
        assertEquals(vsg.getPort(), peer.getAppPort());
        assertEquals("c0ffee", peer.getAppCookie());
        assertEquals("VSGSESSION", peer.getAppSessionIDName());
        assertEquals(vsg.getAccessMode(), peer.getAppAuthMode());
        // No login has taken place, so authentication must not be reported as succeeded.
        assertFalse(peer.isAppAuthSucceed());
    }
}
