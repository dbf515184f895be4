/*
 * Drives a contactless reader for Mifare cards through a MifareRemote, plus a CipurseRemote used
 * only to tell combo cards apart; both come from a ServiceDeviceProvider connected in the
 * constructor. detectCards polls on a worker thread until a card answers, stores the card's type,
 * channel, serial and attributes in instance fields, and passes them to the callback;
 * authenticateSector then relies on the stored type and serial. Block reads, writes and value
 * operations map a sector and block to a continuous block number with Util.sectorToBlock and
 * return the remote's result code, where 0 means success. detectInfo is a separate timed probe
 * that classifies the card's technology.
 */
package br.com.mibeza.lib;

import android.content.Context;
import android.util.Log;

import br.com.mibeza.api.mifare.CardReaderInfo;
import br.com.mibeza.api.mifare.Mifare;
import br.com.mibeza.api.mifare.MifareCardCallback;
import br.com.mibeza.api.mifare.MifareTypes;
import br.com.mibeza.lib.mifare.MifareError;
import br.com.mibeza.lib.mifare.card.MifareConstants.AuthType;
import br.com.mibeza.lib.mifare.card.MifareConstants.CardReaderDetectMode;
import br.com.mibeza.lib.mifare.card.MifareConstants.CardTechnology;
import br.com.mibeza.lib.mifare.card.MifareConstants.CardType;
import br.com.mibeza.lib.mifare.card.MifareConstants.OperateBlockType;
import br.com.mibeza.lib.provider.ServiceDeviceProvider;
import br.com.mibeza.lib.service.remotes.CipurseRemote;
import br.com.mibeza.lib.service.remotes.MifareRemote;
import com.payneteasy.tlv.HexUtil;
import br.com.mibeza.lib.utils.Util;

import com.pos.sdk.utils.PosUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class MifareImpl extends Mifare {

    private Context mContext;
    public static final String TAG = MifareImpl.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * These three fields are static, so every instance shares them: a cancelDetection call from
     * any instance stops the executor of the latest detectCards, and the power-off result and the
     * last read are process-wide.
     */
    private static ExecutorService mExecutorServiceMifare = null;
    private static int mPowerOffReturn;
    private static String mReaderResult;

    private final MifareRemote mifareRemote;
    private final CipurseRemote cipurseRemote;

    /**
     * Filled by a successful detectCards and kept until the next one; a later detection whose card
     * map lacks a key leaves the older value in place.
     */
    private int mCardType;
    private int mCardChannel;
    private byte[] mSerialNum, mAttribute;

    public MifareImpl(Context context) {
        mContext = context;

        // prepare the serviceDeviceProvider for connection
        ServiceDeviceProvider serviceDeviceProvider = new ServiceDeviceProvider();
        serviceDeviceProvider.connect(context);
        mifareRemote = serviceDeviceProvider.getMifare();
        cipurseRemote = serviceDeviceProvider.getCipurse();
    }

    /**
     * Opens the Mifare reader and returns the open call's code unchanged.
     */
    @Override
    public  int activateCard() {
        Log.i(TAG, "ActivateCard Start");
        int result = mifareRemote.open();
        Log.i(TAG, "ActivateCard End");
        return result;
    }

    /**
     * Runs only when the stored card type is Classic or Plus; otherwise it returns -1 without
     * touching the card, so detectCards must have succeeded first. The key is sent for the
     * sector's trailer block, sector*4+3 (sector 2 gives block 11), together with the stored
     * serial number.
     */
    @Override
    public  int authenticateSector(MifareTypes mifareTypes, @NotNull byte[] data, byte sector) {
        Log.i(TAG, "Authentication Start");

        int result = -1;
        // only Mifare Classic and Mifare Plus cards are authenticated
        switch (mCardType) {
            case CardType.MIFARE_CLASSIC:
            case CardType.MIFARE_PLUS:
                int keyType = mifareTypes == MifareTypes.TypeA ? AuthType.CLASSIC_A : AuthType.CLASSIC_B;
                int blkNumberTrailer = sector * 4 + 3;
                result = mifareRemote.auth(keyType, blkNumberTrailer, data, mSerialNum);
                break;
            default:
                break;
        }

        Log.i(TAG, result == 0 ? "Auth ok" : "Auth fail");
        Log.i(TAG, "Authentication End");
        return result;
    }

    @Override
    public  int backupBlock(byte sector, byte srcBlk, byte dstBlk) {
        Log.i(TAG, "BackupBlock Start");
        int blockContinuousSrc = Util.sectorToBlock(sector, srcBlk);
        int blockContinuousDst = Util.sectorToBlock(sector, dstBlk);
        // Backup and restore send the same TRANSFER command with source and destination blocks.
        int result = mifareRemote.operate(OperateBlockType.TRANSFER, blockContinuousSrc, blockContinuousDst, 0);
        Log.w(TAG, result == 0 ? "BackupBlock ok " : "BackupBlock fail");
        Log.i(TAG, "BackupBlock End");
        return result;
    }

    /**
     * Acts only while an executor exists and has not terminated. shutdownNow interrupts the
     * worker, whose loop checks the interrupt flag at the top of each pass, and the call then
     * waits up to 100 ms for it to finish.
     */
    @Override
    public  void cancelDetection() {
        Log.i(TAG, "CancelDetection Start");
        if (mExecutorServiceMifare != null && !mExecutorServiceMifare.isTerminated()) {
            mExecutorServiceMifare.shutdownNow();
            Log.w(TAG, "ShutdownNow: " + mExecutorServiceMifare.isShutdown());
            try {
                mExecutorServiceMifare.awaitTermination(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.w(TAG, "Executor has been interrupted", e);
            }

            Log.i(TAG, "CancelDetection End");
        }
    }

    /**
     * The same block serves as source and destination, so the result replaces the stored value in
     * place.
     */
    @Override
    public  int decrementValue(byte sector, byte srcBlk, byte dstBlk) {
        Log.i(TAG, "DecrementValue Start");
        int blockContinuous = Util.sectorToBlock(sector, srcBlk);
        int result = mifareRemote.operate(OperateBlockType.SUBSTRACT, blockContinuous, blockContinuous, dstBlk);
        Log.w(TAG, result == 0 ? "Decrement ok " : "Decrement fail");
        Log.i(TAG, "DecrementValue End");
        return result;
    }

    /**
     * Blocks the caller. The task is submitted, then the executor is shut down so it accepts no
     * more work while the running task continues, and the call waits up to 60 seconds. Callbacks
     * from the worker arrive on the worker thread; the timeout and interrupt errors are raised on
     * the caller's thread.
     */
    @Override
    public  void detectCards(@NotNull MifareCardCallback callback) {
        mExecutorServiceMifare = Executors.newSingleThreadExecutor();
        mExecutorServiceMifare.execute(new Runnable() {
            public void run() {
                Log.i(TAG, "DetectCards Start");
                // Closing first clears any reader left open by an earlier detection or block
                // operation before the polling loop opens it.
                mifareRemote.close();

                // RET_RF_DET_ERR_NO_CARD means still waiting; the loop continues only while
                // detectEx returns that code.
                int code = MifareError.RET_RF_DET_ERR_NO_CARD;
                while (code == MifareError.RET_RF_DET_ERR_NO_CARD) {
                    if (Thread.currentThread().isInterrupted()) break;

                    // The reader is reopened on every pass, including passes that follow a NO_CARD
                    // result without a close.
                    mifareRemote.open();
                    // X is the detect mode requested from detectEx, in both this method and
                    // detectInfo.
                    code = mifareRemote.detectEx(CardReaderDetectMode.X);

                    if (code == MifareError.RET_RF_DET_ERR_NO_CARD) Log.i(TAG, "Detect reader waiting card");

                    // Any code other than NO_CARD ends the loop after exactly one callback, so the
                    // worker reports at most one result per detection.
                    switch (code) {
                        case MifareError.RET_RF_DET_ERR_NO_CARD:
                            // still waiting for a card: keep the reader open
                            continue;
                        case MifareError.PHILIPS_MIFARE_ERR_COMM:
                            Log.e(TAG, "65335: Mifare Card Error Authentication");
                            // Reader error codes are folded into a few callback codes: detect
                            // timeout, not authenticated for PHILIPS_MIFARE_ERR_AUTHEN, and wrong
                            // card type for the other card errors.
                            callback.onError(MifareError.MIFARE_WRONG_CARD_TYPE);
                            break;
                        case MifareError.PHILIPS_MIFARE_ERR_NACK:
                            Log.e(TAG, "65336: Mifare Card Error Nack");
                            callback.onError(MifareError.MIFARE_WRONG_CARD_TYPE);
                            break;
                        case MifareError.PHILIPS_MIFARE_ERR_REJECT:
                            Log.e(TAG, "65332: Mifare Card Error Reject");
                            callback.onError(MifareError.MIFARE_WRONG_CARD_TYPE);
                            break;
                        case MifareError.PHILIPS_MIFARE_ERR_AUTHEN:
                            Log.e(TAG, "65334: Mifare Card Error Authentication");
                            callback.onError(MifareError.MIFARE_NOT_AUTHENTICATED);
                            break;
                        case MifareError.PHILIPS_MIFARE_ERR_CRC:
                            Log.e(TAG, "65333: Mifare Card Error CRC");
                            callback.onError(MifareError.MIFARE_WRONG_CARD_TYPE);
                            break;
                        case MifareError.RET_RF_ERR_NO_OPEN:
                            Log.e(TAG, "62534: Time out");
                            callback.onError(MifareError.MIFARE_DETECT_TIMEOUT);
                            break;
                        case 0:
                            Map<String, Object> cardMap = mifareRemote.getCardInfo();

                            // A type other than Ultralight, Classic or Plus is reported as a wrong
                            // card type, with no onSuccess; the reader still stays open, because
                            // the code is 0.
                            if (cardMap.containsKey("card_type")) {
                                mCardType = (Integer) cardMap.get("card_type");

                                if (!isMifareCard(mCardType)) {
                                    callback.onError(MifareError.MIFARE_WRONG_CARD_TYPE);
                                    break;
                                }
                            }

                            if (cardMap.containsKey("card_channel")) {
                                mCardChannel = (int) cardMap.get("card_channel");
                            }

                            if (cardMap.containsKey("card_serial")) {
                                mSerialNum = (byte[]) cardMap.get("card_serial");
                            }

                            if (cardMap.containsKey("card_attributes")) {
                                mAttribute = (byte[]) cardMap.get("card_attributes");
                            }

                            // Code 0 skips the close below, which leaves the reader open for the
                            // block operations that follow.
                            callback.onSuccess(
                                    new CardReaderInfo(
                                            16,
                                            mCardType,
                                            mCardChannel,
                                            mSerialNum,
                                            mAttribute));
                            break;
                        default:
                            Log.e(TAG, code + ": Other error");
                            callback.onError(code);
                            break;
                    }

                    // Each failure closes the reader, and the loop condition then ends the loop.
                    if (code != 0) {
                        mifareRemote.close();
                    }
                }
            }
        });

        mExecutorServiceMifare.shutdown();

        try {
            // A worker still polling after 60 seconds is stopped, and the wait reported as a
            // timeout.
            if (!mExecutorServiceMifare.awaitTermination(60, TimeUnit.SECONDS)) {
                cancelDetection();
                callback.onError(MifareError.MIFARE_DETECT_TIMEOUT);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Error ");
            // Interruption of the calling thread stops the worker and is reported as a timeout;
            // the thread keeps its interrupt status.
            cancelDetection();
            callback.onError(MifareError.MIFARE_DETECT_TIMEOUT);
            Thread.currentThread().interrupt();
        }

        Log.i(TAG, "DetectCard End");
    }

    @Override
    public  int incrementValue(byte sector, byte srcBlk, byte dstBlk) {
        Log.i(TAG, "incrementValue Start");
        int blockContinuous = Util.sectorToBlock(sector, srcBlk);
        // Mirrors decrementValue: command ADD, with dstBlk passed as the operand argument.
        int result = mifareRemote.operate(OperateBlockType.ADD, blockContinuous, blockContinuous, dstBlk);
        Log.w(TAG, result == 0 ? "Increment ok " : "Increment fail");
        Log.i(TAG, "incrementValue End");
        return result;
    }

    /**
     * Stores the close result in the static mPowerOffReturn, which getPowerOffReturn reads back;
     * nothing is returned to the caller.
     */
    @Override
    public  void powerOff() {
        Log.i(TAG, "Power Off Start");
        mPowerOffReturn = mifareRemote.close();
        Log.i(TAG, "Power Off End");
    }

    /**
     * Copies min(data.length, response size) bytes into the caller's array and leaves the rest
     * untouched: a 16-byte array given a 4-byte response has only data[0..3] replaced. The whole
     * response, whatever its length, is also saved as hex in the static mReaderResult.
     */
    @Override
    public  int readBlock(byte sector, byte block, @NotNull byte[] data) {
        Log.i(TAG, "ReadBlock Start");
        // The capacity is only a sizing hint; the list's actual length comes from what the remote
        // adds.
        List<Byte> rspBuf = new ArrayList<>(data.length);
        int blockContinuous = Util.sectorToBlock(sector, block);
        int result = mifareRemote.read(blockContinuous, rspBuf);

        byte[] readData = toPrimitiveArray(rspBuf);
        Log.w(TAG, result == 0 ? "Read ok" : "Read fail");
        mReaderResult = HexUtil.toHexString(readData);

        for (int i = Math.min(data.length, rspBuf.size()) - 1; i >= 0; i--) {
            data[i] = rspBuf.get(i);
        }

        Log.i(TAG, "ReadBlock End");
        return result;
    }

    /**
     * Makes the same TRANSFER call as backupBlock, with source and destination in the same order.
     */
    @Override
    public  int restoreBlock(byte sector, byte srcBlk, byte dstBlk) {
        Log.i(TAG, "restoreBlock Start");
        int blockContinuousSrc = Util.sectorToBlock(sector, srcBlk);
        int blockContinuousDst = Util.sectorToBlock(sector, dstBlk);
        int result = mifareRemote.operate(OperateBlockType.TRANSFER, blockContinuousSrc, blockContinuousDst, 0);
        Log.w(TAG, result == 0 ? "restoreBlock ok " : "restoreBlock fail");
        Log.i(TAG, "restoreBlock End");
        return result;
    }

    /**
     * Passes the caller's array straight to the remote; its length is not checked here.
     */
    @Override
    public  int writeBlock(byte sector, byte block, @NotNull byte[] data) {
        Log.i(TAG, "WriteBlock Start");
        int blockContinuous = Util.sectorToBlock(sector, block);
        int result = mifareRemote.write(blockContinuous, data);
        Log.w(TAG, result == 0 ? "Write: ok" : "Write fail");
        Log.i(TAG, "WriteBlock End");
        return result;
    }

    /**
     * Polls for up to timeout*1000*0.639/50 passes, 50 ms apart, so timeout 10 allows 128 passes;
     * a timeout of 0 or below makes none and returns -1. The card type is kept in a local
     * variable, so unlike detectCards this leaves mCardType, and with it authenticateSector,
     * unchanged.
     */
    @Override
    public int detectInfo(int timeout) {
        Log.d(TAG, "detectInfo Start");
        mifareRemote.close();
        mifareRemote.open();

        int i = 0;
        int delayInMilliseconds = 50;
        boolean detected = false;
        boolean mifareCard = false, isoCard = false, comboCard = false;

        int cardType = 0;

        while (i++ < timeout * 1000 * 0.639/delayInMilliseconds) {
            int result = mifareRemote.detectEx(CardReaderDetectMode.X);
            if (result == 0) {
                detected = true;
                Map<String, Object> cardMap = mifareRemote.getCardInfo();

                if (cardMap.containsKey("card_type")) {
                    cardType = (Integer) cardMap.get("card_type");
                }

                // Mifare Classic is taken as a Mifare card and DESFire as an ISO card; other types
                // fall through to the Mifare result below.
                if (cardType == CardType.MIFARE_CLASSIC)
                    mifareCard = true;

                if (cardType == CardType.MIFARE_DESFIRE)
                    isoCard = true;

                break;
            }
            PosUtils.delayms(delayInMilliseconds);
        }


        // The reader opened above is closed on this path too.
        if (!detected) {
            mifareRemote.close();
            return -1;
        }

        // After a hit, the Mifare reader is closed and the Cipurse reader opened to probe for a
        // direct chip.
        mifareRemote.close();
        cipurseRemote.close();
        cipurseRemote.open();

        int cardDetectDirectChip = cipurseRemote.detect();
        // Only a Classic card that also answers the direct-chip probe becomes COMBO; every other
        // outcome sets mifareCard, so a detected card never reaches the final -1.
        if (mifareCard && cardDetectDirectChip == 0) {
            comboCard = true;
            mifareCard = false;
        } else {
            mifareCard = true;
        }

        cipurseRemote.close();
        Log.d(TAG, "DetectInfo end");

        // Codes are the card technologies, or -1 for no card. The order matters because
        // isoCard and mifareCard can both be true.
        if (comboCard) return CardTechnology.COMBO;
        if (isoCard) return CardTechnology.ISO14443;
        if (mifareCard) return CardTechnology.MIFARE;

        return -1;
    }

    /**
     * Both getters read static state, so they reflect the last powerOff or readBlock made through
     * any instance, and return 0 and null before the first such call.
     */
    public static int getPowerOffReturn() {
        return mPowerOffReturn;
    }

    public static String getmReaderResult() {
        return mReaderResult;
    }

    /**
     * An instance method that overwrites the static read result shared by every instance.
     */
    public void setmReaderResult(String mReaderResult) {
        MifareImpl.mReaderResult = mReaderResult;
    }

    /**
     * Unboxes element by element; a null element in the list would throw a NullPointerException.
     */
    private byte[] toPrimitiveArray(@NotNull List<Byte> list) {
        byte[] primitive = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            primitive[i] = list.get(i);
        }
        return primitive;
    }

    /**
     * Ultralight, Classic and Plus count as Mifare for detectCards, but only Classic and Plus can
     * authenticate.
     */
    private boolean isMifareCard(int cardType) {
        switch (cardType) {
            case CardType.MIFARE_ULTRALIGHT:
            case CardType.MIFARE_CLASSIC:
            case CardType.MIFARE_PLUS:
                return true;
            default:
                return false;
        }
    }

}
