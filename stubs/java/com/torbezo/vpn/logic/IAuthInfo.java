// Stand-in for the VSG VPN SDK's IAuthInfo (an AIDL interface): what another app's
// CharonVpnService tells about its VPN sign-in (auth state, cookie, gateway, port, session id
// name, tunnel state, access mode), with the Stub that CharonVpnService serves it through and a
// Proxy for a bound service in another process.
package com.torbezo.vpn.logic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthInfo extends IInterface {

    boolean isAppAuthSucceed() throws RemoteException;

    String getAppCookie() throws RemoteException;

    String getAppGateway() throws RemoteException;

    String getAppPort() throws RemoteException;

    String getAppSessionIDName() throws RemoteException;

    boolean isNcConncted() throws RemoteException;

    String getAcccessMode() throws RemoteException;

    abstract class Stub extends Binder implements IAuthInfo {
        private static final String DESCRIPTOR = "com.torbezo.vpn.logic.IAuthInfo";
        // 方法序号, 与上面声明的顺序一致
        private static final int CALL_AUTH_SUCCEED = 0;
        private static final int CALL_COOKIE = 1;
        private static final int CALL_GATEWAY = 2;
        private static final int CALL_PORT = 3;
        private static final int CALL_SESSION_ID_NAME = 4;
        private static final int CALL_NC_CONNECTED = 5;
        private static final int CALL_ACCESS_MODE = 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAuthInfo asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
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
            int call = code - FIRST_CALL_TRANSACTION;
            if (call < CALL_AUTH_SUCCEED || call > CALL_ACCESS_MODE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            switch (call) {
                case CALL_AUTH_SUCCEED:
                    reply.writeInt(isAppAuthSucceed() ? 1 : 0);
                    break;
                case CALL_COOKIE:
                    reply.writeString(getAppCookie());
                    break;
                case CALL_GATEWAY:
                    reply.writeString(getAppGateway());
                    break;
                case CALL_PORT:
                    reply.writeString(getAppPort());
                    break;
                case CALL_SESSION_ID_NAME:
                    reply.writeString(getAppSessionIDName());
                    break;
                case CALL_NC_CONNECTED:
                    reply.writeInt(isNcConncted() ? 1 : 0);
                    break;
                default:
                    reply.writeString(getAcccessMode());
                    break;
            }
            return true;
        }

        private static class Proxy implements IAuthInfo {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** 调用远程方法, 返回的 reply 由调用者回收 */
            private Parcel call(int call) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + call, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private String readString(int call) throws RemoteException {
                Parcel reply = call(call);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            private boolean readBoolean(int call) throws RemoteException {
                Parcel reply = call(call);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isAppAuthSucceed() throws RemoteException {
                return readBoolean(CALL_AUTH_SUCCEED);
            }

            @Override
            public String getAppCookie() throws RemoteException {
                return readString(CALL_COOKIE);
            }

            @Override
            public String getAppGateway() throws RemoteException {
                return readString(CALL_GATEWAY);
            }

            @Override
            public String getAppPort() throws RemoteException {
                return readString(CALL_PORT);
            }

            @Override
            public String getAppSessionIDName() throws RemoteException {
                return readString(CALL_SESSION_ID_NAME);
            }

            @Override
            public boolean isNcConncted() throws RemoteException {
                return readBoolean(CALL_NC_CONNECTED);
            }

            @Override
            public String getAcccessMode() throws RemoteException {
                return readString(CALL_ACCESS_MODE);
            }
        }
    }
}
