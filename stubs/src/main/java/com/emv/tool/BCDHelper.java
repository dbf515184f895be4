// Stand-in for the EMV tool library's BCDHelper: hands on to ber-tlv's HexUtil.
package com.emv.tool;

import com.payneteasy.tlv.HexUtil;

public final class BCDHelper {
    private BCDHelper() {
    }

    /** The packed digits of length bytes from offset, two to a byte. */
    public static String bcdToString(byte[] bytes, int offset, int length) {
        return HexUtil.toHexString(bytes, offset, length);
    }
}
