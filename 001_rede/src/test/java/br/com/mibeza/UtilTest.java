/*
 * Checks the static helpers in Util and the Preferences store on a Robolectric application. EMV is
 * three BER-TLV items back to back: tag 5A with 8 value bytes, 9F5A with 5, and 9F02 with 6. The
 * filtering tests pick whole items out of that buffer, and the rest cover tag-list parsing, card
 * masking, track cutting, amount and display formatting, and preference counters.
 */
package br.com.mibeza;

import br.com.mibeza.lib.Preferences;
import br.com.mibeza.lib.utils.Util;

import com.payneteasy.tlv.HexUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    // 5A (PAN), 9F5A (application program id), 9F02 (amount)
    private static final byte[] EMV = HexUtil.parseHex("5A085448280000000007" + "9F5A051108400076" + "9F0206000000001050");

    /**
     * Filtering matches whole tags only: "5A" in the request does not select 9F5A, even though
     * 9F5A ends in 5A. The matched items come back complete, with tag, length and value.
     */
    @Test
    public void emvTagsAreFilteredWholeTagByWholeTag() {
        assertEquals("9F5A051108400076", HexUtil.toHexString(Util.get55EmvData("9F5A", EMV)));
        assertEquals("5A0854482800000000079F0206000000001050",
                HexUtil.toHexString(Util.get55EmvData("5A9F02", EMV)));
        // The 9F02 item is 9 bytes (2 tag + 1 length + 6 value), and the output string starts with
        // "000009" before it. With no tags requested, only "000" remains.
        assertEquals("000009" + "9F0206000000001050", Util.getOutputTagsList("9F02", "", EMV));
        assertEquals("000", Util.getOutputTagsList("", null, EMV));
        assertEquals("9F5A051108400076", HexUtil.toHexString(Util.get55EmvData(List.of("9F5A"), EMV).buildArray()));
        assertEquals("9F5A0511084000769F0206000000001050",
                HexUtil.toHexString(Util.getPicc55EmvData(List.of("9F5A", "9F02"), EMV).buildArray()));
    }

    @Test
    public void tagStringsAreSplitIntoTags() {
        // The first three characters are skipped. The rest is split by the BER rule that a first
        // byte whose low five bits are all set, like 9F, starts a two-byte tag, while 5A stands
        // alone. A string with nothing after that prefix gives null. splitTags instead cuts into
        // plain two-character pieces.
        assertEquals(List.of("9F5A", "5A", "9F02"), Util.tagStringToList("0039F5A5A9F02"));
        assertEquals(List.of("5A"), Util.tagStringToList("0035A"));
        assertNull(Util.tagStringToList("003"));
        assertEquals(List.of("9F", "5A"), Util.splitTags("9F5A"));
    }

    @Test
    public void cardNumbersAreMaskedAndTracksCut() {
        // 0x0604 keeps the first 6 and last 4 digits: "544828", then 6 asterisks, then "0007".
        // With 0x1010, 16 + 16 covers the whole 16-digit number, so nothing is masked. The string
        // form "107" keeps 1 leading and 7 trailing digits, masking the 8 between.
        assertEquals("544828******0007", Util.maskCard("5448280000000007", 0x0604));
        assertEquals("5448280000000007", Util.maskCard("5448280000000007", 0x1010));
        assertEquals("544828******0007", Util.maskCardTrackInc("5448280000000007", "0604"));
        assertEquals("5********0000007", Util.maskCardTrackInc("5448280000000007", "107"));
        String track2 = "5448280000000007=25121010000000000000";
        // Both tracks are cut 7 characters after their last separator ("=" or "^"). The PAN-mask
        // variant then masks the PAN with the same 6/4 rule.
        assertEquals("5448280000000007=2512101", Util.parseTrack2(track2));
        assertEquals("544828******0007=2512101", Util.parseTrack2PanMask(track2, "0604"));
        String track1 = "B5448280000000007^CARDHOLDER/TEST^2512101000000";
        assertEquals("B5448280000000007^CARDHOLDER/TEST^2512101", Util.parseTrack1(track1));
    }

    @Test
    public void amountsAndPaddingAreFormatted() {
        // The input is in hundredths: 123456789 becomes "1.234.567,89", with "." grouping
        // thousands and "," before two decimals. Small values keep a leading zero, as in "0,05".
        assertEquals("1.234.567,89", Util.formatAmountAbecs(123456789));
        assertEquals("0,12", Util.formatAmountAbecs(12));
        assertEquals("0,05", Util.formatAmountAbecs(5));
        // Both messages are 32 characters, two 16-character halves. With amount 0, a centred
        // password prompt is shown. Otherwise, "VALOR:" is padded with non-breaking spaces before
        // "10,50", followed by "SENHA:" and plain spaces.
        assertEquals(" DIGITE A SENHA                 ", Util.fillDefaultMsgDisplay(0));
        assertEquals("VALOR:\u00A0\u00A0\u00A0\u00A0\u00A010,50SENHA:          ", Util.fillDefaultMsgDisplay(1050));
        assertEquals("ab   ", Util.padRight("ab", 5));
        assertEquals("007", Util.adjustString("  7", 3));
        assertEquals(9, Util.sectorToBlock((byte) 2, (byte) 1));
    }

    @Test
    public void preferencesKeepTablesCounterAndEmvState() {
        // Table versions are kept per index and default to "0.0". Each getTransactionCount call
        // advances the counter and returns it zero-padded to five digits. The EMV data reads
        // "Empty" until it is set.
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication(), 3);
        assertEquals("0.0", preferences.getTablesVersion(3));
        preferences.setTablesVersion("1.2", 3);
        assertEquals("1.2", preferences.getTablesVersion(3));
        assertEquals("0.0", preferences.getTablesVersion(4));
        preferences.clearTablesVersion(3);
        assertEquals("0.0", preferences.getTablesVersion(3));
        assertEquals("00001", preferences.getTransactionCount());
        assertEquals("00002", preferences.getTransactionCount());
        assertEquals(0, preferences.getIccStat());
        preferences.setIccStat(5);
        assertEquals(5, preferences.getIccStat());
        assertEquals("Empty", preferences.getEmvData());
        preferences.setEmvData("9F0206000000001050");
        assertEquals("9F0206000000001050", preferences.getEmvData());
    }
}
