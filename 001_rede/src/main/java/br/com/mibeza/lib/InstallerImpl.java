/*
 * Fulfils the Installer contract by forwarding each call, with its arguments and result code
 * unchanged, to the Installer obtained from a ServiceDeviceProvider connected in the constructor.
 */
package br.com.mibeza.lib;

import android.content.Context;

import br.com.mibeza.api.installer.Installer;
import br.com.mibeza.lib.provider.ServiceDeviceProvider;

public class InstallerImpl extends Installer {

    private static final boolean DEBUG = false;
    public static final String TAG = Installer.class.getSimpleName();

    private Context mContext;
    /**
     * Delegate fetched once, right after connect; all three methods pass straight through to it.
     */
    private final Installer mInstall;

    public InstallerImpl(Context context) {
        mContext = context;

        // A new provider is created and connected for each instance, so each InstallerImpl holds
        // its own provider.
        ServiceDeviceProvider serviceDeviceProvider = new ServiceDeviceProvider();
        serviceDeviceProvider.connect(mContext);
        mInstall = serviceDeviceProvider.getInstaller();
    }

    @Override
    public int uninstallApk(String packageName) {
        return mInstall.uninstallApk(packageName);
    }

    @Override
    public int installSystemCertificationAuthority(String dir, String filename) {
        return mInstall.installSystemCertificationAuthority(dir, filename);
    }

    @Override
    public int install(String apkPath) {
        return mInstall.install(apkPath);
    }
}
