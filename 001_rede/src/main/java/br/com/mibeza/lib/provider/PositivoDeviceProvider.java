/*
 * Hands out one shared instance of each device API, created on first request. The instances live
 * in static fields, so every PositivoDeviceProvider object returns the same ones. The context
 * passed on the first call for each API is the one that instance keeps, and contexts given on
 * later calls are ignored.
 */
package br.com.mibeza.lib.provider;

import android.content.Context;

import br.com.mibeza.api.cipurse.Cipurse;
import br.com.mibeza.api.installer.Installer;
import br.com.mibeza.api.mifare.Mifare;
import br.com.mibeza.api.network.Network;
import br.com.mibeza.api.provider.DeviceProvider;
import br.com.mibeza.api.settings.Settings;
import br.com.mibeza.lib.CipurseImpl;
import br.com.mibeza.lib.InstallerImpl;
import br.com.mibeza.lib.MifareImpl;
import br.com.mibeza.lib.NetworkImpl;
import br.com.mibeza.lib.SettingsImpl;

public class PositivoDeviceProvider extends DeviceProvider {
    private static Installer installerInstance = null;
    private static Mifare mifareInstance = null;
    private static Network networkInstance = null;
    private static Settings settingsInstance = null;
    private static Cipurse cipurseInstance = null;

    @Override
    public Mifare getMifare(Context context) {
        if (mifareInstance == null) {
            mifareInstance = new MifareImpl(context);
        }

        return mifareInstance;
    }

    @Override
    public Cipurse getCipurse(Context context) {
        if (cipurseInstance == null) {
            cipurseInstance = new CipurseImpl(context);
        }

        return cipurseInstance;
    }

    @Override
    public Network getNetwork(Context context) {
        if (networkInstance == null) {
            // Creating NetworkImpl starts a service connect through its own ServiceDeviceProvider,
            // so only the first getNetwork call triggers binding. The same holds for SettingsImpl
            // below.
            networkInstance = new NetworkImpl(context);
        }

        return networkInstance;
    }

    @Override
    public Installer getInstaller(Context context) {
        if (installerInstance == null) {
            installerInstance = new InstallerImpl(context);
        }

        return installerInstance;
    }

    @Override
    public Settings getSettings(Context context) {
        if (settingsInstance == null) {
            settingsInstance = new SettingsImpl(context);
        }

        return settingsInstance;
    }
}
