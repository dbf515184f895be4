/*
 * Static helpers for card-payment code running on an Android terminal. The EMV helpers parse a
 * BER-TLV buffer, then walk a requested tag list with getTagBytesCount to find where each tag
 * ends, copying each matching TLV into a new block in the order the tags were requested. Other
 * groups handle string padding and truncation, card and track masking, amount and PIN prompt text
 * for a display, factory key slot mapping, reflective calls to hidden Android APIs, and device
 * status read from system services or shell commands. The only shared mutable state is a
 * main-looper Handler used for delayed posts, and timerStart's deadline is meant to be passed to
 * timerCheck.
 */
package br.com.mibeza.lib.utils;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import br.com.mibeza.lib.provider.ServiceDeviceProvider;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import br.com.mibeza.systemservice.IPositivoSystemService;
import com.payneteasy.tlv.HexUtil;

import com.pos.sdk.accessory.PosAccessoryManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public class Util {
  private static final String TAG = "Util";
  /**
   * Bound to the main looper, so actions posted through it run on the UI thread whichever thread
   * posts them.
   */
  private static Handler mHandler = new Handler(Looper.getMainLooper());

  /**
   * Factory key indices matched by the two key-slot mapping methods below; the values are not
   * consecutive.
   */
  public static final int firstKeyFactory  = 2;
  public static final int secondKeyFactory = 8;
  public static final int thirdKeyFactory  = 3;
  public static final int fourthKeyFactory = 4;
  public static final int fifthKeyFactory  = 5;

  private static IPositivoSystemService positivoSystemService;

  /**
   * postDelay is in milliseconds.
   */
  public static void runOnUiThreadPostDelay(Runnable action, int postDelay) {
    mHandler.postDelayed(action, postDelay);
  }

  /**
   * Turns a relative timeout into an absolute deadline in epoch milliseconds; a zero or negative
   * timeout gives -1, which timerCheck never reports as expired.
   */
  public static long timerStart(long timeout) {
    return (timeout > 0) ? System.currentTimeMillis() + timeout : -1;
  }

  /**
   * True only for a positive deadline already passed: timerStart(5000) at clock 1000 gives 6000,
   * and this stays false until the clock passes 6000.
   */
  public static boolean timerCheck(long timeStamp) {
    return timeStamp > 0 && timeStamp < System.currentTimeMillis();
  }

  /**
   * Strings no longer than len are never padded, only get spaces turned into '0' when
   * fillWithZeros is set; longer strings are cut to their first len characters with no
   * replacement. Example: ("12 4", 6) gives "1204", ("123456", 4) gives "1234".
   */
  public static String adjustString(String orig, int len, boolean fillWithZeros) {

    if (len >= orig.length()) {
      if (fillWithZeros) {
        return orig.replace(' ', '0');
      } else {
        return orig;
      }
    } else
      return orig.substring(0, len);
  }

  public static String adjustString(String orig, int len) {
    return adjustString(orig, len, true);
  }

  /**
   * Returns the BER tag length at aOffset. If the low five bits of the first byte are not all set,
   * the tag is one byte; otherwise it is two bytes plus one per following byte with its high bit
   * set, scanning at most nine bytes. Example: 9F 02 gives 2, 9F 81 01 gives 3.
   */
  public static int getTagBytesCount(byte[] aBuf, int aOffset) {
    if ((aBuf[aOffset] & 0x1F) != 0x1F) {
      return 1;
    } else {
      int len = 2;
      for (int i = aOffset + 1; ((i < aOffset + 10) && ((aBuf[i] & 0x80) == 0x80)); i++) {
        len++;
      }
      return len;
    }
  }

  /**
   * Result is "000", then the TLV byte count as three decimal digits, then the TLV bytes in hex; 5
   * found bytes give "000005" plus 10 hex characters. With no tags only "000" is returned.
   */
  @SuppressLint("DefaultLocale")
  public static String getOutputTagsList(String tags, String tagsOpt, byte[] data) {

    String output = "000";
    if (tags != null && !tags.isEmpty()) {
      byte[] filledTags;
      if (tagsOpt == null || tagsOpt.isEmpty()) {
        filledTags = get55EmvData(tags, data);
      } else {
        filledTags = get55EmvData(tags + tagsOpt, data);
      }
      output += String.format("%03d", filledTags.length);
      output += HexUtil.toHexString(filledTags);
    }

    return output;
  }

  /**
   * Looks up each requested tag in buff and adds the found TLV to a builder, in request order;
   * tags absent from buff are skipped and a tag listed twice is added twice.
   */
  public static BerTlvBuilder get55EmvData(List<String> tagsEMV, byte[] buff) {
    BerTlvBuilder emvBerTlvBuilder = new BerTlvBuilder();
    BerTlvParser berTlvParser = new BerTlvParser();
    BerTlvs berTlvs = berTlvParser.parse(buff);

    // parse sequence of tags and write each corresponding TLV
    StringBuilder sb = new StringBuilder();
    for (String tag : tagsEMV) {
      sb.append(tag).substring(1);
    }
    // Uses the hex parser from the com.emv.tool package, unlike the String overload, which uses
    // the TLV library's own.
    byte[] tagList = com.emv.tool.tlv.HexUtil.parseHex(sb.toString());
    // i moves forward by tagBytesCount, so each multi-byte tag is tried once as a whole.
    for (int i = 0; i < tagList.length; i++) {

      int tagBytesCount = getTagBytesCount(tagList, i);
      BerTag tag = new BerTag(tagList, i, tagBytesCount);

      // find gives null when the tag is not in the parsed buffer, which the check below relies on.
      BerTlv tlv = berTlvs.find(tag);
      if (tlv != null) {
        Log.e(TAG, "EMV TAG " + tag);
        emvBerTlvBuilder.addBerTlv(tlv);
      }
      // Example: at i = 0 with tag 9F 02 the count is 2, so i becomes 1 and the loop's i++ lands
      // on 2.
      i += tagBytesCount - 1;
    }

    // The array is built only for the log line; callers get the builder itself.
    tagList = emvBerTlvBuilder.buildArray();
    Log.e("", "EMV DATA " + com.emv.tool.BCDHelper.bcdToString(tagList, 0, tagList.length));

    return emvBerTlvBuilder;
  }

  /**
   * tagsEMV is one hex string of concatenated tags, e.g. "9F025F2A" for tags 9F02 and 5F2A.
   * Returns the encoded TLVs found in data, in request order, with no logging.
   */
  public static byte[] get55EmvData(String tagsEMV, byte[] data) {
    BerTlvBuilder emvBerTlvBuilder = new BerTlvBuilder();
    BerTlvParser berTlvParser = new BerTlvParser();
    BerTlvs berTlvs = berTlvParser.parse(data);

    // parse sequence of tags and write each corresponding TLV
    byte[] tagList = HexUtil.parseHex(tagsEMV);
    for (int i = 0; i < tagList.length; i++) {
      int tagBytesCount = getTagBytesCount(tagList, i);
      BerTag tag = new BerTag(tagList, i, tagBytesCount);
      BerTlv tlv = berTlvs.find(tag);
      if (tlv != null) {
        emvBerTlvBuilder.addBerTlv(tlv);
      }
      i += tagBytesCount - 1;
    }
    return emvBerTlvBuilder.buildArray();
  }

  /**
   * Reads a system property through the hidden android.os.SystemProperties.get(key, def) by
   * reflection. IllegalArgumentException is rethrown; any other failure, such as the class or
   * method not being found, yields def.
   */
  public static String getProperty(String key, String def) throws IllegalArgumentException {
    String ret = def;
    try {
      Class<?> systemProperties = Class.forName("android.os.SystemProperties");
      Class<?>[] paramTypes = {String.class, String.class};
      Method get = systemProperties.getMethod("get", paramTypes);
      Object[] params = {key, def};
      // get is static, so Method.invoke ignores the receiver argument.
      ret = (String) get.invoke(systemProperties, params);
    } catch (IllegalArgumentException iAE) {
      throw iAE;
    } catch (Exception e) {
      ret = def;
    }
    return ret;
  }

  /**
   * Same lookup as the List overload of get55EmvData, but tags are parsed with the TLV library's
   * hex parser and each found tag is logged at debug level.
   */
  public static BerTlvBuilder getPicc55EmvData(List<String> tagsEMV, byte[] buff) {
    BerTlvBuilder emvBerTlvBuilder = new BerTlvBuilder();
    BerTlvParser berTlvParser = new BerTlvParser();
    BerTlvs berTlvs = berTlvParser.parse(buff);

    // parse sequence of tags and write each corresponding TLV
    StringBuilder sb = new StringBuilder();
    for (String tag : tagsEMV) {
      sb.append(tag).substring(1);
    }

    byte[] tagList = HexUtil.parseHex(sb.toString());
    for (int i = 0; i < tagList.length; i++) {

      int tagBytesCount = getTagBytesCount(tagList, i);
      BerTag tag = new BerTag(tagList, i, tagBytesCount);

      BerTlv tlv = berTlvs.find(tag);
      if (tlv != null) {
        Log.d("", "EMV TAG " + tag);
        emvBerTlvBuilder.addBerTlv(tlv);
      }
      i += tagBytesCount - 1;
    }

    tagList = emvBerTlvBuilder.buildArray();
    Log.e("", "EMV DATA " + com.emv.tool.BCDHelper.bcdToString(tagList, 0, tagList.length));

    return emvBerTlvBuilder;
  }

  public static String padRight(String pad, int size) {
      return padRight(pad, size, " ");
  }

  /**
   * Appends padChar size - length times, e.g. ("ab", 5, "-") gives "ab---". A pad longer than size
   * gives a negative count, which Kotlin's repeat rejects with IllegalArgumentException; strings
   * are never cut. A multi-character padChar is repeated whole.
   */
  public static String padRight(String pad, int size, String padChar) {
      int sizeToFill = size - pad.length();
      pad += StringsKt.repeat(padChar, sizeToFill);
      return pad;
  }

  public static String fillOutputParameter(int sizeToFill) {
      return StringsKt.repeat(" ", sizeToFill);
  }

  /**
   * Each filler is U+00A0 rather than an ordinary space.
   */
  public static String fillOutputParameterUniCode(int sizeToFill) {
      return StringsKt.repeat("\u00A0", sizeToFill);
  }

  public static String getCurrentTimestamp() {
    // Twelve digits in the device's default time zone.
    SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
    Date myDate = new Date();
    return timeStampFormat.format(myDate);
  }

  /**
   * "0" gives false and "1" gives true; any other text gives false with a log line, and null
   * throws NullPointerException from equals.
   */
  public static Boolean stringToBoolean(String str) {
    if (str.equals("0"))
      return false;
    else if (str.equals("1"))
      return true;
    else {
      Log.e(TAG, "Boolean value != (0 or 1). Considering false");
      return false;
    }
  }

  /**
   * Result holds all of b1 followed by all of b2.
   */
  public static byte[] concatArrayBytes(byte[] b1, byte[] b2) {
    byte[] concat = new byte[b1.length + b2.length];
    System.arraycopy(b1, 0, concat, 0, b1.length);
    System.arraycopy(b2, 0, concat, b1.length, b2.length);
    return concat;
  }

  /**
   * Accepts "yyMMdd" or "yyMM"; returns null if parsing fails. SimpleDateFormat is lenient by
   * default, so out-of-range fields roll over rather than fail.
   */
  public static Date yymmddToDate(String dateString) {
    Date date = null;

    SimpleDateFormat format;

    Log.d(TAG, "DATA RECEBIDA: " + dateString);
    // A "yyMM" date gets the last day of its month added. February gets 29 in a leap year: the
    // two-digit years stand for 2000-2099, where every year divisible by 4 is one.
    if (dateString.length() == 4) {

      // Non-digit month characters throw NumberFormatException, which is not caught here.
      int mes = Integer.parseInt(dateString.substring(2, 4));
      Log.d(TAG, "MES PARA CALCULAR: " + mes);
      switch (mes) {
        case 2: // Fevereiro
          dateString += Integer.parseInt(dateString.substring(0, 2)) % 4 == 0 ? "29" : "28";
          break;
        case 4: // Abril
        case 6: // Junho
        case 9: // Setembro
        case 11:
          dateString += "30";
          break;
        default:
          dateString += "31";
          break;
      }
    }
    Log.d(TAG, "DATA ALTERADA: " +  dateString);
    format = new SimpleDateFormat("yyMMdd");
    try {
      date = format.parse(dateString);
    } catch (ParseException e) {
      // On failure the trace is printed and date stays null.
      e.printStackTrace();
    }
    return date;
  }

  /**
   * Only a one-character index gets a leading zero; any other length, including empty, is returned
   * unchanged.
   */
  public static String addZeroToAcquirerId(String acqIndex) {
    if (acqIndex.length() == 1) {
      acqIndex = "0" + acqIndex;
    }
    return acqIndex;
  }

  /**
   * Returns card with a middle run replaced by '*'. maskType 0 keeps every character; otherwise
   * its hex digits choose how many leading and trailing characters stay visible.
   */
  public static String maskCard(String card, int maskType) {

    if (card == null || card.length() == 0) {
      return card;
    }

    String replaceSymbol = "*";

    int inFrontMask = card.length();
    int endMask = card.length();

    if (maskType != 0) {

      // The hex rendering is read back as decimal digit pairs: 0x0604 becomes "0604", keeping 6
      // leading and 4 trailing characters, so "1234567890123456" gives "123456******3456".
      String inFrontString = Util.adjustString(String.format("%04x", maskType), 4).substring(0, 2);
      String endString = Util.adjustString(String.format("%04x", maskType), 4).substring(2, 4);

      if (!inFrontString.equals("")) {
        inFrontMask = Integer.parseInt(inFrontString);
      }

      if (!endString.equals("")) {
        endMask = Integer.parseInt(endString);
      }
    }

    StringBuilder maskCard = new StringBuilder();

    for (int i = 0; i < card.length(); i++) {

      // Characters from inFrontMask up to length - endMask (exclusive) are masked; when the two
      // counts cover the whole string nothing is masked.
      if (i >= inFrontMask && i < card.length() - endMask) {
        maskCard.append(replaceSymbol);
      } else {
        maskCard.append(card.charAt(i));
      }
    }

    return maskCard.toString();
  }

  /**
   * Keeps track 1 up to seven characters past its last '^', which in the track 1 layout covers the
   * four-digit expiry and three-digit service code. Without '^' the input is returned as is; fewer
   * than seven following characters make substring throw.
   */
  public static String parseTrack1(String track1) {
    String output = track1;
    int lastIndex = 0;
    Pattern pattern = Pattern.compile("\\^");
    Matcher matcher = pattern.matcher(track1);

    while (matcher.find()) {
      lastIndex = matcher.end();
    }

    if (lastIndex != 0) {
      output = track1.substring(0, lastIndex + 7);
    }

    return output;
  }

  public static String parseTrack1PanMask(String track1, String maskType){
    String output = track1;
    int lastIndex = 0;
    Pattern pattern = Pattern.compile("\\^");
    Matcher matcher = pattern.matcher(track1);

    // The first '^' marks the end of the PAN field, unlike parseTrack1, which uses the last one.
    if (matcher.find()) {
      lastIndex = matcher.end();
    }
    if (lastIndex != 0) {
      output = maskCardTrackInc(track1.substring(0, lastIndex-1), maskType);
      // Masking keeps the length, so the substring resumes the trimmed track at the '^' right
      // after the masked PAN.
      output = output.concat(parseTrack1(track1).substring(output.length()));
    }

    return output;
  }

  /**
   * Keeps track 2 up to seven characters past the first '=', the expiry and service code in the
   * track 2 layout; without '=' the input is returned unchanged.
   */
  public static String parseTrack2(String track2) {
    String output = track2;
    int lastIndex = 0;
    Pattern pattern = Pattern.compile("=");
    Matcher matcher = pattern.matcher(track2);
    if (matcher.find()) {
      lastIndex = matcher.end();
    }
    if (lastIndex != 0) {
      output = track2.substring(0, lastIndex + 7);
    }

    return output;
  }

  public static String parseTrack2PanMask(String track2, String maskType){
    String output = track2;
    int lastIndex = 0;
    Pattern pattern = Pattern.compile("=");
    Matcher matcher = pattern.matcher(track2);
    if (matcher.find()) {
      lastIndex = matcher.end();
    }

    if (lastIndex != 0) {
      // Masks only the PAN before '=', then appends the trimmed track from the separator onward.
      output = maskCardTrackInc(track2.substring(0, lastIndex-1), maskType);
      output = output.concat(parseTrack2(track2).substring(output.length()));
    }

    return output;
  }

  /**
   * maskType is decimal text: three characters give one leading digit and two trailing digits of
   * counts, four characters two and two; any other length returns card unmasked. Example: "604" on
   * "4111111111111111" gives "411111******1111".
   */
  public static String maskCardTrackInc(String card, String maskType) {

    if (card == null || card.length() == 0) {
      return card;
    }

    String replaceSymbol = "*";

    int inFrontMask = 0;
    int endMask = 0;
    String maskTypeStr = maskType;

    if (maskTypeStr.length() == 3) {
      inFrontMask = Integer.parseInt(maskTypeStr.substring(0, 1));
      endMask = Integer.parseInt(maskTypeStr.substring(1, 3));
    } else if(maskTypeStr.length() == 4) {
      inFrontMask = Integer.parseInt(maskTypeStr.substring(0, 2));
      endMask = Integer.parseInt(maskTypeStr.substring(2, 4));
    } else {
      return card;
    }


    StringBuilder maskCard = new StringBuilder();

    int cardLength = card.length();
    for (int i = 0; i < cardLength; i++)
    {
      if (i >= inFrontMask && i < cardLength - endMask) {
        maskCard.append(replaceSymbol);
      } else {
        maskCard.append(card.charAt(i));
      }
    }

    return maskCard.toString();
  }



  /**
   * Formats cents with a comma decimal mark and dot thousands separators: 5 gives "0,05", 42 gives
   * "0,42", 1234567 gives "12.345,67".
   */
  public static String formatAmountAbecs(long amount) {

    String strAmount = String.valueOf(amount);
    StringBuilder sb = new StringBuilder(strAmount);
    String strReturn;

    if(strAmount.length() > 2) {
      strReturn = sb.insert(strAmount.length()-2, ',').toString();
      if (strAmount.length() > 5) strReturn = sb.insert(strReturn.length()-6, '.').toString();
      if (strAmount.length() > 8) strReturn = sb.insert(strReturn.length()-10, '.').toString();
      if (strAmount.length() > 11) strReturn = sb.insert(strReturn.length()-14, '.').toString();
    } else if (strAmount.length() == 2) {
      strReturn = "0," + strAmount;
    } else {
      strReturn = "0,0" + strAmount;
    }

    return strReturn;
  }

  /**
   * Builds a PIN prompt whose second half is "SENHA:" padded to 16 characters. The first half
   * right-aligns the amount in 16 characters with U+00A0 fillers, led by "VALOR:" when the amount
   * text is at most 9 characters. Example: 1050 gives "10,50", so 16 - (6 + 5) = 5 fillers. Amount
   * 0 gives the fixed prompt.
   */
  public static String fillDefaultMsgDisplay(long amount) {

    String msgDisplay = " DIGITE A SENHA                 ";

    if (amount == 0) {
      return msgDisplay;
    }

    String amountFormatted = formatAmountAbecs(amount);
    int valueOutputSize = amountFormatted.length();
    String secretWord = "SENHA:          ";

    if (valueOutputSize > 9) {
      if(valueOutputSize == 16) {
        return amountFormatted  + secretWord;
      } else {
        msgDisplay = fillOutputParameterUniCode(16 - valueOutputSize);
        return msgDisplay + amountFormatted + secretWord;
      }
    } else {
      String prefix = "VALOR:";
      msgDisplay = fillOutputParameterUniCode(16 - (prefix.length() + valueOutputSize));
      return prefix + msgDisplay + amountFormatted +  secretWord;
    }
  }

  /**
   * Up to API 25 reads Build.SERIAL; on API 26 to 28 calls Build.getSerial() only if
   * READ_PHONE_STATE is granted; later versions or a missing permission return "Unknown".
   */
  public static String getSerialNumber(Context context, ServiceDeviceProvider serviceDeviceProvider) {
    String serialNo = "Unknown";
    if (Build.VERSION.SDK_INT <= 28) {
      if (Build.VERSION.SDK_INT > 25) {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
          serialNo = Build.getSerial();
        }
      } else {
        serialNo = Build.SERIAL;
      }
    }
    Log.d(TAG, "Serial Number: " + serialNo);
    return serialNo;
  }

  /**
   * PIN key slot for a factory index: 2 gives 1, 8 gives 3, 3 gives 5, 4 gives 7, 5 gives 9; any
   * other index gives 0.
   */
  public static final int getPinKeyFromFactoryParameters(int keyIndex)
  {
    int returnValue;
    switch (keyIndex)
    {
      case Util.firstKeyFactory:
        returnValue = 1;
        break;

      case Util.secondKeyFactory:
        returnValue = 3;
        break;

      case Util.thirdKeyFactory:
        returnValue = 5;
        break;
      case Util.fourthKeyFactory:
        returnValue = 7;
        break;

      case Util.fifthKeyFactory:
        returnValue = 9;
        break;

      default:
        returnValue = 0;
        break;
    }

    return returnValue;
  }

  /**
   * Data key slot for the same indices, always one more than the PIN slot: 2 gives 2, 8 gives 4, 3
   * gives 6, 4 gives 8, 5 gives 10; others give 0.
   */
  public static final int getDataKeyFromFactoryParameters (int keyIndex)
  {
    int returnValue;
    switch (keyIndex)
    {
      case Util.firstKeyFactory:
        returnValue = 2;
        break;

      case Util.secondKeyFactory:
        returnValue = 4;
        break;

      case Util.thirdKeyFactory:
        returnValue = 6;
        break;
      case Util.fourthKeyFactory:
        returnValue = 8;
        break;

      case Util.fifthKeyFactory:
        returnValue = 10;
        break;

      default:
        returnValue = 0;
        break;
    }

    return returnValue;
  }

  /**
   * Calls the hidden ConnectivityManager.getGlobalProxy by reflection; any failure prints a trace
   * and returns null.
   */
  public static ProxyInfo getGlobalProxy(Context context) {
    ProxyInfo proxy = null;
    try {
      ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      Method getGlobalProxy = ConnectivityManager.class.getMethod("getGlobalProxy");
      proxy = (ProxyInfo) getGlobalProxy.invoke(connManager);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return proxy;
  }

  /**
   * True only when the reflective call returns normally; exceptions thrown by the call arrive
   * wrapped and are caught, giving false.
   */
  public static boolean setGlobalProxy(Context context, ProxyInfo proxyInfo) {
    try {
      ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      Method setGlobalProxy = ConnectivityManager.class.getMethod("setGlobalProxy", new Class[]{ProxyInfo.class});
      setGlobalProxy.invoke(connManager, proxyInfo);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Absolute block number with four blocks per sector: sector 3, block 1 gives 13.
   */
  public static int sectorToBlock(byte sector, byte block) {
    if (sector == 0) {
      return block;
    }
    return sector * 4 + block;
  }

  /**
   * A missing keyguard service counts as not locked.
   */
  public static boolean isScreenLock(Context context) {
    KeyguardManager manager = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));
    if (manager == null) {
      return false;
    }

    return manager.inKeyguardRestrictedInputMode();
  }

  public static boolean isScreenOff(Context context) {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // Not interactive is treated as screen off.
    return !powerManager.isInteractive();
  }

  /**
   * Drops a three-character prefix, splits the rest into two-character hex bytes and joins a byte
   * whose low five bits are all set with the next one. Example: "0009F025F2A95" gives "9F02",
   * "5F2A", "95". Returns null for empty or three-character input; a remainder of at most two
   * characters is added as is.
   */
  public static List<String> tagStringToList(String emvTags) {

    List<String> listTags = null;

    if (!TextUtils.isEmpty(emvTags) && emvTags.length() > 3) {
      listTags = new ArrayList<>();
      String tags = emvTags.substring(3);

      if (tags.length() > 2) {

        List<String> array = splitTags(tags);

        for (int i = 0; i < array.size(); i++) {
          // a first byte with all low five bits set means a two-byte tag
          if ((Integer.parseInt(array.get(i), 16) & 0x1F) == 0x1F) {
            // A trailing first byte with no byte after it is dropped.
            if (i + 1 < array.size()) {
              listTags.add(array.get(i) + array.get(i + 1));
              i++;
            }
          } else {
            listTags.add(array.get(i));
          }
        }

      } else {
        listTags.add(tags);
      }
    }

    return listTags;
  }

  /**
   * Consecutive two-character chunks; a trailing odd character is left out.
   */
  public static List<String> splitTags(String tags) {
    List<String> listTags = new ArrayList<>();
    String regex = "(.{2})";
    Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(tags);
    while (matcher.find()) {
      listTags.add(matcher.group());
    }
    return listTags;
  }

  /**
   * True when every bit of flag is set in value: 0b0110 with 0b0100 is true, with 0b1100 false;
   * flag 0 is always true.
   */
  public static boolean hasFlag(int value, int flag) {
    return (value & flag) == flag;
  }

  /**
   * Reads the thermal zone file through a shell command and divides millidegrees by 1000, so
   * "45000" gives 45.0. No output returns the fixed 51.0f; any exception returns 0.
   */
  public static float cpuTemperature() {
    Process process = null;
    try {
      process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone1/temp");
      process.waitFor();
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = reader.readLine();

      if (line == null) {
        return 51.0f;
      }

      float temp = Float.parseFloat(line);
      return temp / 1000.0f;
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    } finally {
      // destroy also closes the process's streams, which the reader reads from
      if (process != null) process.destroy();
    }
  }

  /**
   * Returns the text before the first '%' on the first dumpsys cpuinfo line containing "TOTAL",
   * e.g. "12% TOTAL: ..." gives "12"; no such line or an exception gives "0".
   */
  public static String cpuUsage() {
    Process process = null;
    try {
      process = Runtime.getRuntime().exec("dumpsys cpuinfo");
      process.waitFor();
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

      String line;
      String[] parts;
      while((line = reader.readLine()) != null) {
        if(line.contains("TOTAL")) {
          parts = line.split("%");
          return parts[0];
        }
      }

      return "0";
    } catch (Exception e) {
      e.printStackTrace();
      return "0";
    } finally {
      if (process != null) process.destroy();
    }
  }

  /**
   * A null Boolean throws NullPointerException on unboxing.
   */
  public static int checkBoolean(Boolean b) {
    return b ? 1 : 0;
  }

  @NotNull
  public static <T> T nullVerifier(T attribute, @NotNull T nullReplacement) {
    return (attribute == null) ? nullReplacement : attribute;
  }

  /**
   * Builds a 20-character string from the accessory version text: the first 10 characters (padded
   * if shorter), then 10 more taken from positions 19 to 24 padded when the text has at least 25
   * characters, the last 10 when it has 10 to 24, or the whole text padded. A null version gives
   * an empty string.
   */
  @Deprecated
  public static @NotNull String getSPFirmwareVersion() {
    PosAccessoryManager posAccessoryManager = PosAccessoryManager.getDefault();
    String spVersion = posAccessoryManager.getVersion(1);
    String firmware = "";
    if (spVersion != null) {
      String firmwareVersion = spVersion.length() >= 10 ?
        spVersion.substring(0, 10) : padRight(spVersion, 10);
      String firmwareDate = "";
      if (spVersion.length() >= 25) {
        firmwareDate = padRight(spVersion.substring(19, 25), 10);
      } else if (spVersion.length() >= 10){
        firmwareDate = spVersion.substring(spVersion.length() - 10);
      } else {
        firmwareDate = padRight(spVersion, 10);
      }

      firmware = firmwareVersion.concat(firmwareDate);
    }
    return firmware;
  }

  public static String stringPadding(int length, char c) {
    // Zero or negative length gives an empty string.
    String padding = "";
    for(int i=0; i < length; i++) padding += c;
    return padding;
  }

  /**
   * Makes the text exactly length characters: null becomes "", a Date becomes yyMMdd, then it is
   * padded with paddingContent or cut. Right padding keeps the leftmost characters when too long,
   * left padding the rightmost: (42, '0', 5, false) gives "00042", ("ABCDEF", ' ', 4, false) gives
   * "CDEF".
   */
  public static <T> String stringfy(T input, char paddingContent, int length, boolean rightPad) {
    String formattedInput;

    if(input == null) {
      formattedInput = "";
    } else {
      formattedInput = input.toString();
    }

    if(input instanceof Date){
      formattedInput = new SimpleDateFormat("yyMMdd").format(input);
    }

    if (formattedInput.length() < length) {
      if (rightPad) {
        formattedInput += stringPadding(length - formattedInput.length(), paddingContent);
      } else {
        formattedInput = stringPadding(length - formattedInput.length(), paddingContent) + formattedInput;
      }
    } else if(formattedInput.length() > length) {
      if (rightPad) {
        formattedInput = formattedInput.substring(0, length);
      } else {
        formattedInput = formattedInput.substring(formattedInput.length() - length);
      }
    }

    return formattedInput;
  }


  /**
   * The replacement has input's type, so a null Date with a Date replacement is still formatted as
   * yyMMdd.
   */
  public static <T> String stringfy(T input, T nullReplacement, char paddingContent, int length, boolean rightPad) {
    T formattedInput = nullVerifier(input, nullReplacement);
    return stringfy(formattedInput, paddingContent, length, rightPad);
  }

  public static <T> String stringfy(T input, String nullReplacement, char paddingContent, int length, boolean rightPad) {
    // The unchecked cast is erased, so a String replacement goes through unchecked and is
    // formatted by its toString.
    T formattedInput = input == null ?
            (T) nullReplacement: input;
    return  stringfy(formattedInput, paddingContent, length, rightPad);
  }

  /**
   * Lists allowed PIN lengths from minLength to maxLength, comma-separated, with "0," in front
   * when bypass is allowed: (4, 6, true) gives "0,4,5,6"; minLength above maxLength gives "" or
   * "0,".
   */
  public static String expPinFormated(int minLength, int maxLength, boolean pinBypass) {
    StringBuilder expPin = new StringBuilder();
    for (int count = minLength; count <= maxLength; count++) {
      expPin.append(count);
      if (count != maxLength) {
        expPin.append(",");
      }
    }
    String result = expPin.toString();
    if (pinBypass) {
      result = "0,".concat(result);
    }
    return result;
  }
}
