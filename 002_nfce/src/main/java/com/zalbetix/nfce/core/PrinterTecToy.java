package com.zalbetix.nfce.core;

import android.content.Context;
import android.util.Log;

import com.zalbetix.nfce.core.bluetooth.BluetoothPrinterManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Prints the NFC-e receipt on the kiosk's built-in printer: the receipt as ESC/POS bytes, sent
 * through BluetoothPrinterManager to the printer that was chosen.
 */
public class PrinterTecToy {
    private static final String TAG = "K2";
    private static final Charset CP850 = Charset.forName("IBM850");

    private final Context context;

    public PrinterTecToy(Context context) {
        this.context = context;
    }

    public void print(String jsonNota) throws Exception {
        NfceReceipt receipt = new NfceReceipt(jsonNota);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1B, 0x40, 0x1B, 0x74, 2});           // init, code page 850
        lines(out, receipt.beforeQrCode);
        // An empty QR string sends no QR commands at all, not an empty symbol.
        if (!receipt.qrCode.isEmpty()) qrCode(out, receipt.qrCode);
        lines(out, receipt.afterQrCode);
        out.write(new byte[]{0x1B, 0x64, 4, 0x1D, 0x56, 1});         // feed 4 lines, partial cut
        // A failed print is only logged and print() still returns normally. printEscPos connects
        // and writes on the calling thread.
        new BluetoothPrinterManager(context, new BluetoothPrinterManager.PrinterCallback() {
            @Override public void onPrinterSelected(String deviceAddress) { }
            @Override public void onPrintSuccess() { Log.d(TAG, "impressão ok"); }
            @Override public void onPrintError(String errorMessage) { Log.e(TAG, "erro: " + errorMessage); }
            @Override public void onConnectionSuccess() { }
            @Override public void onConnectionError(String errorMessage) { Log.e(TAG, "conexão: " + errorMessage); }
            @Override public void onPermissionRequired(String[] permissions, int requestCode) { Log.e(TAG, "sem permissão Bluetooth"); }
            @Override public void onBluetoothDisabled() { Log.e(TAG, "Bluetooth desligado"); }
        }).printEscPos(out.toByteArray());
    }

    private static void lines(ByteArrayOutputStream out, Iterable<NfceReceipt.Line> lines) {
        for (NfceReceipt.Line line : lines) {
            // The align value is written as a raw byte: 0 left, 1 centre, 2 right.
            out.write(0x1B); out.write(0x61); out.write(line.align);    // alignment
            out.write(0x1B); out.write(0x45); out.write(line.bold ? 1 : 0);
            byte[] text = line.text.getBytes(CP850);
            out.write(text, 0, text.length);
            out.write('\n');
        }
    }

    /** QR code, model 2, module size 6, error correction M. */
    private static void qrCode(ByteArrayOutputStream out, String content) {
        byte[] data = content.getBytes(CP850);
        // The length counts the data plus the three bytes 0x31 0x50 0x30 and is sent low byte
        // first. For example, 300 bytes of data give 303, sent as 0x2F, 0x01.
        int length = data.length + 3;
        out.write(new byte[]{0x1B, 0x61, 1}, 0, 3);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0}, 0, 9);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 6}, 0, 8);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31}, 0, 8);
        out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) (length % 256), (byte) (length / 256), 0x31, 0x50, 0x30}, 0, 8);
        out.write(data, 0, data.length);
        // Prints the symbol stored just before, so the store command must come first.
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30, '\n'}, 0, 9);
    }
}
