/*
 * Declares the network operations a device implementation must provide: a global proxy, switching
 * mobile data on or off, adding and removing APNs described by ApnInfo, clearing configured
 * networks, per-app traffic stats, and the IMEI and ICCID lists.
 */
package br.com.mibeza.api.network;

import android.net.ProxyInfo;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class Network {

    /**
     * Configures a global proxy to all APN's and wireless
     * @param proxy proxy settings
     */
     public abstract boolean configureGlobalProxy(ProxyInfo proxy);

    public abstract boolean setMobileNetwork(boolean switchOn);

    public abstract boolean configureApn(@NotNull ApnInfo apnInfo);

    public abstract boolean removeApn(String apn);

    public abstract boolean deleteAllConfiguredNetworks();

    public abstract Map getAppNetworkStats();

    public abstract String[] getIMEINumber();

    public abstract String[] getICCID();

}
