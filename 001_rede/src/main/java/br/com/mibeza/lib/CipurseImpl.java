/*
 * Implements the Cipurse contract over a CipurseRemote taken from a ServiceDeviceProvider that the
 * constructor connects. A caller opens the reader with enableReaderForDirectChip, exchanges APDUs
 * with transmitApdu, and ends with powerOff, all on the same remote. transmitApdu converts the hex
 * command to bytes, sends it, and returns the response bytes as hex.
 */
package br.com.mibeza.lib;

import android.content.Context;
import android.util.Log;

import br.com.mibeza.api.cipurse.Cipurse;
import br.com.mibeza.lib.provider.ServiceDeviceProvider;
import br.com.mibeza.lib.service.remotes.CipurseRemote;
import com.payneteasy.tlv.HexUtil;

import com.pos.sdk.utils.PosUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CipurseImpl extends Cipurse {
    public static final String TAG = CipurseImpl.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final int TIMEOUT = -1;
    private final int CARD_DETECTED = 0;

    private Context mContext;
    private final CipurseRemote cipurseRemote;

    public CipurseImpl(Context context) {
        ServiceDeviceProvider serviceDeviceProvider = new ServiceDeviceProvider();
        serviceDeviceProvider.connect(context);
        cipurseRemote = serviceDeviceProvider.getCipurse();
    }

    /**
     * Closes, reopens, then polls detect every 50 ms. The pass count is timeout*1000*0.492/50, so
     * timeout 10 gives 98.4 and allows 99 passes. Returns 0 with the reader left open, or -1 after
     * closing it; a timeout of 0 or below makes no attempt at all.
     */
    @Override
    public int enableReaderForDirectChip(int timeout) {
        cipurseRemote.close();
        cipurseRemote.open();
        int i = 0;
        int delayInMilliseconds = 50;
        boolean detected = false;
        while (i++ < timeout * 1000 * 0.492/delayInMilliseconds) {
            if (cipurseRemote.detect() == 0) {
                Log.d(TAG, "Card DirectChip detected");
                detected = true;
                break;
            }
            PosUtils.delayms(delayInMilliseconds);
        }

        if (detected) {
            return CARD_DETECTED;
        } else {
            cipurseRemote.close();
            return TIMEOUT;
        }
    }

    /**
     * The remote's result code is only logged and never returned, so callers have to judge success
     * from the response itself.
     */
    @Override
    public String transmitApdu(String apduCommand) {
        Log.i(TAG, "TransmitApdu Start");

        byte[] inBuf = PosUtils.hexStringToBytes(apduCommand);
        ArrayList<Byte> rspBuf = new ArrayList<>();

        int result = cipurseRemote.transmitApdu(inBuf, rspBuf);

        byte[] rspBufArray = toPrimitiveArray(rspBuf);
        String apduResponse = HexUtil.toHexString(rspBufArray);

        Log.i(TAG, "TransmitApdu result: " + result);
        Log.i(TAG, "TransmitApdu End");

        return apduResponse;
    }

    @Override
    public void powerOff() {
        Log.i(TAG, "Power Off Start");
        cipurseRemote.close();
        Log.i(TAG, "Power Off End");
    }

    private byte[] toPrimitiveArray(@NotNull List<Byte> list) {
        byte[] primitive = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            primitive[i] = list.get(i);
        }
        return primitive;
    }
}
