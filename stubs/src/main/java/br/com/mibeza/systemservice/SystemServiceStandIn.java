// Stand-in for the terminal's system service: keeps the device state in memory and asks the package manager for permissions.
package br.com.mibeza.systemservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.ProxyInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SystemServiceStandIn extends IPositivoSystemService.Stub {
    private static final String TAG = "SystemServiceStandIn";
    public static final int INSTALL_FAILED = -110;

    /** One APN as configured. */
    public static final class Apn {
        public final String apn, user, password;
        public final ProxyInfo proxy;

        Apn(String apn, String user, String password, ProxyInfo proxy) {
            this.apn = apn; this.user = user; this.password = password; this.proxy = proxy;
        }
    }

    private Context context;
    private final String serialNumber;
    private final String[] imeis;
    private final String[] iccids;
    public final Map<String, Set<String>> granted = new HashMap<>();
    public final Set<String> ignoringPowerSave = new HashSet<>();
    public final Map<Integer, Boolean> navigationButtons = new HashMap<>();
    public final Map<String, Apn> apns = new LinkedHashMap<>();
    public final Map<String, Long[]> networkStats = new HashMap<>();
    public final Set<String> installedPackages = new HashSet<>();
    public final Map<String, String> certificateAuthorities = new HashMap<>();
    public boolean statusBarEnabled = true;
    public int disabledStatusBarFeatures;
    public boolean mobileData = true;
    public boolean keyboardLight;
    public boolean autoTime = true, autoTimeZone = true;
    public int reboots;
    public int[] autoRebootTime;
    public long systemTime;
    public String timeZone = TimeZone.getDefault().getID();

    public SystemServiceStandIn(String serialNumber, String[] imeis, String[] iccids) {
        this.serialNumber = serialNumber;
        this.imeis = imeis;
        this.iccids = iccids;
    }

    /** The context whose package manager answers for the installed packages. */
    public synchronized void attach(Context context) {
        this.context = context;
    }

    private List<String> requested(String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(info.requestedPermissions));
        } catch (PackageManager.NameNotFoundException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public synchronized List<String> listRequestedPermissions(String packageName) {
        return requested(packageName);
    }

    @Override
    public synchronized List<String> listRequestedPermissionsByFlag(String packageName, int protectionLevel) {
        List<String> result = new ArrayList<>();
        for (String permission : requested(packageName)) {
            try {
                PermissionInfo info = context.getPackageManager().getPermissionInfo(permission, 0);
                if (info.getProtection() == protectionLevel) result.add(permission);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Unknown permission " + permission);
            }
        }
        return result;
    }

    @Override
    public synchronized boolean grantRuntimePermission(String packageName, String permission) {
        // Only records the grant in this map; the package manager's permission state is left
        // unchanged, unlike granting on a device.
        return requested(packageName).contains(permission)
                && granted.computeIfAbsent(packageName, p -> new HashSet<>()).add(permission);
    }

    @Override
    public synchronized boolean revokeRuntimePermission(String packageName, String permission) {
        Set<String> permissions = granted.get(packageName);
        return permissions != null && permissions.remove(permission);
    }

    @Override
    public synchronized boolean disableStatusBarFeatures(int featureMask) {
        disabledStatusBarFeatures = featureMask;
        return true;
    }

    @Override
    public synchronized boolean disableStatusBar() {
        statusBarEnabled = false;
        return true;
    }

    @Override
    public synchronized boolean enableStatusBar() {
        statusBarEnabled = true;
        disabledStatusBarFeatures = 0;
        return true;
    }

    @Override
    public synchronized boolean setNavigationButtonVisibility(int button, boolean visible) {
        navigationButtons.put(button, visible);
        return true;
    }

    @Override
    public synchronized boolean allowIgnorePowerSave(String packageName) {
        return ignoringPowerSave.add(packageName);
    }

    @Override
    public synchronized boolean disallowIgnorePowerSave(String packageName) {
        return ignoringPowerSave.remove(packageName);
    }

    @Override
    public synchronized void reboot() {
        // Only counts the call here; the device is not restarted.
        reboots++;
    }

    @Override
    public boolean isAutoRebootAvailable() {
        return true;
    }

    @Override
    public synchronized boolean setAutoRebootTime(int hour, int minute, int second) {
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) return false;
        autoRebootTime = new int[]{hour, minute, second};
        return true;
    }

    @Override
    public synchronized int[] getAutoRebootTime() {
        return autoRebootTime == null ? null : autoRebootTime.clone();
    }

    @Override
    public synchronized boolean resetAutoRebootTime() {
        autoRebootTime = null;
        return true;
    }

    @Override
    public synchronized boolean disableAutoTime() {
        autoTime = false;
        return true;
    }

    @Override
    public synchronized boolean disableAutoTimeZone() {
        autoTimeZone = false;
        return true;
    }

    @Override
    public synchronized boolean setSystemTime(long timeInMillis) {
        if (autoTime || timeInMillis <= 0) return false;
        // Only stored in this stub: the clock read by System.currentTimeMillis is unchanged.
        systemTime = timeInMillis;
        return true;
    }

    @Override
    public synchronized boolean setTimeZone(String timeZoneId) {
        if (autoTimeZone || !Arrays.asList(TimeZone.getAvailableIDs()).contains(timeZoneId)) return false;
        // Only stored here; TimeZone.getDefault is not changed.
        timeZone = timeZoneId;
        return true;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public double getCpuTemperature() {
        // A fixed value in this stub, where a device reports its measured temperature.
        return 41.5;
    }

    @Override
    public synchronized boolean setOnTimeKeyboardLight() {
        keyboardLight = true;
        return true;
    }

    @Override
    public synchronized boolean setKeyboardLight(boolean on) {
        keyboardLight = on;
        return true;
    }

    @Override
    public synchronized int installApk(String path) {
        File apk = new File(path);
        if (!apk.isFile() || !path.endsWith(".apk")) return INSTALL_FAILED;
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        String name = info != null ? info.packageName : apk.getName().substring(0, apk.getName().length() - 4);
        // Only the name is recorded; the package manager never sees this package installed.
        installedPackages.add(name);
        return 0;
    }

    @Override
    public synchronized int uninstallApk(String packageName) {
        return installedPackages.remove(packageName) ? 0 : -1;
    }

    @Override
    public synchronized int installSystemCertificationAuthority(String path, String alias) {
        File file = new File(path, alias);
        try (InputStream in = new FileInputStream(file.isFile() ? file : new File(path))) {
            CertificateFactory.getInstance("X.509").generateCertificate(in);
            // Only recorded here; no system trust store gains the certificate.
            certificateAuthorities.put(alias, path);
            return 1;
        } catch (Exception e) {
            Log.w(TAG, "Not a certificate: " + path, e);
            return 0;
        }
    }

    @Override
    public synchronized boolean configureApn(String carrierName, String apn, String user, String password, ProxyInfo proxy) {
        if (carrierName == null || carrierName.isEmpty() || apn == null || apn.isEmpty()) return false;
        apns.put(carrierName, new Apn(apn, user, password, proxy));
        return true;
    }

    @Override
    public synchronized boolean removeApn(String carrierName) {
        return apns.remove(carrierName) != null;
    }

    @Override
    public synchronized boolean setMobileNetwork(boolean enable) {
        // Only a flag in this stub; no network state changes.
        mobileData = enable;
        return true;
    }

    @Override
    public synchronized boolean deleteAllConfiguredNetworks() {
        apns.clear();
        return true;
    }

    @Override
    public synchronized Map<String, Long[]> getAppNetworkStats() {
        return new HashMap<>(networkStats);
    }

    @Override
    public String[] getSimImeiNumber() {
        return imeis.clone();
    }

    @Override
    public String[] getICCID() {
        return iccids.clone();
    }
}
