/*
 * Stores the IBinder delivered when a service connects and counts down a one-shot latch so that a
 * waiting thread can proceed. A disconnect clears the binder but cannot re-arm the latch.
 */
package co.gartelor.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

public final class BinderConnection implements ServiceConnection {
    public IBinder binder;
    public final CountDownLatch connectedLatch = new CountDownLatch(1);

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.binder = binder;
        this.connectedLatch.countDown();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.binder = null;
    }
}
