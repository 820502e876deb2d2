/*
 * Stand-in for the vendor native libraries that the app loads with System.loadLibrary but whose
 * functions nothing calls: librdk.so (the OFD renderer of the Zaltero SDK, loaded by
 * ZalteroOFDActivity; the SDK's Java stand-in declares no native methods) and libgmp.so,
 * libcachecert.so, libTKHooklib.so, libandroidbridge.so (loaded by the VSG VPN's
 * CharonVpnService, whose native methods all live in libauth.so). build.sh builds this empty
 * file under each of those names, so that loading them succeeds.
 */
