// Stand-in for the Epson ePOS2 SDK's printer: buffers the commands, holds its port while connected, and on sendData keeps
// and logs the job, then reports it later on the main thread.
package com.epson.epos2.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Printer {
    private static final String TAG = "EpsonPrinterStandIn";
    public static final int PARAM_DEFAULT = -2;
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int FONT_A = 0;
    public static final int FONT_B = 1;
    public static final int CODE_SUCCESS = 0;

    /** Every job printed in this process, as its text with the symbols and cuts marked. */
    public static final List<String> PRINTED = new ArrayList<>();
    /** The error status sendData fails with (the printer went offline, say), or null. */
    public static Integer sendError;
    /** Ports held by a connected printer: a port takes one connection at a time. */
    private static final Set<String> HELD = new HashSet<>();

    private final StringBuilder buffer = new StringBuilder();
    private ReceiveListener listener;
    private String target;
    private int jobs;

    public Printer(int series, int lang, Context context) {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * The stub ignores these three settings, so PRINTED never shows alignment, style or font. In
     * ePOS2, each of them adds a command to the print buffer.
     */
    public void addTextAlign(int align) throws Epos2Exception {
    }

    public void addTextStyle(int reverse, int underline, int bold, int color) throws Epos2Exception {
    }

    public void addTextFont(int font) throws Epos2Exception {
    }

    public void addText(String text) throws Epos2Exception {
        if (text == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        buffer.append(text);
    }

    public void addSymbol(String data, int type, int level, int width, int height, int size) throws Epos2Exception {
        if (data == null || data.isEmpty()) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        buffer.append("[QRCODE ").append(data).append("]\n");
    }

    public void addCut(int type) throws Epos2Exception {
        buffer.append("[CUT]\n");
    }

    /** Targets look like "BT:00:11:22:33:44:55", "TCP:printer.local" or "USB:...". */
    public void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || !target.matches("(BT|TCP|USB):.+")) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        synchronized (HELD) {
            if (!HELD.add(target)) throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
        this.target = target;
    }

    public void sendData(int timeout) throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        if (sendError != null) throw new Epos2Exception(sendError);
        String job = buffer.toString();
        buffer.setLength(0);
        synchronized (PRINTED) {
            PRINTED.add(job);
        }
        for (String line : job.split("\n")) Log.i(TAG, target + " " + line);
        String jobId = "job-" + (++jobs);
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onPtrReceive(this, CODE_SUCCESS, new PrinterStatusInfo(TRUE), jobId));
    }

    public void disconnect() throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        synchronized (HELD) {
            HELD.remove(target);
        }
        target = null;
    }
}
