// Stand-in for the terminal vendor SDK's PosUtils: only the members the device library calls.
package com.pos.sdk.utils;

import com.payneteasy.tlv.HexUtil;

public final class PosUtils {
    private PosUtils() {
    }

    public static void delayms(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static byte[] hexStringToBytes(String hex) {
        return HexUtil.parseHex(hex);
    }
}
