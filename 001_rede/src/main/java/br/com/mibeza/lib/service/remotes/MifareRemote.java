/*
 * Wraps the contactless card service obtained from a connector so callers get plain return codes
 * instead of RemoteException. Each method reads the service from the connector again. It returns
 * -1 when nothing is bound (null for the card-info map), and otherwise passes its arguments and
 * the service's result through unchanged. A RemoteException is printed and mapped to the same
 * fallback, so the result alone cannot show whether the service was unbound or the call failed.
 */
package br.com.mibeza.lib.service.remotes;

import android.os.RemoteException;

import br.com.mibeza.lib.service.Connector;
import br.com.mibeza.posservice.IMifareService;

import java.util.List;
import java.util.Map;

public class MifareRemote {

    Connector<IMifareService> connector;

    public MifareRemote(Connector<IMifareService> connector) {
        this.connector = connector;
    }

    public int open() {
        try {
            if (connector.getService() == null) {
                return -1;
            }

            return connector.getService().open();
        } catch (final RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Passes the arguments to the service's authenticate call in the same order; the lengths of
     * the key and serial arrays are not checked here.
     */
    public int auth(final int type, final int block, final byte[] pwdBytes, final byte[] snrBytes) {
        try {
            if (connector.getService() == null) {
                return -1;
            }

            return connector.getService().authenticate(type, block, pwdBytes, snrBytes);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * outBuf is handed to the service as given, and its contents after the call depend entirely on
     * the service.
     */
    public int read(final int block, final List<Byte> outBuf) {
        try {
            if (connector.getService() == null) {
                return -1;
            }

            return connector.getService().read(block, outBuf);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int write(final int block, final byte[] inBuf) {
        try {
            if (connector.getService() == null) {
                return -1;
            }
            return connector.getService().write(block, inBuf);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int operate(final int type, final int srcblk, final int dstblk, final int value) {
        try {
            if (connector.getService() == null) {
                return -1;
            }
            return connector.getService().operate(type, srcblk, dstblk, value);

        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Forwards to the differently named detectWithMode, with mode passed untouched.
     */
    public int detectEx(final int mode) {
        try {
            if (connector.getService() == null) {
                return -1;
            }
            return connector.getService().detectWithMode(mode);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Callers must handle null, which means either no bound service or a failed remote call.
     */
    public Map<String, Object> getCardInfo() {
        try {
            if (connector.getService() == null) {
                return null;
            }
            return connector.getService().getCardInfo();
        } catch (final RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    public int close() {
        try {
            if (connector.getService() == null) {
                return -1;
            }
            return connector.getService().close();
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
