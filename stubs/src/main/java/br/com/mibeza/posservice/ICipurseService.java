// Stand-in for the terminal's contact chip reader service interface (AIDL-shaped): only the members the device library calls.
package br.com.mibeza.posservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ICipurseService extends IInterface {
    int open() throws RemoteException;
    int detect() throws RemoteException;
    int transmitApdu(byte[] in, List out) throws RemoteException;
    int close() throws RemoteException;

    abstract class Stub extends Binder implements ICipurseService {
        /**
         * A remote binder gives null here. Generated AIDL stubs wrap it in a proxy.
         */
        public static ICipurseService asInterface(IBinder binder) {
            return binder instanceof ICipurseService ? (ICipurseService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
