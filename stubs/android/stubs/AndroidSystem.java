// Stand-in for the parts of the Android system that Robolectric leaves out: it delivers each
// started-service intent to one instance per service class, runs the main looper so that posted
// state changes reach their listeners, and starts the activity that a module asked for. Like a
// person at the phone, it can also grant the VPN consent and runtime permissions, and join Wi-Fi;
// and like any phone, it has an ANDROID_ID.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class AndroidSystem {

    private static final Map<String, Service> services = new HashMap<>();
    /**
     * A single counter for all services, so start ids keep rising across service classes and are
     * never reset; on Android each service counts its own start ids.
     */
    private static int startId;

    private AndroidSystem() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the services of an earlier run; Robolectric gives each test a new application. */
    public static void reset() {
        services.clear();
    }

    /** What a person grants on the phone: VPN consent, phone state and Bluetooth, and Wi-Fi. */
    public static void preparePhone() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f24f4d0a1b2c3d4");
        ShadowVpnService.setPrepareResult(null);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Delivers every started-service intent so far; returns whether there was any. */
    public static boolean deliverStartedServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            any = true;
            ComponentName component = intent.getComponent();
            if (component == null) {
                // A bind to another app's service: Robolectric connects it, nothing starts here.
                continue;
            }
            // Once made, an instance stays here and takes every later intent, even after it stops
            // itself; on Android a stopped service is destroyed, and the next start creates a new
            // one with onCreate.
            Service service = services.get(component.getClassName());
            if (service == null) {
                try {
                    Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
                    service = Robolectric.buildService(cls, intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(component.getClassName(), service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
        return any;
    }

    /** Runs the system until done answers true or the time is up; returns done's last answer. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            deliverStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the system for the given time. */
    public static void runFor(long millis) {
        runUntil(() -> false, millis);
    }

    /** Starts the activity that the app asked for last, and brings it to the front. */
    public static Activity startRequestedActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
