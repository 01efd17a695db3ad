/*
 * Binds to a pool service in another package, gets the key manager service from it and keeps both
 * in static fields that subclasses can read. getInstance builds an instance only while no pool is
 * held. The constructor starts a bind and waits on a latch. The connection callback releases that
 * latch after it stores the pool, watches the pool for death and queries the service with
 * BINDER_NONE. If the pool process dies, the watcher drops the pool and binds again from the same
 * instance.
 */
package jalrarix.sdk4.libkeymanagerbinder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import jalrarix.sdk4.keymanager.IBinderPool;
import jalrarix.sdk4.keymanager.IKeyManagerService;

/**
 * 服务通信的基类，可以被继承;
 * 通过 BinderPool 服务获取 IKeyManagerService。
 */

public class BaseBinder {
    private final static String TAG = "BaseBinder";
    /**
     * Code sent to the pool to ask for the key manager service binder; the shown code sends no
     * other code.
     */
    public static final int BINDER_NONE = -1;
    /**
     * Replaced each time getInstance runs with no pool held, so callers may get different objects
     * over time.
     */
    private static BaseBinder mInstance;
    private Context mContext;
    private CountDownLatch mCountDownLatch;
    /**
     * Null until a connection callback arrives, and null again after the pool dies; getInstance
     * tests this field, not mInstance, to decide whether to build a new instance.
     */
    private static IBinderPool mBinderPool = null;
    protected static IKeyManagerService mService;
    /**
     * Only ever set to true in the shown code, right after the callback counts down the latch.
     */
    protected boolean mBinderConnected = false;



    /**
     * Binds and blocks until the first connection callback; call it off the main thread, where
     * Android delivers that callback. Returns at once, with no pool, when the bind is refused.
     */
    private BaseBinder(Context context) {            // 本类初始化化单例调用
        mContext = context;
        mBinderPool = null;
        connectBinderPoolService();
    }

    /**
     * Binds nothing and leaves the context null; such an instance only sees the static pool and
     * service that another instance connected.
     */
    public BaseBinder() {
    }


    /**
     * 本类初始化化单例调用
     */
    static BaseBinder getInstance(Context context) {
        // Runs on every call, before the pool check.
        Version.showPackageName(context);
        // Checked outside and again inside the lock, so concurrent callers with no pool build one
        // instance; a refused bind leaves the pool null, so the next call builds and binds again.
        if (mBinderPool == null) {
            synchronized (BaseBinder.class) {
                if (mBinderPool == null) {
                    mInstance = new BaseBinder(context);
                }
            }
        }
        return mInstance;
    }


    private ServiceConnection mBinderPoolConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "mBinderPoolConnection onServiceConnected start 1 --->>>");
            mBinderPool = IBinderPool.Stub.asInterface(service);
            Log.e(TAG, "mBinderPoolConnection onServiceConnected start 2 --->>>");
            try {
                Log.e(TAG, "mBinderPoolConnection onServiceConnected start 3 --->>>");
                // Registered before the service query, so a pool death from here on triggers a
                // rebind.
                mBinderPool.asBinder().linkToDeath(mBinderPoolDeathRecipient, 0);
                Log.e(TAG, "mBinderPoolConnection onServiceConnected start 4 --->>>");
                // A null reply from the pool leaves mService null.
                mService = IKeyManagerService.Stub.asInterface(queryBinder(BINDER_NONE));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Counted down even after a RemoteException, so the waiting constructor is released
            // when the query fails.
            mCountDownLatch.countDown();
            mBinderConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    private IBinder.DeathRecipient mBinderPoolDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Runs on a binder thread; clearing the pool lets getInstance see no connection until
            // the new callback arrives.
            mBinderPool.asBinder().unlinkToDeath(mBinderPoolDeathRecipient, 0);
            mBinderPool = null;
            // Rebinds with the stored context and blocks this binder thread on a fresh latch until
            // the new connection callback arrives.
            connectBinderPoolService();
        }
    };

    private synchronized void connectBinderPoolService() {
        // A new latch for each bind, since a latch already at zero would not block.
        mCountDownLatch = new CountDownLatch(1);
        Intent intent = new Intent("jalrarix.sdk4.keymanager.service.BinderPoolService");
        intent.setPackage("jalrarix.sdk4.keymanager");
        // Without the service, or without the right to bind it, no callback comes: do not wait.
        if (!mContext.bindService(intent, mBinderPoolConnection, Context.BIND_AUTO_CREATE)) {
            return;
        }
        Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 1 --->>>");
        try {
            Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 2 --->>>");
            // No timeout; on interrupt it returns with mService possibly unset and the thread's
            // interrupt flag set again.
            mCountDownLatch.await();
            Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 3 --->>>");
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    IBinder queryBinder(int binderCode) {
        IBinder b = null;
        // Returns null when no pool is held or when the remote call fails.
        if (mBinderPool != null) {
            try {
                b = mBinderPool.queryBinder(binderCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return b;
    }
}
