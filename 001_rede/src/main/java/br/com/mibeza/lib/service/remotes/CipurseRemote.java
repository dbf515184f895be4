/*
 * Forwards card operations to the card service bound through a connector, so callers get plain int
 * codes instead of RemoteException. Each method asks the connector for the service on every call,
 * so calls work only between connectService completing its bind and disconnectService. When
 * nothing is bound, or the remote call throws, the result is -1 and the exception is only printed.
 */
package br.com.mibeza.lib.service.remotes;

import android.os.RemoteException;

import br.com.mibeza.lib.service.Connector;
import br.com.mibeza.posservice.ICipurseService;

import java.util.List;

public class CipurseRemote {

    Connector<ICipurseService> connector;

    public CipurseRemote(Connector<ICipurseService> connector){
        this.connector=connector;
    }

    public int open() {
        try {
            if (connector.getService() == null) {
                return -1;
            }
            return connector.getService().open();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int detect() {
        try {
            if (connector.getService() == null) {
                return -1;
            }
            return connector.getService().detect();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * inBuf and outBuf go to the service unchanged; a -1 here cannot be told apart from a -1 that
     * the service itself returns.
     */
    public int transmitApdu(byte[] inBuf, List outBuf) {
        try {
            if (connector.getService() == null) {
                return -1;
            }
            return connector.getService().transmitApdu(inBuf, outBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int close() {
        try {
            if (connector.getService() == null) {
                return -1;
            }
            return connector.getService().close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
