/*
 * Defines a Binder interface with one call, onFinishBind(int status), and the plumbing that
 * carries it between processes. asInterface hands callers either the local Stub object (same
 * process) or a Proxy wrapping the remote IBinder. Proxy.onFinishBind writes the descriptor token
 * and the int into a Parcel and sends transaction 1. The receiving Stub.onTransact checks the
 * token, reads the int and calls the implementation. A process-wide default implementation,
 * settable once, catches calls the remote side does not handle, and Default is a no-op fallback.
 */
package com.velvoza.driver.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocationHelperServiceAIDL extends IInterface {
    void onFinishBind(int status) throws RemoteException;

    public static abstract class Stub extends Binder implements ILocationHelperServiceAIDL {
        private static final String DESCRIPTOR = "com.velvoza.driver.location.ILocationHelperServiceAIDL";
        static final int TRANSACTION_onFinishBind = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder living in this process is returned as itself so calls
         * skip parceling, and any other binder gets a new Proxy.
         */
        public static ILocationHelperServiceAIDL asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof ILocationHelperServiceAIDL) {
                    return (ILocationHelperServiceAIDL)iin;
                } else {
                    return new Proxy(obj);
                }
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onFinishBind:
                    // Rejects the call if the caller's interface token does not match this
                    // descriptor, so the int is read only from a matching writer.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onFinishBind(_arg0);
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor so remote callers can query the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Can succeed only once per process: a second call throws once any implementation is
         * stored, and passing null stores nothing and returns false.
         */
        public static boolean setDefaultImpl(ILocationHelperServiceAIDL impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ILocationHelperServiceAIDL getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements ILocationHelperServiceAIDL {
            private IBinder mRemote;
            public static ILocationHelperServiceAIDL sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onFinishBind(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    // transact returns false when the remote side did not handle the code; in that
                    // case the stored default implementation, if any, receives the call instead.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onFinishBind, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFinishBind(status);
                        return;
                    }

                    // Rethrows on this side an exception the remote onTransact wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Ignores every call and has no binder behind it.
     */
    public static class Default implements ILocationHelperServiceAIDL {
        public Default() {
        }

        public void onFinishBind(int status) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
