// Stand-in for the terminal's system service interface (AIDL-shaped): only the members the device library calls.
package br.com.mibeza.systemservice;

import android.net.ProxyInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IPositivoSystemService extends IInterface {
    List<String> listRequestedPermissions(String packageName) throws RemoteException;
    List<String> listRequestedPermissionsByFlag(String packageName, int protectionLevel) throws RemoteException;
    boolean grantRuntimePermission(String packageName, String permission) throws RemoteException;
    boolean revokeRuntimePermission(String packageName, String permission) throws RemoteException;
    boolean disableStatusBarFeatures(int featureMask) throws RemoteException;
    boolean disableStatusBar() throws RemoteException;
    boolean enableStatusBar() throws RemoteException;
    boolean setNavigationButtonVisibility(int button, boolean visible) throws RemoteException;
    boolean allowIgnorePowerSave(String packageName) throws RemoteException;
    boolean disallowIgnorePowerSave(String packageName) throws RemoteException;
    void reboot() throws RemoteException;
    boolean isAutoRebootAvailable() throws RemoteException;
    boolean setAutoRebootTime(int hour, int minute, int second) throws RemoteException;
    int[] getAutoRebootTime() throws RemoteException;
    boolean resetAutoRebootTime() throws RemoteException;
    boolean disableAutoTime() throws RemoteException;
    boolean disableAutoTimeZone() throws RemoteException;
    boolean setSystemTime(long timeInMillis) throws RemoteException;
    boolean setTimeZone(String timeZoneId) throws RemoteException;
    String getSerialNumber() throws RemoteException;
    double getCpuTemperature() throws RemoteException;
    boolean setOnTimeKeyboardLight() throws RemoteException;
    boolean setKeyboardLight(boolean on) throws RemoteException;
    int installApk(String path) throws RemoteException;
    int uninstallApk(String packageName) throws RemoteException;
    int installSystemCertificationAuthority(String path, String alias) throws RemoteException;
    boolean configureApn(String carrierName, String apn, String user, String password, ProxyInfo proxy) throws RemoteException;
    boolean removeApn(String carrierName) throws RemoteException;
    boolean setMobileNetwork(boolean enable) throws RemoteException;
    boolean deleteAllConfiguredNetworks() throws RemoteException;
    Map<String, Long[]> getAppNetworkStats() throws RemoteException;
    String[] getSimImeiNumber() throws RemoteException;
    String[] getICCID() throws RemoteException;

    /**
     * This stub overrides no onTransact, so calls from another process never reach these methods,
     * unlike an AIDL-generated stub.
     */
    abstract class Stub extends Binder implements IPositivoSystemService {
        /**
         * Any other binder gives null here, unlike AIDL-generated code, which wraps a remote
         * binder in a proxy.
         */
        public static IPositivoSystemService asInterface(IBinder binder) {
            return binder instanceof IPositivoSystemService ? (IPositivoSystemService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
