// Stand-in for the terminal's thermal printer service: keeps and logs what it was asked to print, then reports completion.
package com.xcheng.printerservice;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PrinterStandIn extends IPrinterService.Stub {
    private static final String TAG = "PrinterStandIn";
    public static final int ERROR_PAPER_ENDED = 240;

    /** What was printed, one entry a command, in order. */
    public final List<String> printed = new ArrayList<>();
    public boolean paper = true;
    public int speed;
    public int initCount;

    private synchronized void print(String line, IPrinterCallback callback) throws RemoteException {
        if (!paper) {
            callback.onException(ERROR_PAPER_ENDED, "Out of paper");
            return;
        }
        printed.add(line);
        Log.i(TAG, line);
        callback.onComplete();
    }

    public synchronized List<String> lines() {
        return new ArrayList<>(printed);
    }

    @Override
    public synchronized void printerInit(IPrinterCallback callback) throws RemoteException {
        initCount++;
        callback.onComplete();
    }

    @Override
    public void printText(String text, IPrinterCallback callback) throws RemoteException {
        print("TEXT " + text, callback);
    }

    @Override
    public void printTextWithAttributes(String text, Map attributes, IPrinterCallback callback) throws RemoteException {
        print("TEXT " + text + " " + attributes, callback);
    }

    @Override
    public void printColumnsTextWithAttributes(String[] text, List attributes, IPrinterCallback callback) throws RemoteException {
        if (text == null || attributes == null || text.length != attributes.size()) {
            callback.onException(1, "Columns and attributes differ");
            return;
        }
        print("COLUMNS " + Arrays.toString(text) + " " + attributes, callback);
    }

    @Override
    public void printBitmap(Bitmap bitmap, IPrinterCallback callback) throws RemoteException {
        print("BITMAP " + bitmap.getWidth() + "x" + bitmap.getHeight(), callback);
    }

    @Override
    public void printBitmapWithAttributes(Bitmap bitmap, Map attributes, IPrinterCallback callback) throws RemoteException {
        print("BITMAP " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + attributes, callback);
    }

    @Override
    public void printBarCode(String content, int align, int width, int height, boolean showText, IPrinterCallback callback) throws RemoteException {
        print("BARCODE " + content + " align=" + align + " " + width + "x" + height + (showText ? " text" : ""), callback);
    }

    @Override
    public void printQRCode(String content, int align, int moduleSize, IPrinterCallback callback) throws RemoteException {
        print("QRCODE " + content + " align=" + align + " size=" + moduleSize, callback);
    }

    @Override
    public synchronized void setPrinterSpeed(int level, IPrinterCallback callback) {
        speed = level;
    }

    @Override
    public int printerTemperature(IPrinterCallback callback) {
        return 38;
    }

    @Override
    public synchronized boolean printerPaper(IPrinterCallback callback) {
        return paper;
    }

    @Override
    public void printWrapPaper(int lines, IPrinterCallback callback) throws RemoteException {
        print("FEED " + lines, callback);
    }

    @Override
    public void printStepWrapPaper(int lines, IPrinterCallback callback) throws RemoteException {
        print("STEP " + lines, callback);
    }

    @Override
    public void upgradePrinter() {
    }

    @Override
    public String getFirmwareVersion() {
        return "PRN-2.3.7";
    }
}
