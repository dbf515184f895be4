/*
 * Reads hardware facts and drives the keypad light through the system service held by a connector,
 * returning fixed fallbacks instead of errors. Each method fetches the service on every call.
 * While it is unbound, or if the remote call throws, the serial number falls back to "Unknown",
 * the temperature to 0.0 and the light toggle to false.
 */
package br.com.mibeza.lib.service.remotes;

import android.os.RemoteException;

import br.com.mibeza.lib.service.Connector;
import br.com.mibeza.systemservice.IPositivoSystemService;

public class HardwareRemote {

    Connector<IPositivoSystemService> connectorHardwareRemote;

    public HardwareRemote(Connector<IPositivoSystemService> connector) {
        if (connector != null) {
            this.connectorHardwareRemote = connector;
        }
    }

    public String getSerialNumber() {
        try {
            if (connectorHardwareRemote.getService() == null) {
                return "Unknown";
            }
            return connectorHardwareRemote.getService().getSerialNumber();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "Unknown";
    }

    public double getCpuTemperature() {
        try {
            if (connectorHardwareRemote.getService() == null) {
                return 0.0;
            }
            return connectorHardwareRemote.getService().getCpuTemperature();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    /**
     * true calls the timed light method, and false switches the light off with
     * setKeyboardLight(false); a null Boolean throws NullPointerException on unboxing, which the
     * catch does not handle.
     */
    public boolean toggleButtonsLight(Boolean value) {
        try {
            if (connectorHardwareRemote.getService() == null) {
                return false;
            }

            if (value) {
                return connectorHardwareRemote.getService().setOnTimeKeyboardLight();
            }

            return connectorHardwareRemote.getService().setKeyboardLight(false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }
}
