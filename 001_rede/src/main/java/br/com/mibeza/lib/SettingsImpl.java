/*
 * Implements the Settings API by forwarding each call to a remote-backed Settings object. That
 * object comes from a ServiceDeviceProvider which the constructor creates and connects. The one
 * exception is the diagnostic-tool intent, which is built locally and needs no service. Arguments
 * and results pass through unchanged, and nothing is checked or cached on this side.
 */
package br.com.mibeza.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import br.com.mibeza.api.settings.Settings;
import br.com.mibeza.lib.provider.ServiceDeviceProvider;
import br.com.mibeza.lib.service.remotes.HardwareRemote;

import java.util.List;

public class SettingsImpl extends Settings {
    private final Context mContext;
    private final Settings mServiceSettings;
    private final HardwareRemote mHardwareSettings;

    /**
     * The provider is connected before the remote objects are taken, but connect only queues
     * binding on a background thread. The remote objects wrap the system connector, so they reach
     * the service only once the connector holds it.
     */
    public SettingsImpl(@NonNull Context context) {
        this.mContext = context;

        ServiceDeviceProvider serviceDeviceProvider = new ServiceDeviceProvider();
        serviceDeviceProvider.connect(mContext);
        this.mServiceSettings = serviceDeviceProvider.getSettings();
        this.mHardwareSettings = serviceDeviceProvider.getHardwareSettings();
    }

    @Override
    public List<String> listRequestedPermissions(String packageName) {
        return this.mServiceSettings.listRequestedPermissions(packageName);
    }

    /**
     * The protection level is handed to the service as given and is not read or checked here. The
     * one-argument overload is a separate remote call, not a call to this one with a default
     * value.
     */
    @Override
    public List<String> listRequestedPermissions(String packageName, int protectionLevel) {
        return this.mServiceSettings.listRequestedPermissions(packageName, protectionLevel);
    }

    @Override
    public boolean grantRuntimePermission(String packageName, String permissionName) {
        return this.mServiceSettings.grantRuntimePermission(packageName, permissionName);
    }

    @Override
    public boolean revokeRuntimePermission(String packageName, String permissionName) {
        return this.mServiceSettings.revokeRuntimePermission(packageName, permissionName);
    }

    @Override
    public boolean disableStatusBar(int flag) {
        return this.mServiceSettings.disableStatusBar(flag);
    }

    /**
     * A separate remote call with no flag, not a call to the int overload with a default value.
     */
    @Override
    public boolean disableStatusBar() {
        return this.mServiceSettings.disableStatusBar();
    }

    @Override
    public boolean enableStatusBar() {
        return this.mServiceSettings.enableStatusBar();
    }

    @Override
    public boolean setNavigationButtonVisibility(int button, boolean show) {
        return this.mServiceSettings.setNavigationButtonVisibility(button, show);
    }

    @Override
    public boolean allowIgnorePowerSave(String packageName) {
        return this.mServiceSettings.allowIgnorePowerSave(packageName);
    }

    @Override
    public boolean disallowIgnorePowerSave(String packageName) {
        return this.mServiceSettings.disallowIgnorePowerSave(packageName);
    }

    @Override
    public Intent getDiagnosticToolIntent() {
        // Built on the spot with a fixed action and secret-code URI. No remote call is made, so
        // this returns even when the service is not bound, and sending or starting the intent is
        // left to the caller.
        return new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://9417"));
    }

    @Override
    public void reboot() {
        this.mServiceSettings.reboot();
    }

    @Override
    public boolean isAutoRebootAvailable() {
        return this.mServiceSettings.isAutoRebootAvailable();
    }

    /**
     * Hour, minute and second are forwarded with no range check on this side.
     */
    @Override
    public boolean setAutoRebootTime(int hour, int minute, int second) {
        return this.mServiceSettings.setAutoRebootTime(hour, minute, second);
    }

    @Override
    public int[] getAutoRebootTime() {
        return this.mServiceSettings.getAutoRebootTime();
    }

    @Override
    public boolean resetAutoRebootTime() {
        return this.mServiceSettings.resetAutoRebootTime();
    }

    @Override
    public boolean disableAutoTime() {
        return this.mServiceSettings.disableAutoTime();
    }

    @Override
    public boolean disableAutoTimeZone() {
        return this.mServiceSettings.disableAutoTimeZone();
    }

    @Override
    public boolean setSystemTime(long milliseconds) {
        return this.mServiceSettings.setSystemTime(milliseconds);
    }

    @Override
    public boolean setTimeZone(String zoneId) {
        return this.mServiceSettings.setTimeZone(zoneId);
    }

    @Override
    public String serialNumberDevice() {
        return this.mServiceSettings.serialNumberDevice();
    }
}
