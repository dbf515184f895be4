// Stand-in for the terminal's contactless reader with a Mifare Classic 1K card on it, kept in memory.
package br.com.mibeza.posservice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MifareCardStandIn extends IMifareService.Stub {
    public static final int WAITING = 62333;
    public static final int ERR_PARAM = 0xf447;
    public static final int ERR_NO_OPEN = 0xf446;
    public static final int ERR_NOT_ACTIVATED = 0xf445;
    public static final int ERR_AUTHENTICATION = 0xf440;
    public static final int ERR_NOT_AUTHENTICATED = 0xf43f;
    public static final int ERR_INVALID_VALUE = 0xf43e;
    public static final int ERR_NOT_ALLOWED = 0xf434;
    private static final int KEY_A = 0x41;
    private static final int INCREMENT = 43;
    private static final int DECREMENT = 45;
    private static final int COPY = 62;

    private final byte[][] blocks = new byte[64][16];
    private final byte[] serial = {0x3A, 0x5C, 0x71, (byte) 0x9E};
    private boolean open;
    private boolean present = true;
    private int cardType = 2;
    private boolean activated;
    private int authenticatedSector = -1;
    /** A reader error that detection answers instead of a card, when set. */
    public volatile Integer detectError;

    public MifareCardStandIn() {
        blocks[0] = new byte[]{0x3A, 0x5C, 0x71, (byte) 0x9E, (byte) 0x89, 0x08, 0x04, 0x00,
                0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69};
        for (int sector = 0; sector < 16; sector++) {
            // transport configuration: keys A and B all FF, access bits FF 07 80 69
            byte[] trailer = blocks[sector * 4 + 3];
            Arrays.fill(trailer, (byte) 0xFF);
            trailer[6] = (byte) 0xFF; trailer[7] = 0x07; trailer[8] = (byte) 0x80; trailer[9] = 0x69;
        }
    }

    /** Puts a card of the given type on the reader. */
    public synchronized void present(int type) {
        present = true;
        cardType = type;
    }

    /** Takes the card off the reader. */
    public synchronized void remove() {
        present = false;
        activated = false;
        authenticatedSector = -1;
    }

    public synchronized byte[] block(int block) {
        return blocks[block].clone();
    }

    @Override
    public synchronized int open() {
        open = true;
        return 0;
    }

    @Override
    public synchronized int close() {
        open = false;
        activated = false;
        authenticatedSector = -1;
        return 0;
    }

    @Override
    public synchronized int detectWithMode(int mode) {
        if (!open) return ERR_NO_OPEN;
        if (detectError != null) return detectError;
        if (!present) {
            // a poll of the field finds no card for a few milliseconds before it answers
            try {
                wait(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return WAITING;
        }
        activated = true;
        return 0;
    }

    @Override
    public synchronized Map getCardInfo() {
        Map<String, Object> info = new HashMap<>();
        if (!activated) return info;
        info.put("card_type", cardType);
        info.put("card_channel", 0);
        info.put("card_serial", serial.clone());
        info.put("card_attributes", new byte[]{0x00, 0x04, 0x08});
        return info;
    }

    @Override
    public synchronized int authenticate(int keyType, int block, byte[] key, byte[] cardSerial) {
        authenticatedSector = -1;
        if (!activated) return ERR_NOT_ACTIVATED;
        if (block < 0 || block >= 64 || key == null || key.length < 6) return ERR_PARAM;
        if (cardSerial != null && !Arrays.equals(cardSerial, serial)) return ERR_AUTHENTICATION;
        byte[] trailer = blocks[block / 4 * 4 + 3];
        int from = keyType == KEY_A ? 0 : 10;
        if (!Arrays.equals(Arrays.copyOfRange(trailer, from, from + 6), Arrays.copyOf(key, 6))) {
            return ERR_AUTHENTICATION;
        }
        authenticatedSector = block / 4;
        return 0;
    }

    /**
     * Only the sector of the last successful authentication is checked, never the trailer's access
     * bits, so any read, write or value operation there is allowed, unlike a real card of this
     * kind, whose access conditions can forbid some.
     */
    private int check(int block) {
        if (block < 0 || block >= 64) return ERR_PARAM;
        if (!activated) return ERR_NOT_ACTIVATED;
        return block / 4 == authenticatedSector ? 0 : ERR_NOT_AUTHENTICATED;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized int read(int block, List out) {
        int result = check(block);
        if (result != 0) return result;
        byte[] data = blocks[block].clone();
        // key A is never readable
        if (block % 4 == 3) Arrays.fill(data, 0, 6, (byte) 0);
        out.clear();
        for (byte b : data) out.add(b);
        return 0;
    }

    @Override
    public synchronized int write(int block, byte[] data) {
        int result = check(block);
        if (result != 0) return result;
        if (block == 0) return ERR_NOT_ALLOWED;
        if (data == null || data.length != 16) return ERR_PARAM;
        blocks[block] = data.clone();
        return 0;
    }

    @Override
    public synchronized int operate(int type, int srcBlock, int dstBlock, int value) {
        int result = check(srcBlock);
        if (result == 0) result = check(dstBlock);
        if (result != 0) return result;
        if (srcBlock % 4 == 3 || dstBlock % 4 == 3 || dstBlock == 0) return ERR_NOT_ALLOWED;
        if (type == COPY) {
            blocks[dstBlock] = blocks[srcBlock].clone();
            return 0;
        }
        if (type != INCREMENT && type != DECREMENT) return ERR_PARAM;
        Integer current = valueOf(blocks[srcBlock]);
        if (current == null) return ERR_INVALID_VALUE;
        blocks[dstBlock] = valueBlock(type == INCREMENT ? current + value : current - value, srcBlock);
        return 0;
    }

    /** The value a value block holds (stored three times, once inverted), or null for another block. */
    public static Integer valueOf(byte[] block) {
        int v = le(block, 0), inverted = le(block, 4), copy = le(block, 8);
        boolean address = block[12] == block[14] && block[13] == block[15] && (byte) ~block[12] == block[13];
        return v == copy && v == ~inverted && address ? v : null;
    }

    public static byte[] valueBlock(int value, int address) {
        byte[] block = new byte[16];
        for (int i = 0; i < 4; i++) {
            block[i] = block[i + 8] = (byte) (value >> (8 * i));
            block[i + 4] = (byte) ~(value >> (8 * i));
        }
        block[12] = block[14] = (byte) address;
        block[13] = block[15] = (byte) ~address;
        return block;
    }

    private static int le(byte[] b, int from) {
        return (b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8 | (b[from + 2] & 0xFF) << 16 | (b[from + 3] & 0xFF) << 24;
    }
}
