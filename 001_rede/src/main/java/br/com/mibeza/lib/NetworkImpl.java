/*
 * Implements the Network API by forwarding each call to a remote-backed Network object, except the
 * global proxy, which is set locally through Util with the stored context. The constructor creates
 * its own ServiceDeviceProvider, asks it to connect and takes its network object right away.
 * connect only queues the binding on a background thread, so that object is obtained before any
 * service may be bound.
 */
package br.com.mibeza.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ProxyInfo;

import br.com.mibeza.api.network.ApnInfo;
import br.com.mibeza.api.network.Network;
import br.com.mibeza.lib.provider.ServiceDeviceProvider;
import br.com.mibeza.lib.utils.Util;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Network facade whose calls, other than the global proxy setting (set through the context's
 * connectivity manager), are forwarded to the remote network service obtained at construction.
 */
public class NetworkImpl extends Network {
    private Context mContext;
    private final Network mServiceNetwork;

    public NetworkImpl(Context context) {
        this.mContext = context;

        ServiceDeviceProvider serviceDeviceProvider = new ServiceDeviceProvider();
        serviceDeviceProvider.connect(mContext);
        // getNetwork wraps the system connector itself rather than a bound service, so each
        // forwarded call uses whatever service that connector holds when the call is made.
        this.mServiceNetwork = serviceDeviceProvider.getNetwork();
    }

    @Override
    public boolean configureApn(@NotNull ApnInfo configDetail) {
        return this.mServiceNetwork.configureApn(configDetail);
    }

    @Override
    public boolean configureGlobalProxy(ProxyInfo proxyInfo) {
        return Util.setGlobalProxy(mContext, proxyInfo);
    }

    @Override
    public boolean setMobileNetwork(boolean enable) {
        return this.mServiceNetwork.setMobileNetwork(enable);
    }

    @Override
    public boolean removeApn(@NotNull String apnId) {
        return this.mServiceNetwork.removeApn(apnId);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean deleteAllConfiguredNetworks() {
        return this.mServiceNetwork.deleteAllConfiguredNetworks();
    }

    @Override
    public Map getAppNetworkStats() {
        return this.mServiceNetwork.getAppNetworkStats();
    }

    @Override
    public String[] getIMEINumber() {
        return this.mServiceNetwork.getIMEINumber();
    }

    @Override
    public String[] getICCID() {
        return this.mServiceNetwork.getICCID();
    }
}
