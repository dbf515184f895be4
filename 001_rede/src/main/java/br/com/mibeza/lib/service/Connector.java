package br.com.mibeza.lib.service;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.function.Function;

/**
 * Wraps one bound Android service and exposes its AIDL interface once the binder arrives; T is
 * produced by the caster from the raw IBinder.
 */
public class Connector<T extends IInterface> {

    private final Function<IBinder, T> asInterfaceCaster;

    private final String TAG = Connector.class.getSimpleName();
    private T mService;
    private final String bindPackage;
    private Listener outListener = null;
    private final String bindAction;

    /**
     * <h1>Connector Class</h1>
     * <p>This class is responsible for managing the connection with a service, preferably
     * a standard system service of the device.</p>
     *
     * @param bindPackage Bind Package of service
     * @param bindAction  Bind Action of service
     * @param caster      Interface to cast the AIDL child to remote
     */
    public Connector(String bindPackage, String bindAction, Function<IBinder, T> caster) {
        this.bindPackage = bindPackage;
        this.bindAction = bindAction;

        asInterfaceCaster = caster;
    }

    /**
     * <h1>Connect service</h1>
     * <p>This method connects to a service using the bindService from Android system and the
     * implementation of ServiceConnection. </p>
     *
     * @param context Current context
     */
    public void connectService(Context context) {
        Log.d(TAG, "Connector: connectService");

        Intent i = new Intent(bindAction);
        i.setPackage(bindPackage);

        // bindService returns false when no service matches the action and package; the connection
        // callback then never fires and getService stays null.
        if (!context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            Log.d(TAG, "Connector: Service not found");
        }
    }

    /**
     * <h1>Disconnect service</h1>
     * <p>This method is used to disconnect from an already systems service service using the
     * unbindService from the Android API.</p>
     *
     * @param context Current context
     */
    public void disconnectService(Context context) {
        Log.d(TAG, "Connector: disconnectService");

        // unbindService does not invoke onServiceDisconnected, so it is called by hand here to
        // clear mService and notify the listener.
        context.unbindService(mServiceConnection);
        mServiceConnection.onServiceDisconnected(null);
    }

    /**
     * <h1>Listen service</h1>
     * <p>This method is used to define a Listener interface to get the connection info. On/Off</p>
     *
     * @param outListener Listener to get On/Off info
     */
    public void listenService(Listener outListener) {
        this.outListener = outListener;
    }

    /**
     * <h1>Get Service</h1>
     *
     * @return Return connected service to child class
     */
    public T getService() {
        // Null until onServiceConnected has run, and again after a disconnect; callers must check
        // before use.
        if (mService == null) {
            Log.d(TAG, "Connector: Service not connected");
        }
        return mService;
    }

    /* Access to service is created using this mechanism */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @SuppressLint("NewApi")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Service connected");

            // On API levels below N the cast is skipped, so mService stays null even though
            // onConnect is still reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mService = asInterfaceCaster.apply(service);
            }

            if (outListener != null) {
                outListener.onConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Service disconnected");
            // Cleared on both a real service crash and a manual disconnect, so later calls see
            // null instead of a dead binder.
            mService = null;

            if (outListener != null) {
                outListener.onDisconnect();
            }
        }
    };
}
