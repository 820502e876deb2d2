/*
 * Stand-in for libauth.so of the VSG VPN SDK: the native side of com.torbezo.vpn.logic.CharonVpnService
 * (its 14 native methods). No gateway is contacted and no tunnel device is made. The sign-in is answered
 * from what the service passes, through the Java callbacks that the service offers for it:
 * - commonAuth: with no gateway or port the gateway is unreachable (0xf0000003); a user/password sign-in
 *   with no user fails (0x80000002); otherwise the sign-in succeeds (authUpdateStatus(0, 0)), a session
 *   cookie is issued and the tunnel comes up (tunnelUpdateStatus(0)).
 * - start: a sign-in shared from another app with its cookie, answered through sharedLoginUpdateStatus.
 * - userLogOut ends the session; getCookie, getGateway, getPort, getSessionIdName, isAuthSucceed and
 *   getIntergation tell about it; setSSOInfo, getSSOPassword and delSSOInfoByMapid keep the single
 *   sign-on accounts of the session.
 * A real sign-in takes a network round trip, so the app has handled the state before the answer.
 * Before each answer this waits, a second at most, until the main thread has handled that state.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

/* VSGService.AuthState */
#define AUTH_SUCCESS 0
#define AUTH_USER_PASSWORD_ERROR ((jint) 0x80000002)
#define AUTH_GATEWAY_UNREACHABLE_ERROR ((jint) 0xf0000003)
#define SSO_USERNOTLOGIN_OR_MAPIDNOTEXIST ((jint) 0xf0000005)
/* CharonVpnService: AuthType.USERNAMEPASSWORD.ordinal(), TUNNEL_STATE_CHILD_SA_UP */
#define AUTH_TYPE_USERNAMEPASSWORD "0"
#define TUNNEL_STATE_CHILD_SA_UP 0
#define SSO_MAX 16

static char gateway[256], port[16], user[128], cookie[64], session_id_name[64];
static int authed;
static unsigned long sessions;
static struct { char mapid[64], user[128], password[128]; } sso[SSO_MAX];

static void text(JNIEnv *env, jobject s, char *buf, size_t n)
{
    const char *c = s == NULL ? NULL : (*env)->GetStringUTFChars(env, (jstring) s, NULL);
    snprintf(buf, n, "%s", c == NULL ? "" : c);
    if (c != NULL)
        (*env)->ReleaseStringUTFChars(env, (jstring) s, c);
}

static jstring jtext(JNIEnv *env, int known, const char *s)
{
    return known && s[0] != '\0' ? (*env)->NewStringUTF(env, s) : NULL;
}

static void callback(JNIEnv *env, jobject self, const char *name, const char *sig, jint a, jint b)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, sig);
    if (sig[2] == 'I')
        (*env)->CallVoidMethod(env, self, m, a, b);
    else
        (*env)->CallVoidMethod(env, self, m, a);
}

/* waits, a second at most, until the main looper has handled what was posted to it before: a message
 * sent after it to a handler of our own leaves the queue only when those are done */
static void wait_main_handled(JNIEnv *env)
{
    jclass looper = (*env)->FindClass(env, "android/os/Looper");
    jclass handler_class = (*env)->FindClass(env, "android/os/Handler");
    jobject main, handler = NULL;
    jmethodID has_messages;

    if (looper != NULL && handler_class != NULL) {
        main = (*env)->CallStaticObjectMethod(env, looper,
                (*env)->GetStaticMethodID(env, looper, "getMainLooper", "()Landroid/os/Looper;"));
        handler = (*env)->NewObject(env, handler_class,
                (*env)->GetMethodID(env, handler_class, "<init>", "(Landroid/os/Looper;)V"), main);
    }
    if (handler == NULL || (*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallBooleanMethod(env, handler, (*env)->GetMethodID(env, handler_class, "sendEmptyMessage", "(I)Z"), 1);
    has_messages = (*env)->GetMethodID(env, handler_class, "hasMessages", "(I)Z");
    for (int i = 0; i < 100 && (*env)->CallBooleanMethod(env, handler, has_messages, 1); i++)
        usleep(10000);
    (*env)->ExceptionClear(env);
}

JNIEXPORT void JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_setBasicInfo(JNIEnv *env, jobject self,
        jint access_mode, jint enable_dpd, jstring gw, jstring gw_port, jstring log_file, jobject builder)
{
    text(env, gw, gateway, sizeof gateway);
    text(env, gw_port, port, sizeof port);
}

JNIEXPORT jint JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_commonAuth(JNIEnv *env, jobject self,
        jobjectArray objects)
{
    jsize n = objects == NULL ? 0 : (*env)->GetArrayLength(env, objects);
    char type[8];
    jint status;
    unsigned long h = 5381;

    text(env, n > 0 ? (*env)->GetObjectArrayElement(env, objects, 0) : NULL, type, sizeof type);
    text(env, n > 1 && strcmp(type, AUTH_TYPE_USERNAMEPASSWORD) == 0
            ? (*env)->GetObjectArrayElement(env, objects, 1) : NULL, user, sizeof user);
    authed = 0;
    if (gateway[0] == '\0' || port[0] == '\0') {
        status = AUTH_GATEWAY_UNREACHABLE_ERROR;
    } else if (strcmp(type, AUTH_TYPE_USERNAMEPASSWORD) == 0 && user[0] == '\0') {
        status = AUTH_USER_PASSWORD_ERROR;
    } else {
        status = AUTH_SUCCESS;
        authed = 1;
        for (const char *c = user; *c; c++)
            h = h * 33 + (unsigned char) *c;
        snprintf(cookie, sizeof cookie, "%08lx%04lx%08lx", (unsigned long) time(NULL), ++sessions & 0xffff,
                h & 0xffffffffUL);
        snprintf(session_id_name, sizeof session_id_name, "VSGSESSIONID");
    }
    wait_main_handled(env);
    callback(env, self, "authUpdateStatus", "(II)V", status, 0);
    if (authed) {
        wait_main_handled(env);
        callback(env, self, "tunnelUpdateStatus", "(I)V", TUNNEL_STATE_CHILD_SA_UP, 0);
    }
    return status;
}

JNIEXPORT void JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_start(JNIEnv *env, jobject self,
        jstring gw, jstring gw_port, jstring shared_cookie, jstring sid_name, jstring log_file)
{
    text(env, gw, gateway, sizeof gateway);
    text(env, gw_port, port, sizeof port);
    text(env, shared_cookie, cookie, sizeof cookie);
    text(env, sid_name, session_id_name, sizeof session_id_name);
    authed = gateway[0] != '\0' && port[0] != '\0';
    callback(env, self, "sharedLoginUpdateStatus", "(I)V", authed ? AUTH_SUCCESS : AUTH_GATEWAY_UNREACHABLE_ERROR, 0);
}

JNIEXPORT void JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_userLogOut(JNIEnv *env, jobject self,
        jint logout_flag)
{
    authed = 0;
    cookie[0] = '\0';
    memset(sso, 0, sizeof sso);
}

JNIEXPORT jstring JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_getCookie(JNIEnv *env, jobject self)
{
    return jtext(env, authed, cookie);
}

JNIEXPORT jstring JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_getGateway(JNIEnv *env, jobject self)
{
    return jtext(env, 1, gateway);
}

JNIEXPORT jstring JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_getPort(JNIEnv *env, jobject self)
{
    return jtext(env, 1, port);
}

JNIEXPORT jstring JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_getSessionIdName(JNIEnv *env, jobject self)
{
    return jtext(env, authed, session_id_name);
}

JNIEXPORT jint JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_isAuthSucceed(JNIEnv *env, jobject self)
{
    return authed;
}

/* the session as "<session id name>=<cookie>", for the app's own requests through the gateway */
JNIEXPORT jstring JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_getIntergation(JNIEnv *env, jclass cls)
{
    char s[sizeof session_id_name + sizeof cookie + 1];
    snprintf(s, sizeof s, "%s=%s", session_id_name, cookie);
    return jtext(env, authed, s);
}

/* the Sansec soft key is bound to the package name; there is no key here */
JNIEXPORT void JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_setPkgNameForSansecKey(JNIEnv *env,
        jobject self, jstring pkg_name)
{
}

static int sso_find(JNIEnv *env, jstring mapid)
{
    char id[64];
    text(env, mapid, id, sizeof id);
    for (int i = 0; id[0] != '\0' && i < SSO_MAX; i++)
        if (strcmp(sso[i].mapid, id) == 0)
            return i;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_setSSOInfo(JNIEnv *env, jclass cls,
        jstring mapid, jstring username, jstring password)
{
    char id[64];
    int i = sso_find(env, mapid);

    text(env, mapid, id, sizeof id);
    for (int j = 0; i < 0 && j < SSO_MAX; j++)
        if (sso[j].mapid[0] == '\0')
            i = j;
    if (!authed || i < 0 || id[0] == '\0')
        return SSO_USERNOTLOGIN_OR_MAPIDNOTEXIST;
    snprintf(sso[i].mapid, sizeof sso[i].mapid, "%s", id);
    text(env, username, sso[i].user, sizeof sso[i].user);
    text(env, password, sso[i].password, sizeof sso[i].password);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_delSSOInfoByMapid(JNIEnv *env, jclass cls,
        jstring mapid)
{
    int i = sso_find(env, mapid);
    if (i < 0)
        return SSO_USERNOTLOGIN_OR_MAPIDNOTEXIST;
    memset(&sso[i], 0, sizeof sso[i]);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_torbezo_vpn_logic_CharonVpnService_getSSOPassword(JNIEnv *env, jclass cls,
        jstring mapid)
{
    int i = sso_find(env, mapid);
    return i < 0 ? NULL : jtext(env, authed, sso[i].password);
}
