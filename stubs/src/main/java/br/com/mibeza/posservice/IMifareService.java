// Stand-in for the terminal's contactless reader service interface (AIDL-shaped): only the members the device library calls.
package br.com.mibeza.posservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IMifareService extends IInterface {
    int open() throws RemoteException;
    int close() throws RemoteException;
    int authenticate(int keyType, int block, byte[] key, byte[] serial) throws RemoteException;
    int read(int block, List out) throws RemoteException;
    int write(int block, byte[] data) throws RemoteException;
    int operate(int type, int srcBlock, int dstBlock, int value) throws RemoteException;
    int detectWithMode(int mode) throws RemoteException;
    Map getCardInfo() throws RemoteException;

    abstract class Stub extends Binder implements IMifareService {
        /**
         * Any other binder gives null here, unlike AIDL-generated code, which wraps a remote
         * binder in a proxy.
         */
        public static IMifareService asInterface(IBinder binder) {
            return binder instanceof IMifareService ? (IMifareService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
