/*
 * Runs a VPN client service: each start intent's extras become a VpnProfile, or a null disconnect
 * request, and go to a single worker thread. That thread drives native code to authenticate,
 * resume a session by cookie, or log out. onStartCommand, onRevoke and onDestroy publish requests
 * through setNextProfile under this object's monitor, and run() waits on that monitor and consumes
 * them one at a time. Native code gets a BuilderAdapter to configure and establish the tunnel, and
 * reports progress through authUpdateStatus, tunnelUpdateStatus and sharedLoginUpdateStatus. All
 * of these end in setState, which forwards to VSGService.stateNotify.
 */
package com.torbezo.vpn.logic;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.torbezo.vpn.data.VpnProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CharonVpnService extends VpnService implements Runnable {

    private static final String TAG = "VSG";

    /**
     * Extra key whose presence turns a start request into a disconnect. A value of exactly "true"
     * selects userLogOut(1); any other value selects userLogOut(0).
     */
    public static final String KEY_USERLOG_FLAG = "vsg_user_logout_flag";

    /**
     * Extra keys for cookie-based resume: when KEY_COOKIE is present, the cookie, gateway, port
     * and session id name are handed to native start instead of a fresh authentication.
     */
    public static final String KEY_SESSION_ID_NAME = "vsg_session_id_name";

    public static final String KEY_COOKIE = "vsg_cookie";

    public static final String LOG_FILE = "charon.log";

    public static final String DEBUG_FILE = "debug.txt";

    /**
     * Evaluated once at class initialisation. onStartCommand creates this directory for the
     * default debug file when no "keysdklogpath" extra is given.
     */
    public static final String DEBUG_FILE_PATH = Environment.getExternalStorageDirectory() + "/vsgsdklog";

    /**
     * Activity launched by the tunnel's configure intent, loaded from the "vsg_activity" extra.
     * When null, createBuilder sets no configure intent.
     */
    private Class mMainActivity;

    private int notification_icon;

    /**
     * Worker thread running run(). It is started in onCreate and joined in onDestroy.
     */
    private Thread mConnectionHandler;

    /**
     * Access-mode codes stored in mAccessmode and passed to setBasicInfo.
     * convertAccessModeToString maps them back to the "vsg_mode_*" extra strings.
     */
    static final int MODENC = 1;
    static final int MODECS = 2;
    static final int MODEREMOTEAPP = 4;

    /**
     * mNextProfile and mProfileUpdated form a one-slot mailbox guarded by this object's monitor. A
     * request that arrives before the worker wakes replaces the earlier one, and a null profile
     * means stop.
     */
    private VpnProfile mCurrentProfile;
    private VpnProfile mNextProfile;
    private volatile boolean mProfileUpdated;
    /**
     * Set only by onDestroy. It lets the worker leave its loop after handling a null profile.
     */
    private volatile boolean mTerminate;

    private String mLogFile;
    private String mDebugFile;

    /**
     * Stays 0 until a mode extra is seen. onBind treats 0 as non-NC, and convertAccessModeToString
     * returns null for it.
     */
    private int mAccessmode;

    /**
     * Created on the first terminal-type authentication and reused for every later one.
     */
    private HardwareInfoCollector mHardwareInfoCollector;

    // service lock
    private final Object mServiceLock = new Object();
    private AuthInfoBinder mAuthInfoBinder;
    /**
     * Read from "vsg_reauth" (default true). When true, the worker stops the current connection
     * before authenticating again and passes 1 as enableDpd.
     */
    private boolean mReAuthFlag = true;

    /**
     * True after a deliberate stop and reset when a new authentication begins. It keeps
     * tunnelUpdateStatus from reporting CONNECTING while the tunnel goes down on purpose.
     */
    private volatile boolean mIsDisconnecting;
    /**
     * Credentials for these auth types live in fields, not the profile, so a value stays from an
     * earlier request until an extra of the same type overwrites it.
     */
    private String mAuthType;
    private String mDynamicToken;
    private String mSms;
    /**
     * Chooses the argument of userLogOut in stopCurrentConnection: true gives 1, false gives 0.
     */
    private boolean mLogoutFlag = true;
    private String mOldPwd;
    private String mNewPwd;
    
    static{
        // All native libraries load when the class is initialised, before any native method can be
        // called. A failed load throws UnsatisfiedLinkError.
        System.loadLibrary("gmp");
        System.loadLibrary("cachecert");
        System.loadLibrary("TKHooklib");
        System.loadLibrary("androidbridge");
        System.loadLibrary("auth");
    }

    /**
     * Records addresses, routes and the MTU so they can be replayed onto a new builder. This is
     * needed because establish swaps in a fresh builder and establishNoDns rebuilds from the last
     * established set.
     */
    public class BuilderCache {

        private class PrefixedAddress {
            public String mAddress;
            public int mPrefix;

            public PrefixedAddress(String address, int prefix) {
                mAddress = address;
                mPrefix = prefix;
            }
        }

        /**
         * Entries keep their insertion order and are not deduplicated.
         */
        private final List<PrefixedAddress> mAddresses;
        private final List<PrefixedAddress> mRoutes;

        private int mMtu;

        public BuilderCache() {
            mAddresses = new ArrayList<PrefixedAddress>();
            mRoutes = new ArrayList<PrefixedAddress>();
        }

        /**
         * Only records the values. VpnService.Builder checks them later, when applyData runs
         * inside establish.
         */
        public void addAddress(String address, int prefix) {
            mAddresses.add(new PrefixedAddress(address, prefix));
        }

        public void addRoute(String address, int prefix) {
            mRoutes.add(new PrefixedAddress(address, prefix));
        }

        public void setMtu(int mtu) {
            mMtu = mtu;
        }

        /**
         * Replays all addresses, then all routes, then the MTU onto the given builder. Exceptions
         * from the builder propagate to establish or establishNoDns, which catch them and return
         * -1.
         */
        public void applyData(VpnService.Builder builder) {
            for (PrefixedAddress address : mAddresses) {
                builder.addAddress(address.mAddress, address.mPrefix);
            }
            for (PrefixedAddress address : mRoutes) {
                builder.addRoute(address.mAddress, address.mPrefix);
            }
            builder.setMtu(mMtu);
        }
    }

    /**
     * Passed to setBasicInfo for each authentication. Its synchronized methods serialize
     * concurrent callers on one adapter.
     */
    public class BuilderAdapter {
        /**
         * DNS servers and search domains go straight into mBuilder and are not cached. Addresses,
         * routes and the MTU go into mCache.
         */
        private VpnService.Builder mBuilder;
        private final String mName;
        private BuilderCache mCache;
        /**
         * The cache applied by the last successful establish, or null before the first one.
         */
        private BuilderCache mEstablishedCache;

        /**
         * Create a new vpn builder adapter
         */
        public BuilderAdapter(String name) {
            mName = name;
            // The builder is created eagerly so addDnsServer and addSearchDomain have a target
            // before establish.
            mBuilder = createBuilder(mName);
            mCache = new BuilderCache();
        }

        private VpnService.Builder createBuilder(String name) {
            // VpnService.Builder is an inner class of VpnService, so this constructs it against
            // the enclosing service instance.
            VpnService.Builder builder = new VpnService.Builder();
            // Uses the mName field rather than the parameter. Both hold the same value, because
            // the constructor assigns mName before calling here.
            builder.setSession(mName);
            // configure the pending intent
            Context context = getApplicationContext();
            if (mMainActivity != null) {
                Intent intent = new Intent(context, mMainActivity);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot for this
                // activity and refreshes it on each builder.
                builder.setConfigureIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            return builder;
        }

        /**
         * Add a new IP address with network prefix to the tunnel.
         *
         * @param address IPv4/IPv6 address
         * @param prefixLength length of the network prefix
         */
        public synchronized boolean addAddress(String address, int prefixLength) {
            try {
                // Returns true once recorded, because invalid addresses are only detected by the
                // builder in establish.
                mCache.addAddress(address, prefixLength);
            } catch (IllegalArgumentException ex) {
                return false;
            }
            return true;
        }

        /**
         * Add a new DNS server to be used by the tunnel.
         *
         * @param address IPv4/IPv6 address
         */
        public synchronized boolean addDnsServer(String address) {
            try {
                // Goes onto the current builder only. After a successful establish the builder is
                // replaced, so these settings do not carry into the next round or into
                // establishNoDns.
                mBuilder.addDnsServer(address);
            } catch (IllegalArgumentException ex) {
                return false;
            }
            return true;
        }

        /**
         * Add a new route to this tunnel.
         *
         * @param address IPv4/IPv6 address
         * @param prefixLength length of the network prefix
         */
        public synchronized boolean addRoute(String address, int prefixLength) {
            try {
                mCache.addRoute(address, prefixLength);
            } catch (IllegalArgumentException ex) {
                return false;
            }
            return true;
        }

        /**
         * Add a new DNS search domain to this tunnel.
         *
         * @param domain domain
         */
        public synchronized boolean addSearchDomain(String domain) {
            try {
                mBuilder.addSearchDomain(domain);
            } catch (IllegalArgumentException ex) {
                return false;
            }
            return true;
        }

        /**
         * Set the maximum transmission unit.
         *
         * @param mtu maximum transmission unit
         */
        public synchronized boolean setMtu(int mtu) {
            try {
                // Set on both the builder and the cache so that establishNoDns reapplies the same
                // MTU.
                mBuilder.setMtu(mtu);
                mCache.setMtu(mtu);
            } catch (IllegalArgumentException ex) {
                return false;
            }
            return true;
        }

        /**
         * Establish a new VPN tunnel.
         *
         * @return file descriptor integer or -1 on error
         */
        public synchronized int establish() {
            ParcelFileDescriptor fd;
            try {
                // Replay the cached addresses, routes and MTU right before establishing, so the
                // builder sees them in one pass.
                if (mCache != null) {
                    mCache.applyData(mBuilder);
                }
                // VpnService.Builder.establish returns null when the app is not prepared for VPN,
                // and that case also yields -1 below.
                fd = mBuilder.establish();
            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
            if (fd == null) {
                return -1;
            }
            // After success, the next establish starts from an empty builder and cache. The
            // applied cache is kept for establishNoDns.
            mBuilder = createBuilder(mName);
            mEstablishedCache = mCache;
            mCache = new BuilderCache();
            // detachFd hands the raw descriptor to the caller, so the ParcelFileDescriptor no
            // longer closes it.
            return fd.detachFd();
        }

        /**
         * Rebuilds the tunnel on a new builder from the last established addresses, routes and
         * MTU, without DNS servers or search domains. Returns -1 when nothing was established yet
         * or the builder fails. Leaves mBuilder and both caches unchanged.
         */
        public synchronized int establishNoDns() {
            if (mEstablishedCache == null) {
                return -1;
            }
            ParcelFileDescriptor fd;
            try {
                VpnService.Builder builder = createBuilder(mName);
                mEstablishedCache.applyData(builder);
                fd = builder.establish();
            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
            if (fd == null) {
                return -1;
            }
            return fd.detachFd();
        }
    }

    /**
     * Binder returned by onBind for every mode except NC. Each call reads live state from native
     * getters or from VSGService.
     */
    public class AuthInfoBinder extends IAuthInfo.Stub {

        @Override
        public boolean isAppAuthSucceed() throws RemoteException {
            // The native int maps to false for 0 and to true for any other value.
            return isAuthSucceed() == 0 ? false : true;
        }

        @Override
        public String getAppCookie() throws RemoteException {
            return getCookie();
        }

        @Override
        public String getAppGateway() throws RemoteException {
            return getGateway();
        }

        @Override
        public String getAppPort() throws RemoteException {
            return getPort();
        }

        @Override
        public String getAppSessionIDName() throws RemoteException {
            return getSessionIdName();
        }

        @Override
        public boolean isNcConncted() throws RemoteException {
            return VSGService.getState() == VSGService.AuthState.STATE_CONNECTED ? true : false;
        }

        @Override
        public String getAcccessMode() throws RemoteException {
            // Yields null while mAccessmode is still 0 or holds an unknown code.
            return convertAccessModeToString(mAccessmode);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // In NC mode, binding goes to VpnService's own onBind. Otherwise clients get the auth info
        // binder.
        if (mAccessmode == MODENC) {
            return super.onBind(intent);
        } else {
            return mAuthInfoBinder;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent queues nothing, so the worker keeps its current state.
        if (intent == null) {
            // return an integer constant that indicates how the system should continue
            // the service in the event that the system kills it.
            return START_NOT_STICKY;
        }

        Bundle bundle = intent.getExtras();
        // A start without extras is a disconnect: the logout flag is forced to 1 and a null
        // profile stops the worker's connection.
        if (bundle == null) {
            mLogoutFlag = true;
            setNextProfile(null);
            // return an integer constant that indicates how the system should continue
            // the service in the event that the system kills it.
            return START_NOT_STICKY;
        }

        // Resolved before the early returns below, so even shared-login and logout requests update
        // the debug path. mkdir's result is not checked.
        mDebugFile = bundle.getString("keysdklogpath");
        if (mDebugFile == null) {
            File tempdflog = new File(DEBUG_FILE_PATH);
            if (tempdflog.exists() == false) {
                tempdflog.mkdir();
            }
            mDebugFile = tempdflog + File.separator + DEBUG_FILE;
        }

        // A shared login marks the state CONNECTED and the mode NC, then returns without queuing
        // anything, so the worker does no native work.
        String needLoginFlag = bundle.getString("nc_shared_login_tag", "no");
        if ("yes".equals(needLoginFlag)) {
            setState(VSGService.AuthState.STATE_CONNECTED, 0);
            mAccessmode = MODENC;
            // return an integer constant that indicates how the system should continue
            // the service in the event that the system kills it.
            return START_NOT_STICKY;
        }

        VpnProfile profile = null;
        // Any value of this extra makes the request a disconnect, whatever else the bundle holds.
        // profile is still null here.
        String userlogoutflag = bundle.getString(KEY_USERLOG_FLAG);
        if (userlogoutflag != null) {
            if (userlogoutflag.compareTo("true") == 0) {
                mLogoutFlag = true;
            } else {
                mLogoutFlag = false;
            }
            setNextProfile(profile);
            // return an integer constant that indicates how the system should continue
            // the service in the event that the system kills it.
            return START_NOT_STICKY;
        }
        // Read for every remaining request, both cookie and credential ones.
        mReAuthFlag = bundle.getBoolean("vsg_reauth", true);
        String cookie = bundle.getString(KEY_COOKIE);
        // Cookie path: the profile has no name, credentials or activity. An unknown or absent mode
        // string leaves the previous mAccessmode.
        if (cookie != null) {
            profile = new VpnProfile();
            profile.setCookie(cookie);
            profile.setGateway(bundle.getString("vsg_gateway"));
            profile.setPort(bundle.getString("vsg_port"));
            profile.setSessionIDName(bundle.getString(KEY_SESSION_ID_NAME));
            String mode = bundle.getString("vsg_mode");
            if (mode != null) {
                if (mode.equals("vsg_mode_cs")) {
                    mAccessmode = MODECS;
                } else if (mode.equals("vsg_mode_nc")) {
                    mAccessmode = MODENC;
                } else if (mode.equals("vsg_mode_remoteapp")) {
                    mAccessmode = MODEREMOTEAPP;
                }
            }

        } else {
            profile = new VpnProfile();
            profile.setGateway(bundle.getString("vsg_gateway"));
            profile.setPort(bundle.getString("vsg_port"));

            // An unrecognised auth type stores no credentials but is still queued. Types not
            // handled here, such as anonymity or terminal, need nothing beyond the type itself.
            mAuthType = bundle.getString("vsg_authtype");
            if (mAuthType != null) {
                if (mAuthType.equals("vsg_auth_password")) {
                    profile.setUsername(bundle.getString("vsg_username"));
                    profile.setPassword(bundle.getString("vsg_password"));
                } else if (mAuthType.equals("vsg_auth_certificate")) {
                    String certfile = bundle.getString("keycert");
                    profile.setCertificate(certfile);
                    String priavtefile = bundle.getString("keyprivatefile");
                    profile.setPrivateKey(priavtefile);
                    Log.v(TAG, "charonvpnservice ,certfile:" + certfile + ",private:" + priavtefile);
                } else if (mAuthType.equals("vsg_auth_dynamictoken")) {
                    mDynamicToken = bundle.getString("keydynamictoken");
                } else if (mAuthType.equals("vsg_auth_sms")) {
                    mSms = bundle.getString("keysms");
                } else if (mAuthType.equals("vsg_auth_firstloginpwdchange")) {
                    mOldPwd = bundle.getString("keyoldpassword");
                    mNewPwd = bundle.getString("keynewpassword");
                }
            }

            // The session name labels the VPN builder session, and "vpn" is used when the extra is
            // absent.
            String session = bundle.getString("vsg_session");
            if (session == null) {
                session = "vpn";
            }
            profile.setName(session);

            String mode = bundle.getString("vsg_mode");
            if (mode != null) {
                if (mode.equals("vsg_mode_cs")) {
                    mAccessmode = MODECS;
                } else if (mode.equals("vsg_mode_nc")) {
                    mAccessmode = MODENC;
                } else if (mode.equals("vsg_mode_remoteapp")) {
                    mAccessmode = MODEREMOTEAPP;
                }
            }

            // An absent extra clears the configure activity. A failed class lookup keeps the
            // previous one.
            String activity = bundle.getString("vsg_activity");
            if (activity == null) {
                mMainActivity = null;
            } else {
                try {
                    mMainActivity = Class.forName(activity);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Hands the profile to the worker. Every path returns START_NOT_STICKY, so the system will
        // not recreate the service after it is killed.
        setNextProfile(profile);
        // return an integer constant that indicates how the system should continue
        // the service in the event that the system kills it.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        // The charon log lives in the app's internal files directory.
        mLogFile = (new StringBuilder()).append(getFilesDir().getAbsolutePath()).append(File.separator).append(LOG_FILE)
                .toString();
        mAuthInfoBinder = new AuthInfoBinder();

        // One worker thread per service instance. It idles in wait() until the first request.
        mConnectionHandler = new Thread(this);
        mConnectionHandler.start();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRevoke() {
        // A revoke is handled like a disconnect, using whatever logout flag is current.
        setNextProfile(null);
    }

    @Override
    public void onDestroy() {
        // mTerminate is set before the null profile is published, so the worker breaks out right
        // after stopping. join blocks the calling thread until the worker exits.
        mTerminate = true;
        setNextProfile(null);
        try {
            mConnectionHandler.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronizes on the same monitor run() waits on. notifyAll wakes the worker even when the
     * new profile equals the old one.
     */
    private void setNextProfile(VpnProfile profile) {
        synchronized (this) {
            mNextProfile = profile;
            mProfileUpdated = true;
            notifyAll();
        }
    }

    /**
     * Holds the monitor for a whole iteration, including native calls. setNextProfile, and so
     * onStartCommand, onRevoke and onDestroy, block until the worker is back in wait().
     */
    public void run() {
        while (true) {
            synchronized (this) {
                try {
                    // The loop guards against spurious wakeups. Clearing the flag means each
                    // published request is handled once.
                    while (!mProfileUpdated) {
                        this.wait();
                    }
                    mProfileUpdated = false;
                    // A null profile stops the connection. The worker exits only if mTerminate is
                    // set; otherwise it waits again.
                    if (mNextProfile == null) {
                        stopCurrentConnection();
                        setState(VSGService.AuthState.STATE_DISABLED, 0);
                        if (mTerminate)
                            break;
                    } else {
                        // Cookie resume skips stopping the old connection, the CONNECTING state,
                        // setBasicInfo and commonAuth. continue returns to waiting.
                        if (mNextProfile.getCookie() != null) { // use cookie
                            mCurrentProfile = mNextProfile;
                            mNextProfile = null;

                            start(mCurrentProfile.getGateway(), mCurrentProfile.getPort(), mCurrentProfile.getCookie(),
                                    mCurrentProfile.getSessionIDName(), mDebugFile);
                            continue;
                        }

                        // With re-authentication off, the existing connection is kept while a new
                        // authentication runs.
                        if (mReAuthFlag) {
                            stopCurrentConnection();
                        }
                        mCurrentProfile = mNextProfile;
                        mNextProfile = null;

                        setState(VSGService.AuthState.STATE_CONNECTING, 0);
                        mIsDisconnecting = false;
                        setPkgNameForSansecKey(getPackageName());
                        // Each authentication gets a fresh adapter named after the profile's
                        // session name. setBasicInfo receives it together with the mode and
                        // enableDpd, which is 1 when mReAuthFlag is true.
                        BuilderAdapter builderAdapter = new BuilderAdapter(mCurrentProfile.getName());
                        setBasicInfo(mAccessmode, (mReAuthFlag == true ? 1 : 0), mCurrentProfile.getGateway(), mCurrentProfile.getPort(),
                                mDebugFile, builderAdapter);

                        // The first element is the AuthType ordinal as a decimal string. For
                        // example, "vsg_auth_dynamictoken" gives DYNAMICTOKEN, ordinal 3, so the
                        // array is {"3", token}. An unmatched type sends an empty array.
                        Object[] objects = new Object[] {};
                        if (mAuthType.equals("vsg_auth_password")) {
                            objects = new Object[] { "" + AuthType.USERNAMEPASSWORD.ordinal(), mCurrentProfile.getUsername(),
                                    mCurrentProfile.getPassword() };
                        } else if (mAuthType.equals("vsg_auth_certificate")) {
                            // Certificate and private key paths are each followed by the "DER"
                            // format label, and then the debug file path.
                            objects = new Object[] { "" + AuthType.CERTIFICATE.ordinal(), mCurrentProfile.getCertificate(), "DER",
                                    mCurrentProfile.getPrivateKey(), "DER", mDebugFile };
                        } else if (mAuthType.equals("vsg_auth_anonymity")) {
                            objects = new Object[] { "" + AuthType.ANONYMITY.ordinal() };
                        } else if (mAuthType.equals("vsg_auth_dynamictoken")) {
                            objects = new Object[] { "" + AuthType.DYNAMICTOKEN.ordinal(), mDynamicToken };
                        } else if (mAuthType.equals("vsg_auth_sendsms")) {
                            objects = new Object[] { "" + AuthType.SENDSMS.ordinal() };
                        } else if (mAuthType.equals("vsg_auth_sms")) {
                            objects = new Object[] { "" + AuthType.SMS.ordinal(), mSms };
                        } else if (mAuthType.equals("vsg_auth_terminal")) {
                            // Hardware info is collected once and cached for every later terminal
                            // request.
                            if (mHardwareInfoCollector == null) {
                                mHardwareInfoCollector = new HardwareInfoCollector(this);
                                mHardwareInfoCollector.collectHardwarInfo();
                            }
                            // A null device name is sent as "unknown". Hardware mark, manufacturer
                            // and IMEI are passed as returned.
                            objects = new Object[] { "" + AuthType.TERMINAL.ordinal(), mHardwareInfoCollector.getHardwareMark(),
                                    mHardwareInfoCollector.getDeviceName() == null ? "unknown" : mHardwareInfoCollector.getDeviceName(),
                                    mHardwareInfoCollector.getManufacturer(), mHardwareInfoCollector.getIMEI() };
                        } else if (mAuthType.equals("vsg_auth_terminalcollectinfo")) {
                            if (mHardwareInfoCollector == null) {
                                mHardwareInfoCollector = new HardwareInfoCollector(this);
                                mHardwareInfoCollector.collectHardwarInfo();
                            }
                            objects = new Object[] { "" + AuthType.TERMINALCOLLECTINFO.ordinal(), mHardwareInfoCollector.getHardwareMark(),
                                    mHardwareInfoCollector.getDeviceName() == null ? "unknown" : mHardwareInfoCollector.getDeviceName(),
                                    mHardwareInfoCollector.getManufacturer(), mHardwareInfoCollector.getIMEI() };
                        } else if (mAuthType.equals("vsg_auth_firstloginpwdchange")) {
                            objects = new Object[] { "" + AuthType.FIRSTLOGINPWDCHANGE.ordinal(), mOldPwd, mNewPwd };
                        }

                        // The return value is ignored. Results arrive through authUpdateStatus and
                        // tunnelUpdateStatus.
                        commonAuth(objects);
                    }
                } catch (InterruptedException ex) {
                    // An interrupt during wait() is handled like a stop, and the loop then keeps
                    // running.
                    stopCurrentConnection();
                    setState(VSGService.AuthState.STATE_DISABLED, 0);
                }
            }
        }
    }

    /**
     * Re-entrant on this object's monitor. It acts only when a profile is current, so repeated
     * stops do nothing. The state becomes DISCONNECTING before the native logout.
     */
    private void stopCurrentConnection() {
        synchronized (this) {
            if (mCurrentProfile != null) {
                setState(VSGService.AuthState.STATE_DISCONNECTING, 0);
                if (mLogoutFlag) {
                    userLogOut(1);
                } else {
                    userLogOut(0);
                }
                mIsDisconnecting = true;
                mCurrentProfile = null;
            }
        }
    }

    /**
     * Forwards the native status and subcode unchanged.
     */
    public void authUpdateStatus(int status, int subcode) {
        Log.e(TAG, "authupdatestatus:" + Integer.toHexString(status));
        setState(status, subcode);
    }

    /**
     * Tunnel status codes from native code. 16 to 19 have no case of their own and go to the
     * default branch, which forwards the raw value.
     */
    private final int TUNNEL_STATE_CHILD_SA_UP = 0;
    private final int TUNNEL_STATE_CHILD_SA_DOWN = 1;
    private final int TUNNEL_STATE_AUTH_ERROR = 16;
    private final int TUNNEL_STATE_PEER_AUTH_ERROR = 17;
    private final int TUNNEL_STATE_LOOKUP_ERROR = 18;
    private final int TUNNEL_STATE_UNREACHABLE_ERROR = 19;
    private final int TUNNEL_STATE_GENERIC_ERROR = 20;
    private final int TUNNEL_STATE_DOWN_BY_REMOTE = 21;

    public void tunnelUpdateStatus(int status) {
        Log.e(TAG, "tunnelupdatestatus:" + status);

        switch (status) {
        case TUNNEL_STATE_CHILD_SA_UP:
            setState(VSGService.AuthState.STATE_CONNECTED, 0);
            break;
        case TUNNEL_STATE_CHILD_SA_DOWN:
            // A child SA going down is reported as CONNECTING only when no deliberate stop is in
            // progress.
            if (!mIsDisconnecting) {
                setState(VSGService.AuthState.STATE_CONNECTING, 0);
            }
            break;
        case TUNNEL_STATE_GENERIC_ERROR:
            setState(VSGService.AuthState.STATE_GENERIC_ERROR, 0);
            break;
        case TUNNEL_STATE_DOWN_BY_REMOTE:
            // A remote teardown first calls the disconnect hook, then reports DISABLED.
            disConnectNotification();
            setState(VSGService.AuthState.STATE_DISABLED, 0);
            break;
        default:
            setState(status, 0);
            Log.e(TAG, "Unknown status code received");
            break;
        }
    }

    public void disConnectNotification() {
    }
    
    /**
     * A shared-login status is sent to both stateNotify and
     * VSGService.backgroundUpdatesharedState.
     */
    public void sharedLoginUpdateStatus(int status) {
        Log.e(TAG, "sharedLoginStatus:" + Integer.toHexString(status));
        setState(status, 0);
        VSGService.backgroundUpdatesharedState(status);
    }

    private void setState(int status, int subcode) {
        synchronized (mServiceLock) {
            // Every state change passes through here under mServiceLock.
            VSGService.stateNotify(status, subcode);
        }
    }
    
    /**
     * Static pass-through to the native getIntergation.
     */
    public static String  getResource(){    	
    	return getIntergation();    	
    }
    
    /**
     * Native getters read by AuthInfoBinder for bound clients.
     */
    private native String getCookie();

    private native String getGateway();
    
    private native String getPort();
    
    private native String getSessionIdName();

    private native int isAuthSucceed();

    /**
     * Resumes a session from a cookie. It is called only from run's cookie branch.
     */
    private native void start(String gateway, String port, String cookie, String sessionIDName, String logFile);

    /**
     * Must run before commonAuth. run calls it right after setPkgNameForSansecKey.
     */
    private native void setBasicInfo(int accessMode, int enableDpd, String gateway,String port, String logFile,
            BuilderAdapter builderAdapter);

    public native int commonAuth(Object[] objects);

    public static native int setSSOInfo(String mapId,String username,String password);
    
    public static native int delSSOInfoByMapid(String mapId);
    
    public static native String  getSSOPassword(String mapId);
    
    public static native String  getIntergation();
    
    private native void userLogOut(int logoutFlag);
    
    public native void setPkgNameForSansecKey(String pkName);
    
    /**
     * Inverse of onStartCommand's mode parsing. Any other value, including 0, returns null.
     */
    private static String convertAccessModeToString(int mode) {
        switch (mode) {
        case CharonVpnService.MODENC:
            return "vsg_mode_nc";
        case CharonVpnService.MODECS:
            return "vsg_mode_cs";
        case CharonVpnService.MODEREMOTEAPP:
            return "vsg_mode_remoteapp";
        }
        return null;
    }
    
    /**
     * Ordinals are sent as auth codes, from USERNAMEPASSWORD = 0 to FIRSTLOGINPWDCHANGE = 8, so
     * reordering or inserting constants changes what commonAuth receives.
     */
    private enum AuthType {
        USERNAMEPASSWORD, 
        CERTIFICATE, 
        ANONYMITY, 
        DYNAMICTOKEN, 
        SENDSMS,
        SMS, 
        TERMINAL,
        TERMINALCOLLECTINFO, 
        FIRSTLOGINPWDCHANGE
    }
}
