// Stand-in for the EMV tool library's HexUtil: hands on to ber-tlv's.
package com.emv.tool.tlv;

public final class HexUtil {
    private HexUtil() {
    }

    public static byte[] parseHex(String hex) {
        return com.payneteasy.tlv.HexUtil.parseHex(hex);
    }
}
