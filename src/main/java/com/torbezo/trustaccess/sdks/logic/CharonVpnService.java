/*
 * Runs a VPN service whose own worker thread turns start, stop and revoke requests into native
 * tunnel calls. onStartCommand, onRevoke and onDestroy post a request through setNextProfile under
 * the object's monitor. run wakes on that monitor, then either initializes the native side with a
 * BuilderAdapter and brings all tunnels or one named tunnel up, or tears the connection or one
 * tunnel down. The tunnelUpdateStatus methods map integer status codes onto TunnelStateManager
 * states and errors under mServiceLock and refresh the notification. BuilderAdapter gathers
 * addresses, routes, DNS and MTU into a BuilderCache and turns them into a TUN file descriptor.
 */
package com.torbezo.trustaccess.sdks.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torbezo.trustaccess.sdks.VSGService;
import com.torbezo.trustaccess.sdks.data.profile.HostItem;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;
import com.torbezo.trustaccess.sdks.logic.TunnelStateManager.TunnelErrorState;
import com.torbezo.trustaccess.sdks.logic.TunnelStateManager.TunnelState;
import com.torbezo.trustaccess.sdks.tools.IPRange;
import com.torbezo.trustaccess.sdks.tools.IPRangeSet;
import com.torbezo.trustaccess.sdks.tools.LogManager;
import com.torbezo.trustaccess.sdks.tools.Utils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

/**
 * Implements Runnable so the service object is itself the body of mConnectionHandler. The worker
 * thread and the main-thread callbacks share this object's monitor.
 */
public class CharonVpnService extends VpnService implements Runnable
{
    /**
     * Extras keys written by start and stop and read back in onStartCommand.
     */
    private static final String KEY_VPN_SERVICE_TUNNEL_NAME = "key_CharonVpnService_tunnel_name";
    private static final String KEY_VPN_SERVICE_IS_CONNECT = "key_CharonVpnService_is_connect";
    private static final String TAG = CharonVpnService.class.getSimpleName();
    /**
     * Channel id registered in createNotificationChannel and used by buildNotification.
     */
    private static final String NOTIFICATION_CHANNEL = "com.torbezo.trustaccess.sdks.logic.CharonVpnService.VPN_STATE_NOTIFICATION";

    /**
     * Guards writes to TunnelStateManager. In the worker thread it is taken while already holding
     * this object's monitor, so the nesting order is the monitor first, then this lock.
     */
    private final Object mServiceLock = new Object();
    /**
     * Refreshed from VSGService on every onStartCommand, before the request is posted.
     */
    private int mNotificateID;
    private String mSessionName;
    private Class mMainActivity;
    /**
     * Set only by onDestroy; run returns after a whole-profile stop pass that leaves no next
     * profile while this is true.
     */
    private volatile boolean mTerminate;
    /**
     * Pending whole-profile request; set by setNextProfile and cleared by run before it acts on
     * it.
     */
    private volatile boolean mProfileUpdated;
    /**
     * True from stopCurrentConnection until the next native initialize. While true, CHILD_SA_DOWN
     * reports do not move the state back to CONNECTING, and setErrorDisconnect drops errors.
     */
    private volatile boolean mIsDisconnecting;
    private Thread mConnectionHandler;
    private VpnProfile mCurrentProfile;
    private VpnProfile mNextProfile;
    private TunnelStateManager mTunnelStateManager;
    /**
     * Direction of the request being posted; setNextProfile copies it into mProfileConnect or
     * mTunnelConnect.
     */
    private boolean isConnect = false;
    private boolean mProfileConnect;
    private boolean mTunnelConnect;
    VSGService mVsgService = VSGService.getInstance();
    /**
     * Read once when the instance is constructed; it gates startForeground, stopForeground and
     * notify.
     */
    private boolean mShowNotification = mVsgService.isUseNotificate();
    /**
     * Pending single-tunnel request, named by mTunnelName.
     */
    private volatile boolean mTunnelNameUpdated;
    private String mTunnelName;
    /**
     * Last name and code given to tunnelUpdateStatus(String, int); buildNotification reads them
     * because it takes no arguments.
     */
    private String mNotifyTunnelName;
    private int mNotifyTunnelStatus;

    /**
     * A null tunnel name makes setNextProfile treat this as a whole-profile connect; a non-null
     * name connects only that tunnel.
     */
    public static void start(Context context, String tunnelName)
	{
		Intent intent = new Intent(context, CharonVpnService.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_VPN_SERVICE_IS_CONNECT,true);
		bundle.putString(KEY_VPN_SERVICE_TUNNEL_NAME,tunnelName);
		intent.putExtras(bundle);
		context.startService(intent);
	}

	/**
	 * Same as start but with the connect flag false, so onStartCommand posts a disconnect for the
	 * profile or for the named tunnel.
	 */
	public static void stop(Context context, String tunnelName)
	{
		Intent intent = new Intent(context, CharonVpnService.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_VPN_SERVICE_IS_CONNECT,false);
		bundle.putString(KEY_VPN_SERVICE_TUNNEL_NAME,tunnelName);
		intent.putExtras(bundle);
		context.startService(intent);
	}

    @Override
    public void onCreate()
    {

        mTunnelStateManager = TunnelStateManager.getStateManager();

        // The worker starts before any command arrives and blocks in wait() until the first
        // request is posted.
        mConnectionHandler = new Thread(this);
        mConnectionHandler.start();
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        VpnProfile profile = null;
        String profileName = null;
        // Reset on each command, so an intent without extras becomes a whole-profile disconnect:
        // the name stays null and the flag false, giving setNextProfile(null, null).
        isConnect = false;

        String activityClassName = mVsgService.getNCActivityName();
        if (activityClassName == null) {
            mMainActivity = null;
        } else {
            // If the class cannot be loaded, mMainActivity keeps whatever value it had before.
            try {
                mMainActivity = Class.forName(activityClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        mSessionName = mVsgService.getNCSessionName();

        mNotificateID = mVsgService.getNCNotificateID();

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isConnect = bundle.getBoolean(KEY_VPN_SERVICE_IS_CONNECT);
				profileName = bundle.getString(KEY_VPN_SERVICE_TUNNEL_NAME, null);
			}
		}

        // The profile is fetched only for a connect. A disconnect posts null, which clears
        // mNextProfile when no tunnel name is given.
        if(isConnect)
            profile = VpnProfile.getVpnProfile();

        setNextProfile(profileName,profile);
        // START_NOT_STICKY means the system does not recreate the service on its own after it is
        // killed.
        return START_NOT_STICKY;
    }

    /**
     * The platform calls this when VPN permission is withdrawn; it posts a whole-profile stop.
     */
    @Override
    public void onRevoke()
    {
        isConnect = false;
        setNextProfile(null,null);
    }

    @Override
    public void onDestroy()
    {
        // mTerminate is set before the stop is posted, so the worker returns from run after that
        // stop pass. Without it, join would block forever.
        mTerminate = true;
        isConnect = false;
        setNextProfile(null,null);
        try {
            mConnectionHandler.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null tunnel name posts a whole-profile update, and any other name posts a single-tunnel
     * one, each with its own connect or disconnect; a whole-profile update replaces a pending
     * single-tunnel one. run() clears the flags, so several calls before it wakes collapse into
     * one pass per flag, using the latest name and profile; a single-tunnel stop leaves the
     * profile alone.
     */
    private void setNextProfile(String tunnelName, VpnProfile profile)
    {
        // Holds the same monitor as run. A call from the main thread therefore waits until any
        // pass in progress, including its native calls, has finished.
        synchronized(this)
        {
            if(tunnelName == null || profile != null)
                mNextProfile = profile;
            if(tunnelName == null) {
                mProfileUpdated = true;
                mProfileConnect = isConnect;
                mTunnelNameUpdated = false;
            } else {
                mTunnelNameUpdated = true;
                mTunnelConnect = isConnect;
            }
            // Overwritten for a whole-profile request too, so a pending tunnel name does not
            // survive one.
            mTunnelName = tunnelName;
            // Wakes the worker waiting in run.
            notifyAll();
        }
    }

    /**
     * Loops for the life of the service. Each pass handles one pending flag while holding the
     * monitor, and the profile flag is handled before the tunnel flag.
     */
    public void run()
    {
        while(true)
        {
            synchronized(this)
            {
                try
                {
                    // The loop re-checks the flags, so a wake-up with nothing pending goes back to
                    // waiting.
                    while(!mProfileUpdated && !mTunnelNameUpdated)
                    {
                        wait();
                    }

                    // When both flags are set, the whole-profile direction decides the branch; the
                    // tunnel request is picked up on the next pass.
                    if(mProfileUpdated ? mProfileConnect : mTunnelConnect)
                    {
                        // If the native side is already initialized, no teardown or re-initialize
                        // happens, and only the tunnel start calls below run.
                        if(!isAlreadyInitializeCharon())
                        {
                            // disconnect current profile
                            stopCurrentConnection();
                            // connect new profile
                            mCurrentProfile = mNextProfile;
                            // The next profile is consumed here, so a later disconnect pass finds
                            // mNextProfile null unless a new request supplied one.
                            mNextProfile = null;
                            // Cleared before initializing so that status reports from the new
                            // connection update state normally again.
                            mIsDisconnecting = false;

                            // Goes to the foreground before native setup begins, when
                            // notifications are enabled.
                            addNotification();

                            BuilderAdapter builderAdapter = new BuilderAdapter(mSessionName);
                            initializeCharon(mCurrentProfile,VSGService.getInstance().showDebugInfo(),VSGService.getInstance().getSdkLogPath(),builderAdapter, getPackageName(), getFilesDir().getAbsolutePath());
                        }

                        if (mProfileUpdated)
                        {
                            mProfileUpdated = false;
                            // Resets the overall state to CONNECTING with no error before
                            // upAllTunnels, so reports from the native side land on a fresh state.
                            startConnection();
                            upAllTunnels();
                        }
                        else if(mTunnelNameUpdated)
                        {
                            mTunnelNameUpdated = false;
                            // The named tunnel is marked CONNECTING before upTunnel, so its own
                            // status reports come after this state.
                            setState(mTunnelName,TunnelStateManager.TunnelState.CONNECTING);
                            upTunnel(mTunnelName);
                        }
                    }
                    else
                    {
                        if(mProfileUpdated)
                        {
                            mProfileUpdated = false;
                            // A no-op when no profile is current, so repeated stops are harmless.
                            stopCurrentConnection();
                            // A tunnel connect posted after this stop can leave mNextProfile set.
                            // Example: stop(all) then start("A") leaves both flags set; this pass
                            // stops everything and continues, and the next pass connects A without
                            // first reporting DISABLED.
                            if (mNextProfile != null) {
                                continue;
                            }

                            setState(TunnelStateManager.TunnelState.DISABLED);
                            mTunnelStateManager.setAllTunnelState(TunnelState.DISABLED);
                            // Exits only once everything is stopped and marked DISABLED, which
                            // releases the join in onDestroy.
                            if (mTerminate) {
                                return;
                            }
                        }
                        else if(mTunnelNameUpdated)
                        {
                            mTunnelNameUpdated = false;
                            // The tunnel is marked DISCONNECTING before downTunnel; the profile
                            // and native setup stay in place.
                            setState(mTunnelName,TunnelStateManager.TunnelState.DISCONNECTING);
                            downTunnel(mTunnelName);
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait tears everything down and marks it DISABLED, then the
                    // loop carries on waiting.
                    stopCurrentConnection();
                    setState(TunnelStateManager.TunnelState.DISABLED);
                    mTunnelStateManager.setAllTunnelState(TunnelState.DISABLED);
                }
            }
        }
    }

    private void startConnection()
    {
        synchronized (mServiceLock)
        {
            // Per-tunnel start states are set first; the overall state and error are reset after
            // them.
            mTunnelStateManager.setTunnelsStartState();
            // set new state
            mTunnelStateManager.setTunnelState(TunnelStateManager.TunnelState.CONNECTING);
            mTunnelStateManager.setTunnelErrorState(TunnelStateManager.TunnelErrorState.NO_ERROR);
        }
    }

    private void stopCurrentConnection()
    {
        // Re-entrant when called from run, which already holds this monitor.
        synchronized(this)
        {
            if (mCurrentProfile != null)
            {
                // State and mIsDisconnecting are set before deinitializeCharon, so reports
                // arriving during teardown neither revert to CONNECTING nor record errors.
                setState(TunnelStateManager.TunnelState.DISCONNECTING);
                mTunnelStateManager.setAllTunnelState(TunnelState.DISCONNECTING);
                mIsDisconnecting = true;

                deinitializeCharon();

                mCurrentProfile = null;
                // The foreground notification goes away only after the native side is torn down.
                removeNotification();
            }
        }
    }

    /**
     * Each state or error setter below holds mServiceLock, so writes from tunnelUpdateStatus and
     * from the worker are serialized.
     */
    private void setState(TunnelStateManager.TunnelState state)
    {
        synchronized (mServiceLock)
        {
            mTunnelStateManager.setTunnelState(state);
        }
    }

    private void setState(String tunnelName, TunnelState state)
    {
        synchronized (mServiceLock)
        {
            mTunnelStateManager.setTunnelState(tunnelName, state);
        }
    }

    private void setError(TunnelStateManager.TunnelErrorState error)
    {
        synchronized (mServiceLock)
        {
            mTunnelStateManager.setTunnelErrorState(error);
        }
    }

    private void setError(String tunnelName,TunnelStateManager.TunnelErrorState error)
    {
        synchronized (mServiceLock)
        {
            mTunnelStateManager.setTunnelErrorState(tunnelName,error);
        }
    }

    /**
     * Unlike setError, this drops the error while a disconnect is in progress, so a deliberate
     * stop is not reported as a failure.
     */
    private void setErrorDisconnect(TunnelStateManager.TunnelErrorState error)
    {
        synchronized (mServiceLock)
        {
            // The manager is assigned in onCreate, so it is null only before that.
            if (mTunnelStateManager != null && !mIsDisconnecting) {
                mTunnelStateManager.setTunnelErrorState(error);
            }
        }
    }

    /**
     * Service-wide status: the code picks a case from the constants below. Example: status 5
     * records UNREACHABLE unless a disconnect is in progress, and 7 sets DISABLED. Any other code
     * is only logged; 7 is logged as "0x7".
     */
    public void tunnelUpdateStatus(int status)
    {
        LogManager.writeDebugLog("tunnelupdatestatus:0x" + Integer.toHexString(status));
        switch (status) {
            case TUNNEL_STATE_CHILD_SA_UP:
                setState(TunnelStateManager.TunnelState.CONNECTED);
                setError(TunnelStateManager.TunnelErrorState.NO_ERROR);
                break;
            case TUNNEL_STATE_CHILD_SA_DOWN:
                if (!mIsDisconnecting) {
                    setState(TunnelStateManager.TunnelState.CONNECTING);
                }
                break;
            case TUNNEL_STATE_AUTH_ERROR:
                setErrorDisconnect(TunnelStateManager.TunnelErrorState.AUTH_FAILED);
                break;
            case TUNNEL_STATE_PEER_AUTH_ERROR:
                setErrorDisconnect(TunnelStateManager.TunnelErrorState.PEER_AUTH_FAILED);
                break;
            case TUNNEL_STATE_LOOKUP_ERROR:
                setErrorDisconnect(TunnelStateManager.TunnelErrorState.LOOKUP_FAILED);
                break;
            case TUNNEL_STATE_UNREACHABLE_ERROR:
                setErrorDisconnect(TunnelStateManager.TunnelErrorState.UNREACHABLE);
                break;
            case TUNNEL_STATE_GENERIC_ERROR:
                setErrorDisconnect(TunnelStateManager.TunnelErrorState.GENERIC_ERROR);
                break;
            case TUNNEL_STATE_DOWN_BY_REMOTE:
                setState(TunnelStateManager.TunnelState.DISABLED);
                break;
            default:
                Log.e(TAG, "Unknown status code received");
        }
    }

    /**
     * Per-tunnel status. CHILD_SA_UP also clears the service-wide error. Errors here go to the
     * named tunnel through setError whether or not a disconnect is in progress.
     */
    public void tunnelUpdateStatus(String name,int status)
    {
        LogManager.writeDebugLog("tunnelupdatestatus,tunnelname:" + name + ",status:0x" + Integer.toHexString(status));

        // Saved before showNotification so that buildNotification sees this report.
        mNotifyTunnelName = name;
        mNotifyTunnelStatus = status;
        showNotification();

        switch (status) {
            case TUNNEL_STATE_CHILD_SA_UP:
                setState(name, TunnelState.CONNECTED);
                setError(TunnelStateManager.TunnelErrorState.NO_ERROR);
                break;
            case TUNNEL_STATE_CHILD_SA_DOWN:
                if (!mIsDisconnecting) {
                    setState(name, TunnelState.CONNECTING);
                }
                break;
            case TUNNEL_STATE_AUTH_ERROR:
                setError(name,TunnelErrorState.AUTH_FAILED);
                break;
            case TUNNEL_STATE_PEER_AUTH_ERROR:
                setError(name,TunnelErrorState.PEER_AUTH_FAILED);
                break;
            case TUNNEL_STATE_LOOKUP_ERROR:
                setError(name,TunnelErrorState.LOOKUP_FAILED);
                break;
            case TUNNEL_STATE_UNREACHABLE_ERROR:
                setError(name,TunnelErrorState.UNREACHABLE);
                break;
            case TUNNEL_STATE_GENERIC_ERROR:
                setError(name,TunnelErrorState.GENERIC_ERROR);
                break;
            case TUNNEL_STATE_DOWN_BY_REMOTE:
                setState(name,TunnelState.DISABLED);
                break;
            default:
                Log.e(TAG, "Unknown status code received");
        }
    }

    private void addNotification()
    {
        // Promotes the service to the foreground under mNotificateID, using the last status saved
        // for the notification.
        if (mShowNotification) {
            startForeground(mNotificateID, buildNotification());
        }
    }

    private void removeNotification()
    {
        if (mShowNotification) {
            // Passing true also removes the notification itself.
            stopForeground(true);
        }
    }

    private void createNotificationChannel()
    {
        // Channels exist only from Android O on; earlier versions need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, "VPN connection state", NotificationManager.IMPORTANCE_LOW);
            // Hidden on the lock screen and without a badge, at low importance.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            NotificationManager service = getSystemService(NotificationManager.class);
            service.createNotificationChannel(channel);
        }
    }

    private Notification buildNotification()
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL).setSmallIcon(VSGService.getInstance().getNotificateIcon())
                                                                 .setCategory(Notification.CATEGORY_SERVICE)
                                                                 .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        // The title is the last reported tunnel name, and stays null until a report arrives.
        builder.setContentTitle(mNotifyTunnelName);
        int languageType = VSGService.getInstance().getLanguageType();
        // language type 2 selects English texts
        switch (mNotifyTunnelStatus)
        {
            // Only five codes set a text. For auth, peer-auth and lookup errors, and for
            // CHILD_SA_DOWN during a disconnect, the notification has no content text.
            case TUNNEL_STATE_CHILD_SA_UP:
                if(languageType == 2)
                {
                    builder.setContentText("connected");
                }
                else
                {
                    builder.setContentText("已连接");
                }
                break;
            case TUNNEL_STATE_CHILD_SA_DOWN:
                if (!mIsDisconnecting) {
                    if(languageType == 2)
                    {
                        builder.setContentText("connecting");
                    }
                    else
                    {
                        builder.setContentText("连接中");
                    }
                }
                break;
            case TUNNEL_STATE_UNREACHABLE_ERROR:
                if(languageType == 2)
                {
                    builder.setContentText("unreadchable");
                }
                else
                {
                    builder.setContentText("网关不可达");
                }
                break;
            case TUNNEL_STATE_GENERIC_ERROR:
                if(languageType == 2)
                {
                    builder.setContentText("generic error");
                }
                else
                {
                    builder.setContentText("内部错误");
                }

                break;
            case TUNNEL_STATE_DOWN_BY_REMOTE:
                if(languageType == 2)
                {
                    builder.setContentText("disable");
                }
                else
                {
                    builder.setContentText("未连接");
                }
                break;
        }

        return builder.build();
    }

    private void showNotification()
    {
        // Posting again under the same id replaces the current foreground notification in place.
        if (mShowNotification) {
            NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            service.notify(mNotificateID, buildNotification());
        }
    }

    /**
     * Passed to initializeCharon. Addresses, routes and MTU are cached and applied at establish
     * time, while DNS servers and search domains go straight into the live Builder. Each method is
     * synchronized on the adapter and returns false instead of throwing an
     * IllegalArgumentException.
     */
    public class BuilderAdapter
    {
        private final String mName;
        private Builder mBuilder;
        private BuilderCache mCache;
        /**
         * The cache used by the last successful establish, kept so that establishNoDns can rebuild
         * the same interface.
         */
        private BuilderCache mEstablishedCache;

        public BuilderAdapter(String name)
        {
            mName = name;
            mBuilder = createBuilder(name);
            mCache = new BuilderCache();
        }

        private Builder createBuilder(String name)
        {
            // Each builder gets the session name, plus an intent that opens mMainActivity when a
            // class was loaded.
            Builder builder = new Builder();

            builder.setSession(mName);

            if (mMainActivity != null)
            {
                Context context = getApplicationContext();

                builder.setConfigureIntent(
                        PendingIntent.getActivity(context, 0, new Intent(context, mMainActivity),
                                PendingIntent.FLAG_UPDATE_CURRENT));
            }

            return builder;
        }

        /**
         * BuilderCache handles UnknownHostException itself, so false here only reflects an
         * IllegalArgumentException.
         */
        public synchronized boolean addAddress(String address, int prefixLength)
        {
            boolean ok = true;

            try
            {
                mCache.addAddress(address, prefixLength);
            }
            catch (IllegalArgumentException ex)
            {
                ok = false;
            }

            return ok;
        }

        /**
         * Not cached, so the builder created in establishNoDns gets no DNS servers.
         */
        public synchronized boolean addDnsServer(String address)
        {
            boolean ok = true;

            try {
                mBuilder.addDnsServer(address);
            } catch (IllegalArgumentException ex)
            {
                ok = false;
            }

            return ok;
        }

        /**
         * The address family is decided inside the cache by parsing the address.
         */
        public synchronized boolean addRoute(String address, int prefixLength)
        {
            boolean ok = true;

            try
            {
                mCache.addRoute(address, prefixLength);
            } catch (IllegalArgumentException ex)
            {
                ok = false;
            }
            return ok;
        }

        /**
         * The family comes from the flag rather than from parsing, and the range is kept as its
         * two ends.
         */
        public synchronized boolean addRouteByRange(String from,String to,boolean isIpv4)
        {
        	boolean ok = true;

        	try {
				BuilderCache cache = mCache;
				if (cache != null) {
					cache.addRouteByRange(from, to,isIpv4);
				}

			} catch (IllegalArgumentException e)
			{
				ok = false;
			}

			return ok;
        }

        /**
         * Excluded ranges are subtracted from the included routes of the same family in applyData.
         */
        public synchronized boolean addExcludeRouteByRange(String from,String to,boolean isIpv4)
        {
        	boolean ok = true;

        	try {
				BuilderCache cache = mCache;
				if (cache != null) {
					cache.addExcludeRouteByRange(from, to,isIpv4);
				}

			} catch (IllegalArgumentException e)
			{
				ok = false;
			}

			return ok;
        }

        /**
         * When enabled, applyData adds the policy-derived ranges to the routes.
         */
        public synchronized boolean setUsePolicyAccessRestrict(boolean usePolicyAccessRestrict)
        {
            boolean ok = true;

            try {
                BuilderCache cache = mCache;
                if (cache != null) {
                    cache.setUsePolicyAccessRestrict(usePolicyAccessRestrict);
                }

            } catch (IllegalArgumentException e)
            {
                ok = false;
            }

            return ok;
        }

        public synchronized boolean addPolicyAccessRestrictRouteByRange(String from,String to,boolean isIpv4)
        {
            boolean ok = true;

            try {
                BuilderCache cache = mCache;
                if (cache != null) {
                    cache.addPolicyAccessRestrictRouteByRange(from, to,isIpv4);
                }

            } catch (IllegalArgumentException e)
            {
                ok = false;
            }

            return ok;
        }

        public synchronized boolean addPolicyAccessRestrictExcludeRouteByRange(String from,String to,boolean isIpv4)
        {
            boolean ok = true;

            try {
                BuilderCache cache = mCache;
                if (cache != null) {
                    cache.addPolicyAccessRestrictExcludeRouteByRange(from, to,isIpv4);
                }

            } catch (IllegalArgumentException e)
            {
                ok = false;
            }

            return ok;
        }

        /**
         * Like DNS servers, search domains go only into the current builder and are absent from
         * establishNoDns.
         */
        public synchronized boolean addSearchDomain(String domain)
        {
            boolean ok = true;

            try
            {
                mBuilder.addSearchDomain(domain);
            } catch (IllegalArgumentException ex)
            {
                ok = false;
            }

            return ok;
        }

        public synchronized boolean setMtu(int mtu)
        {
            boolean ok = true;

            try
            {
                // Set on both the builder and the cache, so the builder rebuilt in establishNoDns
                // keeps the MTU.
                mBuilder.setMtu(mtu);
                mCache.setMtu(mtu);
            } catch (IllegalArgumentException ex)
            {
                ok = false;
            }

            return ok;
        }

        public synchronized int establish()
        {
            ParcelFileDescriptor pfd;

            try
            {
                // The cached data is applied first, then one search domain for each host item of
                // the current VpnProfile.
                mCache.applyData(mBuilder);
                VpnProfile vpnProfile = VpnProfile.getVpnProfile();
                for(HostItem h : vpnProfile.getHostItemInfos())
                {
                    LogManager.writeDebugLog("add searchDomain:" + h.getHost());
                    mBuilder.addSearchDomain(h.getHost());
                }

                // Builder.establish returns null when the app is not prepared for VPN, which is
                // turned into -1 below.
                pfd = mBuilder.establish();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return -1;
            }

            if (pfd == null)
            {
                return -1;
            }

            // On success a fresh builder and cache start the next round, and the applied cache is
            // kept for establishNoDns.
            mBuilder = createBuilder(mName);
            mEstablishedCache = mCache;
            mCache = new BuilderCache();
            // detachFd gives ownership of the descriptor to the caller as a plain int.
            return pfd.detachFd();
        }

        /**
         * Returns -1 until establish has succeeded once. It builds a new interface from the kept
         * cache only, leaves mBuilder untouched, and returns the detached descriptor.
         */
        public synchronized int establishNoDns()
        {
            if (mEstablishedCache == null)
            {
                return -1;
            }

            Builder builder;
            ParcelFileDescriptor pfd;

            try
            {
                builder = createBuilder(mName);
                mEstablishedCache.applyData(builder);
                pfd = builder.establish();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return -1;
            }

            if (pfd == null) {
                return -1;
            }

            return pfd.detachFd();
        }
    }

    /**
     * Keeps the configured ranges apart by kind and address family, and turns them into Builder
     * calls in applyData.
     */
    public class BuilderCache
    {
        private final List<IPRange> mAddresses = new ArrayList<IPRange>();
        private final List<IPRange> mRoutesIPv4 = new ArrayList<IPRange>();
        private final List<IPRange> mRoutesIPv6 = new ArrayList<IPRange>();
        private final List<IPRange> mExcludeRoutesIPv4 = new ArrayList<IPRange>();
        private final List<IPRange> mExcludeRoutesIPv6 = new ArrayList<IPRange>();
        private int mMtu;
        private boolean usePolicyAccessRestrict = false;
        private final List<IPRange> policyAccessRestrictRoutesIPv4 = new ArrayList<IPRange>();
        private final List<IPRange> policyAccessRestrictRoutesIPv6 = new ArrayList<IPRange>();
        private final List<IPRange> policyAccessRestrictExcludeRoutesIPv4 = new ArrayList<IPRange>();
        private final List<IPRange> policyAccessRestrictExcludeRoutesIPv6 = new ArrayList<IPRange>();

        /**
         * Both families share one list. A parse failure is printed and the address dropped.
         */
        public void addAddress(String address, int prefixLength)
        {
            try
            {
                mAddresses.add(new IPRange(address, prefixLength));
            } catch (UnknownHostException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Family comes from parsing the address; anything that isIPv6 does not recognize as IPv6
         * goes to the IPv4 list.
         */
        public void addRoute(String address, int prefixLength)
        {
            try
            {
                if (isIPv6(address))
                {
                    mRoutesIPv6.add(new IPRange(address, prefixLength));
                }
                else
                {
                    mRoutesIPv4.add(new IPRange(address, prefixLength));
                }
            }
            catch (UnknownHostException ex)
            {
                ex.printStackTrace();
            }
        }

        public void addRouteByRange(String fromAddress,String toAddress,boolean isIPv4)
        {
        	try
            {
                if (isIPv4)
                {
                    mRoutesIPv4.add(new IPRange(fromAddress, toAddress));
                }
                else
                {
                    mRoutesIPv6.add(new IPRange(fromAddress, toAddress));
                }
            }
            catch (UnknownHostException ex)
            {
                ex.printStackTrace();
            }
        }

        public void addExcludeRouteByRange(String fromAddress,String toAddress,boolean isIPv4)
        {
        	try
            {
                if (isIPv4)
                {
                    mExcludeRoutesIPv4.add(new IPRange(fromAddress, toAddress));
                }
                else
                {
                    mExcludeRoutesIPv6.add(new IPRange(fromAddress, toAddress));
                }
            }
            catch (UnknownHostException ex)
            {
                ex.printStackTrace();
            }
        }

        public void setUsePolicyAccessRestrict(boolean usePolicyAccessRestrict)
        {
            this.usePolicyAccessRestrict = usePolicyAccessRestrict;
        }

        public void addPolicyAccessRestrictRouteByRange(String fromAddress,String toAddress,boolean isIPv4)
        {
            try
            {
                if (isIPv4)
                {
                    policyAccessRestrictRoutesIPv4.add(new IPRange(fromAddress, toAddress));
                }
                else
                {
                    policyAccessRestrictRoutesIPv6.add(new IPRange(fromAddress, toAddress));
                }
            }
            catch (UnknownHostException ex)
            {
                ex.printStackTrace();
            }
        }

        public void addPolicyAccessRestrictExcludeRouteByRange(String fromAddress,String toAddress,boolean isIPv4)
        {
            try
            {
                if (isIPv4)
                {
                    policyAccessRestrictExcludeRoutesIPv4.add(new IPRange(fromAddress, toAddress));
                }
                else
                {
                    policyAccessRestrictExcludeRoutesIPv6.add(new IPRange(fromAddress, toAddress));
                }
            }
            catch (UnknownHostException ex)
            {
                ex.printStackTrace();
            }
        }

        public void setMtu(int mtu)
        {
            mMtu = mtu;
        }

        /**
         * Order: addresses, then each family's routes minus its exclusions, then the policy set,
         * then removal of the gateway host route, then Builder routes, app filters and MTU.
         */
        public void applyData(final Builder builder)
        {
            IPRangeSet addresses = new IPRangeSet();

            addresses.addAll(mAddresses);

            // Addresses are added as the subnets of the combined set, each by its start address
            // and prefix.
            for (IPRange sub : addresses.subnets())
            {
            	builder.addAddress(sub.getFrom(), sub.getPrefix());
            }

            IPRangeSet routes = new IPRangeSet();

            IPRangeSet routesIPv4 = new IPRangeSet();
            routesIPv4.addAll(mRoutesIPv4);

            // Exclusions are removed only from the routes of their own family.
            for (IPRange r : mExcludeRoutesIPv4) {
                routesIPv4.remove(r);
            }

            IPRangeSet routesIPv6 = new IPRangeSet();
            routesIPv6.addAll(mRoutesIPv6);

            for (IPRange r : mExcludeRoutesIPv6) {
                routesIPv6.remove(r);
            }

            routes.add(routesIPv4);
            routes.add(routesIPv6);

            if (usePolicyAccessRestrict)
            {
                IPRangeSet policyAccessRestrict = new IPRangeSet();
                try {
                    policyAccessRestrict.add(new IPRange("0.0.0.0",0));
                    policyAccessRestrict.add(new IPRange("::",0));
                    for (IPRange r : policyAccessRestrictRoutesIPv4) {
                        policyAccessRestrict.remove(r);
                    }
                    for (IPRange r : policyAccessRestrictRoutesIPv6) {
                        policyAccessRestrict.remove(r);
                    }
                    for (IPRange r : policyAccessRestrictExcludeRoutesIPv4) {
                        policyAccessRestrict.add(r);
                    }
                    for (IPRange r : policyAccessRestrictExcludeRoutesIPv6) {
                        policyAccessRestrict.add(r);
                    }
                    routes.add(policyAccessRestrict);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }

            final String gateway = VSGService.getInstance().getGateway();

            // keep traffic to the gateway itself outside the tunnel
            try
            {
                // A colon marks an IPv6 gateway, which is removed as a /128 host range; otherwise
                // it is removed as a /32.
                if(gateway.contains(":"))
                    routes.remove(new IPRange(gateway,128));
                else
                    routes.remove(new IPRange(gateway,32));
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
            }

            for (IPRange route : routes.subnets())
            {
                try {

                    // A full /0 is added as two /1 halves that together cover the same space;
                    // other routes keep their own start and prefix.
                    if(route.equals(new IPRange("0.0.0.0",0)))
                    {
                        builder.addRoute("0.0.0.0",1);
                        builder.addRoute("128.0.0.0",1);
                    }
                    else if(route.equals(new IPRange("::",0)))
                    {
                        builder.addRoute("::",1);
                        builder.addRoute("8000::",1);
                    }
                    else
                        builder.addRoute(route.getFrom(), route.getPrefix());
                    LogManager.writeDebugLog(" nc route:" + route.toString());
                }
                catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }

            // addAllowedApplication and addDisallowedApplication exist from Android Lollipop on.
            // Only one of the two is used per builder, and any other type leaves apps
            // unrestricted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                SortedSet<String> limitedAppList = VSGService.getInstance().getNcTunnelLimitedAppList();
                int appType = VSGService.getInstance().getNcTunnelLimitedAppType();

                // 1: only listed apps use the tunnel, 2: listed apps bypass it
                switch (appType)
                {
                    case 1:
                        for (String packageName : limitedAppList)
                        {
                            try
                            {
                                // Packages that are not installed are skipped, and the rest of the
                                // list is still applied.
                                builder.addAllowedApplication(packageName);
                            }
                            catch (PackageManager.NameNotFoundException e)
                            {
                            }
                        }
                        break;
                    case 2:

                        for (String packageName : limitedAppList)
                        {
                            try
                            {
                                builder.addDisallowedApplication(packageName);
                            }
                            catch (PackageManager.NameNotFoundException e)
                            {
                            }
                        }
                        break;
                }
            }

            // If setMtu was never called, mMtu is 0. Builder.setMtu rejects values of 0 or less
            // with an IllegalArgumentException, which establish catches and turns into -1.
            builder.setMtu(mMtu);
        }

        private boolean isIPv6(String address) throws UnknownHostException
        {
            InetAddress find = Utils.parseInetAddress(address);

            // When the parsed address is neither type, it counts as IPv4.
            if (find instanceof Inet4Address)
            {
                return false;
            }
            else if (find instanceof Inet6Address)
            {
                return true;
            }

            return false;
        }
    }

    /**
     * Implemented natively. The worker calls the instance methods while holding this object's
     * monitor, and it receives the adapter only as an Object.
     */
    public native boolean isAlreadyInitializeCharon();
    public native void initializeCharon(Object vpnProfile, boolean enableDebug, String sdkLogPath, Object builderAdapter, String nativeLibraryDir, String internalDir);
    public native void deinitializeCharon();
    public native void upTunnel(String tunnelName);
    public native void downTunnel(String tunnelName);
    public native void upAllTunnels();

    public  static native void getVirtualFlow(int[] flowUp,int[] speedUp,int[] flowDown,int[] speedDown);

    public  static native void resetTunDevice();

    /**
     * Status codes matched by both tunnelUpdateStatus methods and by buildNotification. They are
     * final and set from constants, which makes them valid case labels.
     */
    private final int TUNNEL_STATE_CHILD_SA_UP = 0;
    private final int TUNNEL_STATE_CHILD_SA_DOWN = 1;
    private final int TUNNEL_STATE_AUTH_ERROR = 2;
    private final int TUNNEL_STATE_PEER_AUTH_ERROR = 3;
    private final int TUNNEL_STATE_LOOKUP_ERROR = 4;
    private final int TUNNEL_STATE_UNREACHABLE_ERROR = 5;
    private final int TUNNEL_STATE_GENERIC_ERROR = 6;
    private final int TUNNEL_STATE_DOWN_BY_REMOTE = 7;

}
