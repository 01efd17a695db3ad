/*
 * Stand-in for the terminal's key manager service: the BinderPoolService that BaseBinder binds on
 * a terminal. Its pool hands out the in-memory KeyManagerService stand-in.
 */
package jalrarix.sdk4.keymanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import jalrarix.sdk4.keymanager.IBinderPool;
import jalrarix.sdk4.libkeymanagerbinder.BaseBinder;

public class BinderPoolService extends Service {

    private final KeyManagerService keyManager = new KeyManagerService();

    @Override
    public IBinder onBind(Intent intent) {
        return new IBinderPool.Stub() {
            @Override
            public IBinder queryBinder(int binderCode) {
                return binderCode == BaseBinder.BINDER_NONE ? new Remote(keyManager) : null;
            }
        };
    }

    /**
     * Looks like a binder of another process: it offers no local interface, so each call is
     * written to a Parcel, handed on to the stand-in's own transact and read back from the reply.
     */
    private static class Remote extends Binder {
        private final IBinder target;

        Remote(IBinder target) {
            this.target = target;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            return target.transact(code, data, reply, flags);
        }
    }
}
