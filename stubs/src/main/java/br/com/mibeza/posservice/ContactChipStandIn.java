// Stand-in for the terminal's contact chip reader with a chip card inserted, answering APDUs in memory.
package br.com.mibeza.posservice;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

public class ContactChipStandIn extends ICipurseService.Stub {
    /** The application the chip holds. */
    public static final byte[] AID = {(byte) 0xA0, 0x00, 0x00, 0x05, 0x07, 0x01, 0x00};
    private final SecureRandom random = new SecureRandom();
    private boolean open;
    private boolean inserted = true;
    private boolean powered;

    public synchronized void insert() {
        inserted = true;
    }

    public synchronized void remove() {
        inserted = false;
        powered = false;
    }

    @Override
    public synchronized int open() {
        open = true;
        return 0;
    }

    @Override
    public synchronized int detect() {
        powered = open && inserted;
        return powered ? 0 : -1;
    }

    @Override
    public synchronized int close() {
        open = false;
        powered = false;
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized int transmitApdu(byte[] in, List out) {
        out.clear();
        if (!powered) return -1;
        for (byte b : respond(in)) out.add(b);
        return 0;
    }

    private byte[] respond(byte[] apdu) {
        if (apdu == null || apdu.length < 4) return sw(0x6700);
        int ins = apdu[1] & 0xFF;
        if (ins == 0xA4 && apdu.length >= 5 && (apdu[2] & 0xFF) == 0x04) {
            int lc = apdu[4] & 0xFF;
            if (apdu.length < 5 + lc) return sw(0x6700);
            byte[] aid = Arrays.copyOfRange(apdu, 5, 5 + lc);
            if (!Arrays.equals(aid, AID)) return sw(0x6A82);
            // FCI template: 6F { 84 AID, A5 {} }
            byte[] fci = new byte[6 + aid.length + 2];
            fci[0] = 0x6F; fci[1] = (byte) (4 + aid.length);
            fci[2] = (byte) 0x84; fci[3] = (byte) aid.length;
            System.arraycopy(aid, 0, fci, 4, aid.length);
            fci[4 + aid.length] = (byte) 0xA5; fci[5 + aid.length] = 0;
            fci[fci.length - 2] = (byte) 0x90; fci[fci.length - 1] = 0;
            return fci;
        }
        if (ins == 0x84) {
            // Le 00 gives 8 bytes here. In ISO 7816-4, a short Le of 00 asks for 256.
            int le = apdu.length > 4 && apdu[4] != 0 ? apdu[4] & 0xFF : 8;
            byte[] challenge = new byte[le + 2];
            random.nextBytes(challenge);
            challenge[le] = (byte) 0x90; challenge[le + 1] = 0;
            return challenge;
        }
        return sw(0x6D00);
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }
}
