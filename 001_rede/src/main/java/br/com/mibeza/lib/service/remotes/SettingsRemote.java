/*
 * Implements the Settings operations by forwarding them to the system service held by a connector:
 * permission queries and grants, status and navigation bar control, power-save exemptions, reboot
 * and its schedule, and clock and time-zone settings. Every forwarding method fetches the service
 * on each call and treats an unbound service like a RemoteException. Depending on the return type,
 * that gives false, an empty list, null, "Unknown" or no action. The diagnostic intent is the one
 * result built locally without the service.
 */
package br.com.mibeza.lib.service.remotes;

import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;

import br.com.mibeza.api.settings.Settings;
import br.com.mibeza.lib.service.Connector;
import br.com.mibeza.systemservice.IPositivoSystemService;

import java.util.Collections;
import java.util.List;

public class SettingsRemote extends Settings {

    /**
     * Null when the constructor got a null connector; otherwise set once and used by every method
     * to reach the service.
     */
    Connector<IPositivoSystemService> connectorRemoteSettings;

    public SettingsRemote(Connector<IPositivoSystemService> connector) {
        if (connector != null) {
            this.connectorRemoteSettings = connector;
        }
    }

    /**
     * Permission lists fall back to an immutable empty list, so callers can iterate without a null
     * check but cannot add to the result.
     */
    @Override
    public List<String> listRequestedPermissions(String packageName) {
        try {
            if (connectorRemoteSettings.getService() != null) {
                return connectorRemoteSettings.getService().listRequestedPermissions(packageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * The permission flag goes to the service unchanged for filtering, with the same empty-list
     * fallback.
     */
    @Override
    public List<String> listRequestedPermissions(String packageName, int permission) {
        try {
            if (connectorRemoteSettings.getService() != null) {
                return connectorRemoteSettings.getService().listRequestedPermissionsByFlag(packageName, permission);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    @Override
    public boolean grantRuntimePermission(String packageName, String permission) {
        try {
            // Only this method also checks the connector itself, so it returns false rather than
            // throwing when the constructor received null.
            if (connectorRemoteSettings == null || connectorRemoteSettings.getService() == null) {
                return false;
            }

            return connectorRemoteSettings.getService().grantRuntimePermission(packageName, permission);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean revokeRuntimePermission(String packageName, String permission) {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }

            return connectorRemoteSettings.getService().revokeRuntimePermission(packageName, permission);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The mask is handed to the service as is; combining feature bits is left to the caller.
     */
    @Override
    public boolean disableStatusBar(final int statusBarFeatureMask) {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }
            return connectorRemoteSettings.getService().disableStatusBarFeatures(statusBarFeatureMask);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean disableStatusBar() {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }
            return connectorRemoteSettings.getService().disableStatusBar();
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean enableStatusBar() {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }
            return connectorRemoteSettings.getService().enableStatusBar();
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Here the catch block returns false itself, which gives the same result as the fall-through
     * return used by the methods above.
     */
    @Override
    public boolean setNavigationButtonVisibility(int button, boolean isVisible) {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }
            return connectorRemoteSettings.getService().setNavigationButtonVisibility(button, isVisible);
        } catch (final RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean allowIgnorePowerSave(String packageName) {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }
            return connectorRemoteSettings.getService().allowIgnorePowerSave(packageName);
        } catch (final RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean disallowIgnorePowerSave(String packageName) {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }
            return connectorRemoteSettings.getService().disallowIgnorePowerSave(packageName);
        } catch (final RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the intent locally without touching the service, and does not send it; the caller
     * decides how to deliver it. The action and URI are fixed constants.
     */
    @Override
    public Intent getDiagnosticToolIntent() {
        return new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://9417"));
    }

    /**
     * Returns silently when unbound, and a failed remote call is only printed, so the caller gets
     * no signal in either case.
     */
    @Override
    public void reboot() {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return;
            }

            connectorRemoteSettings.getService().reboot();
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets callers check support before calling setAutoRebootTime; false also covers an unbound
     * service or a failed call.
     */
    @Override
    public boolean isAutoRebootAvailable() {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }

            return connectorRemoteSettings.getService().isAutoRebootAvailable();
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * hour, minute and second reach the service without any range check here.
     */
    @Override
    public boolean setAutoRebootTime(int hour, int minute, int second) {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }
            return connectorRemoteSettings.getService().setAutoRebootTime(hour, minute, second);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null both when unbound and when the call fails, so callers must null-check before
     * reading the array.
     */
    @Override
    public int[] getAutoRebootTime() {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return null;
            }
            return connectorRemoteSettings.getService().getAutoRebootTime();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean resetAutoRebootTime() {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }
            return connectorRemoteSettings.getService().resetAutoRebootTime();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * This and disableAutoTimeZone only turn automatic settings off; no method here turns them
     * back on.
     */
    @Override
    public boolean disableAutoTime() {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }
            return connectorRemoteSettings.getService().disableAutoTime();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean disableAutoTimeZone() {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }

            return connectorRemoteSettings.getService().disableAutoTimeZone();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * timeInMillis goes to the service as given; for example, 0 is forwarded rather than rejected.
     */
    @Override
    public boolean setSystemTime(long timeInMillis) {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }
            return connectorRemoteSettings.getService().setSystemTime(timeInMillis);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The zone ID string is not validated here; accepting or rejecting an unknown ID is left to
     * the service.
     */
    @Override
    public boolean setTimeZone(String timeZoneId) {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return false;
            }
            return connectorRemoteSettings.getService().setTimeZone(timeZoneId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Uses the same service call and "Unknown" fallback as the hardware wrapper's serial number
     * method.
     */
    @Override
    public String serialNumberDevice() {
        try {
            if (connectorRemoteSettings.getService() == null) {
                return "Unknown";
            }
            return connectorRemoteSettings.getService().getSerialNumber();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "Unknown";
    }
}
