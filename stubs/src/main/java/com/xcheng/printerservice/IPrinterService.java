// Stand-in for the terminal printer service interface (AIDL-shaped): only the members Printer calls.
package com.xcheng.printerservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IPrinterService extends IInterface {
    void printerInit(IPrinterCallback callback) throws RemoteException;
    void printText(String text, IPrinterCallback callback) throws RemoteException;
    void printTextWithAttributes(String text, Map attributes, IPrinterCallback callback) throws RemoteException;
    void printColumnsTextWithAttributes(String[] text, List attributes, IPrinterCallback callback) throws RemoteException;
    void printBitmap(Bitmap bitmap, IPrinterCallback callback) throws RemoteException;
    void printBitmapWithAttributes(Bitmap bitmap, Map attributes, IPrinterCallback callback) throws RemoteException;
    void printBarCode(String content, int align, int width, int height, boolean showText, IPrinterCallback callback) throws RemoteException;
    void printQRCode(String content, int align, int moduleSize, IPrinterCallback callback) throws RemoteException;
    void setPrinterSpeed(int level, IPrinterCallback callback) throws RemoteException;
    int printerTemperature(IPrinterCallback callback) throws RemoteException;
    boolean printerPaper(IPrinterCallback callback) throws RemoteException;
    void printWrapPaper(int lines, IPrinterCallback callback) throws RemoteException;
    void printStepWrapPaper(int lines, IPrinterCallback callback) throws RemoteException;
    void upgradePrinter() throws RemoteException;
    String getFirmwareVersion() throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        /**
         * Only an in-process binder that implements the interface comes back; AIDL-generated code
         * would wrap any other binder in a proxy, but this gives null for it.
         */
        public static IPrinterService asInterface(IBinder binder) {
            return binder instanceof IPrinterService ? (IPrinterService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
