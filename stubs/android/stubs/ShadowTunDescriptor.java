// Part of the OS tun device stand-in: lets the tun device's ParcelFileDescriptor be detached, which
// Robolectric's own shadow cannot do on a desktop JVM. The caller then owns the descriptor.
package stubs;

import android.os.ParcelFileDescriptor;
import android.util.CloseGuard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

@Implements(ParcelFileDescriptor.class)
public class ShadowTunDescriptor extends ShadowParcelFileDescriptor {

    @RealObject
    private ParcelFileDescriptor descriptor;

    /**
     * Unlike the platform, this neither rejects an already closed descriptor nor marks it closed.
     */
    @Implementation
    protected int detachFd() {
        // Detached, the descriptor is no longer this object's to close.
        ((CloseGuard) ReflectionHelpers.getField(descriptor, "mGuard")).close();
        return getFd();
    }
}
