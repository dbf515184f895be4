package com.zalbetix.nfce.core;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import rede.smartrede.commons.callback.IPrinterCallback;
import rede.smartrede.commons.contract.IConnectorPrinter;
import rede.smartrede.sdk.api.IRedeSdk;
import rede.smartrede.sdk.api.RedeSdk;

/**
 * Prints the NFC-e receipt on the Rede L400 terminal printer, through the payment-terminal SDK.
 */
public class PrinterRede {
    private static final String TAG = "REDE";
    private static final int QR_CODE_SIZE = 6;
    private static final int BLANK_LINES = 4;

    /** One SDK a process: IRedeSdk.newInstance may be called only once. */
    private static IRedeSdk sdk;

    private final Context context;

    public PrinterRede(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two first calls cannot both reach newInstance, because the second of
     * them would throw.
     */
    static synchronized IRedeSdk sdk(Context context) {
        if (sdk == null) {
            try {
                sdk = IRedeSdk.newInstance(context);
            } catch (IllegalStateException alreadyStarted) {
                // The app started the SDK itself: a new RedeSdk is filled with the same shared
                // terminal functions by the SDK's injector.
                sdk = new RedeSdk();
            }
        }
        return sdk;
    }

    public void print(String jsonNota) throws Exception {
        NfceReceipt receipt = new NfceReceipt(jsonNota);
        IConnectorPrinter printer = sdk(context).getTerminalFunctions().getConnectorPrinter();
        // The callback must be set before the first print, because the connector throws
        // PrinterException without one.
        printer.setPrinterCallback(new IPrinterCallback() {
            @Override public void onCompleted() { Log.d(TAG, "impressão ok"); }
            @Override public void onError(String errorMessage) { Log.e(TAG, "erro: " + errorMessage); }
        });
        // The order matters: the lines before the QR code, then the code itself, then the tax
        // lines, then the feed.
        printer.printArrayTextWithAttributes(rows(receipt.beforeQrCode));
        if (!receipt.qrCode.isEmpty()) printer.printQRCode(receipt.qrCode, NfceReceipt.CENTER, QR_CODE_SIZE);
        printer.printArrayTextWithAttributes(rows(receipt.afterQrCode));
        printer.printBlankLines(BLANK_LINES);
    }

    /** One row of one column a line, with its alignment and weight. */
    private static List<Pair<String[], List<Map<String, Integer>>>> rows(List<NfceReceipt.Line> lines) {
        List<Pair<String[], List<Map<String, Integer>>>> rows = new ArrayList<>();
        for (NfceReceipt.Line line : lines) {
            // bold goes in as 1 or 0 because the attribute maps hold only Integers.
            rows.add(new Pair<>(new String[]{line.text},
                    List.of(Map.of("align", line.align, "bold", line.bold ? 1 : 0))));
        }
        return rows;
    }
}
