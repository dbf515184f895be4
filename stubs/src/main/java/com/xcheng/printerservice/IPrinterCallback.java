// Stand-in for the terminal printer service's callback interface (AIDL-shaped).
package com.xcheng.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterCallback extends IInterface {
    void onException(int code, String msg) throws RemoteException;
    void onLength(long current, long total) throws RemoteException;
    void onRealLength(double current, double total) throws RemoteException;
    void onComplete() throws RemoteException;

    abstract class Stub extends Binder implements IPrinterCallback {
        public Stub() {
        }

        /**
         * Gives null for any binder that does not implement the interface, where AIDL-generated
         * code would wrap a remote binder in a proxy.
         */
        public static IPrinterCallback asInterface(IBinder binder) {
            return binder instanceof IPrinterCallback ? (IPrinterCallback) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
