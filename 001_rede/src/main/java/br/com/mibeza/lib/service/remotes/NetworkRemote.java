/*
 * Implements the Network operations on top of the system service reached through a connector,
 * covering mobile data, APN entries, saved networks, per-app traffic figures and SIM identifiers.
 * Each call fetches the service anew. An unbound service or a RemoteException gives false for the
 * boolean methods and an empty map or array for the lookups. Global proxy setup never reaches the
 * service and always reports false, and the ICCID lookup rethrows remote failures instead of
 * swallowing them.
 */
package br.com.mibeza.lib.service.remotes;

import android.net.ProxyInfo;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import br.com.mibeza.api.network.ApnInfo;
import br.com.mibeza.api.network.Network;
import br.com.mibeza.lib.service.Connector;
import br.com.mibeza.systemservice.IPositivoSystemService;

import java.util.HashMap;
import java.util.Map;

public class NetworkRemote extends Network {

    /**
     * Set once by the constructor and read by every method at call time, so binding and unbinding
     * on the connector take effect immediately.
     */
    Connector<IPositivoSystemService> connectorRemoteNetwork;

    public NetworkRemote(Connector<IPositivoSystemService> connector) {
        if (connector != null) {
            this.connectorRemoteNetwork = connector;
        }
    }

    /**
     * Returns false without contacting the service, whatever proxyInfo holds.
     */
    @Override
    public boolean configureGlobalProxy(ProxyInfo proxyInfo) {
        return false;
    }

    @Override
    public boolean setMobileNetwork(boolean enable) {
        try {
            if (connectorRemoteNetwork.getService() == null) {
                return false;
            }

            return connectorRemoteNetwork.getService().setMobileNetwork(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean configureApn(@NonNull ApnInfo info) {
        try {
            if (connectorRemoteNetwork.getService() == null) {
                return false;
            }

            // Stays null when the APN has no proxy, and null is then what the service receives.
            ProxyInfo proxy = null;

            if (info.getProxy() != null) {
                // Host and port both come from the given proxy.
                proxy = ProxyInfo.buildDirectProxy(info.getProxy().getHost(), info.getProxy().getPort());
            }

            // Carrier name, APN, user and password go to the service in this order, together with
            // the proxy built above.
            return connectorRemoteNetwork.getService().configureApn(info.getCarrierName(), info.getApn(), info.getUser(), info.getPassword(), proxy);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean removeApn(String carrierName) {
        try {
            if (connectorRemoteNetwork.getService() == null) {
                return false;
            }

            return connectorRemoteNetwork.getService().removeApn(carrierName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean deleteAllConfiguredNetworks() {
        try {
            if (connectorRemoteNetwork.getService() == null) {
                return false;
            }

            return connectorRemoteNetwork.getService().deleteAllConfiguredNetworks();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public Map getAppNetworkStats() {

        // Starts as an empty HashMap, so an unbound service or a RemoteException still yields a
        // non-null map; a successful call replaces it with the map the service returns.
        Map<String, Long[]> remoteList = new HashMap<>();

        try {
            if (connectorRemoteNetwork.getService() != null) {
                remoteList = connectorRemoteNetwork.getService().getAppNetworkStats();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return remoteList;
    }

    @Override
    public String[] getIMEINumber() {
        try {
            if (connectorRemoteNetwork.getService() == null) {
                // An empty array, not null, marks both an unbound service and a failed call.
                return new String[]{};
            }
            return connectorRemoteNetwork.getService().getSimImeiNumber();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return new String[]{};
    }

    @Override
    public String[] getICCID() {
        try {
            // An unbound service gives an empty array, as getIMEINumber does; a remote failure is
            // rethrown unchecked.
            if (connectorRemoteNetwork.getService() == null) {
                return new String[]{};
            }
            return connectorRemoteNetwork.getService().getICCID();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
