package br.com.mibeza.api.settings;

import android.content.Intent;

import java.util.List;

/**
 * Device administration contract covering permissions, status bar, doze list, reboot scheduling
 * and clock.
 */
public abstract class Settings {

    /**
     *   List all permissions requested by the given package
     * @param packageName insert packageName for verify your own permission
     * @return Return the list of permissions request
     */
    public abstract List<String> listRequestedPermissions(String packageName);

    /**
     *   List all permissions requested by the given package
     * @param packageName insert packageName for verify your own permission
     * @param flags Additional option flags to modify the data returned
     * @return Return the list of permissions request
     */
    public abstract List<String> listRequestedPermissions(String packageName, int flags);

    /**
     * Grants a runtime permission to the given package
     * @param packageName your package name
     * @param permission the permission to grant
     * @return true if work's otherwise false
     */
    public abstract boolean grantRuntimePermission(String packageName, String permission);

    /**
     * Revokes a runtime permission from the given package
     * @param packageName your package name
     * @param permission the permission to revoke
     * @return true if work's otherwise false
     */
    public abstract boolean revokeRuntimePermission(String packageName, String permission);

    /**
     * @return If work's return true, otherwise false
     */
    public abstract boolean disableStatusBar(int flags);

    /**
     * Variant without flags; which flags it applies is left to the implementation.
     */
    public abstract boolean disableStatusBar();

    /**
     * @return If work's return true, otherwise false
     */
    public abstract boolean enableStatusBar();

    /**
     * The visibility value and the caller flag are passed through to the implementation as given.
     */
    public abstract boolean setNavigationButtonVisibility(int visibility, boolean caller);

    /**
     * Set whiteList the apps in the doze mode
     * @param packageName packageName of apk
     * @return If work's will return true, otherwise false.
     */
    public abstract boolean allowIgnorePowerSave(String packageName);

    /**
     * Set blackList the apps in the doze mode
     * @param packageName packageName of apk
     * @return If work's will return true, otherwise false.
     */
    public abstract boolean disallowIgnorePowerSave(String packageName);

    /**
     * @return the intent of the diagnostic tool
     */
    public abstract Intent getDiagnosticToolIntent();

    /**
     * Restarts the equipment.
     */
    public abstract void reboot();

    /**
     * Some device are available to set auto reboot time.
     *
     * @return true or false(Indicate whether set auto reboot time is available).
     */
    public abstract boolean isAutoRebootAvailable();

    /**
     * Sets auto reboot time.
     *
     * @param hour
     *            the hour.
     * @param minute
     *            the minute.
     * @param second
     *            the second.
     * @return true or false.
     */
    public abstract boolean setAutoRebootTime(final int hour, final int minute, final int second);

    /**
     * Gets the auto reboot time.
     *
     * @return array with the auto reboot time.
     */
    public abstract int[] getAutoRebootTime();

    /**
     * Resets the auto reboot time.
     *
     * @return true or false.
     */
    public abstract boolean resetAutoRebootTime();

    public abstract boolean disableAutoTime();

    public abstract boolean disableAutoTimeZone();

    /**
     * when is assumed to be epoch milliseconds, as in Android system time calls.
     */
    public abstract boolean setSystemTime(long when);

    /**
     * timeZone is expected to be a time zone ID string.
     */
    public abstract boolean setTimeZone(String timeZone);

    public abstract String serialNumberDevice();
}
