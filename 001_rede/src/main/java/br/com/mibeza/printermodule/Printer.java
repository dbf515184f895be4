/*
 * Wraps a remote printer service reached through Android service binding, and exposes print and
 * query calls that report results through PrinterCallback. The constructor starts an asynchronous
 * bind. The ServiceConnection stores the service proxy when it arrives, sends it an init request,
 * and clears it on disconnect. Every public operation first checks that the proxy is present and
 * reports ERROR_INIT if it is not. It then forwards its arguments to the service with a fresh
 * CallbackAdapter, which translates service callbacks to the caller's PrinterCallback. Any
 * exception thrown during a forward is turned into an ERROR_REMOTE report.
 */
package br.com.mibeza.printermodule;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.xcheng.printerservice.IPrinterCallback;
import com.xcheng.printerservice.IPrinterService;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Printer {

    private static final String TAG = Printer.class.getSimpleName();
    private static final Logger logger = new Logger(TAG);
    /**
     * Null until the bind completes and again after a disconnect; it is the single flag that all
     * operations check through isReady.
     */
    private IPrinterService printerService = null;

    /**
     * Listener passed only to printerInit at connect time; it reports to no caller, only to the
     * logger.
     */
    private final IPrinterCallback initCallback = new IPrinterCallback.Stub() {
        @Override
        public void onException(int code, String msg) {
            logger.log("Callback Exception (%1d) : %2s", code, msg);
        }

        @Override
        public void onLength(long cur, long total) throws RemoteException {
            logger.log("Callback Length: %1d/%2d", cur, total);
        }

        @Override
        public void onRealLength(double curRealLen, double totalRealLen)
                throws RemoteException {
            logger.log("Callback Real Length: %1d/%1d", curRealLen, totalRealLen);
        }

        @Override
        public void onComplete() throws RemoteException {
            logger.log("Callback Completed");
        }
    };

    /**
     * Created anew for every forwarded request, so each service callback reaches the
     * PrinterCallback of the call that caused it.
     */
    private static class CallbackAdapter extends IPrinterCallback.Stub {

        private PrinterCallback inner;

        public CallbackAdapter(final PrinterCallback callback) {
            this.inner = callback;
        }

        /**
         * Service exceptions reach the caller as onError with the service's own code and message,
         * unlike local failures, which use ERROR_INIT or ERROR_REMOTE.
         */
        @Override
        public void onException(final int errorCode, final String msg) {
            if (inner != null) {
                inner.onError(errorCode, msg);
            }
        }

        /**
         * Progress by count is dropped; callers only see the real-length progress below.
         */
        @Override
        public void onLength(long cur, long total) {
            // NO-OP
        }

        @Override
        public void onRealLength(double cur, double total) {
            if (inner != null) {
                inner.onRealLength(cur, total);
            }
        }

        @Override
        public void onComplete() {
            if (inner != null) {
                inner.onComplete();
            }
        }
    }

    /**
     * Hidden so that a Printer always starts a bind from a Context.
     */
    private Printer() {
    }

    /**
     * Returns before the service is connected, so calls made right after construction get
     * ERROR_INIT until onServiceConnected runs.
     */
    public Printer(final Context context) {
        final Intent intent = new Intent("com.xcheng.printerservice.IPrinterService");
        intent.setPackage("com.xcheng.printerservice");
        logger.log("Connecting");
        // BIND_AUTO_CREATE starts the service if needed; the returned boolean is not checked, so a
        // failed bind just leaves the printer not ready.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isReady() {
        return printerService != null;
    }

    /**
     * When the proxy is absent, reports ERROR_INIT with the message "Init failed" and returns
     * false, so callers skip the remote call and fall back to their default return value.
     */
    private boolean isReadyOrError(final PrinterCallback callback) {
        if (isReady()) {
            return true;
        } else {
            callback.onError(PrinterError.ERROR_INIT, "Init failed");
            return false;
        }
    }

    /**
     * Any exception, remote or not, becomes ERROR_REMOTE carrying the exception message, which may
     * be null.
     */
    private void handleException(final Exception e, final PrinterCallback callback) {
        logger.log("Exception: %s", e.getMessage());
        callback.onError(PrinterError.ERROR_REMOTE, e.getMessage());
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            logger.log("Connected");
            // Assigned before printerInit, so isReady turns true on binding alone; a failure in
            // printerInit is only logged and does not clear the field.
            printerService = IPrinterService.Stub.asInterface(iBinder);
            try {
                printerService.printerInit(initCallback);
            } catch (Exception e) {
                logger.log("Init failed");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes later calls report ERROR_INIT until the system connects the
            // service again.
            printerService = null;
        }
    };

    /**
     * Same shape as the forwarders below: a readiness check, then the remote call with a new
     * adapter, with any exception mapped by handleException.
     */
    public void printWrapPaper(final int lines, final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                printerService.printWrapPaper(lines, new CallbackAdapter(callback));
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * 文字打印 printText
     */
    public void printText(final String text, final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                printerService.printText(text, new CallbackAdapter(callback));
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    public void printTextWithAttributes(final String text, final Map attributes, final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                printerService.printTextWithAttributes(text, attributes, new CallbackAdapter(callback));
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * 多列打印 printColumnsTextWithAttributes
     */
    public void printColumnsTextWithAttributes(final String[] text, final List attributes, final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                printerService.printColumnsTextWithAttributes(text, attributes, new CallbackAdapter(callback));
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    public void printBitmap(final Bitmap bitmap, final PrinterCallback callback) throws RemoteException {
        try {
            if (isReadyOrError(callback)) {
                printerService.printBitmap(bitmap, new CallbackAdapter(callback));
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * 设置图片属性打印 printBitmapWithAttributes
     */
    public void printBitmapWithAttributes(final Bitmap bitmap, final Map attributes, final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                printerService.printBitmapWithAttributes(bitmap, attributes, new CallbackAdapter(callback));
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * 条码打印 printBarCode
     */
    public void printBarCode(final String content, final int align, final int width, final int height,
                             final boolean showText, final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                printerService.printBarCode(content, align, width, height, showText, new CallbackAdapter(callback));
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * 二维码打印 printQRCode
     */
    public void printQRCode(final String text, final int align, final int moduleSize, final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                printerService.printQRCode(text, align, moduleSize, new CallbackAdapter(callback));
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * 设置打印机速度 setPrinterSpeed
     */
    public void setPrinterSpeed(final int level, final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                printerService.setPrinterSpeed(level, new CallbackAdapter(callback));
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * 获取当前温度 printerTemperature
     *
     * @return the reported value, or -1 on failure
     */
    public int printerTemperature(final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                // The service's value is returned directly; when the printer is not ready or the
                // call throws, execution falls through to -1 after onError was reported.
                return printerService.printerTemperature(new CallbackAdapter(callback));
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
        return -1;
    }

    /**
     * 打印机是否有纸 printerPaper
     *
     * @return true 有纸
     */
    public boolean hasPaper(final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                // Not ready and a thrown exception both yield false, which callers cannot tell
                // apart from a real empty-paper answer without the onError report.
                return printerService.printerPaper(new CallbackAdapter(callback));
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
        return false;
    }

    /**
     * 打印后的走纸 printStepWrapPaper
     */
    public void printStepWrapPaper(final int lines, final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                printerService.printStepWrapPaper(lines, new CallbackAdapter(callback));
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Unlike the other forwarders, the service call gets no adapter, so the callback only hears
     * about not-ready or exception failures.
     */
    private void upgradePrinter(final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                printerService.upgradePrinter();
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    public String getFirmwareVersion(final PrinterCallback callback) {
        try {
            if (isReadyOrError(callback)) {
                return printerService.getFirmwareVersion();
            }
        } catch (Exception e) {
            handleException(e, callback);
        }
        // An empty string signals not ready or failure; onError has already been called in those
        // cases.
        return "";
    }
}
