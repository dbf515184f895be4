package com.zalbetix.nfce.core.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * ESC/POS printing to a paired Bluetooth printer over classic RFCOMM (Serial Port Profile). The
 * chosen printer's address is kept for the process, so every manager prints to it.
 */
@SuppressLint("MissingPermission")
public class BluetoothPrinterManager {

    public interface PrinterCallback {
        void onPrinterSelected(String deviceAddress);
        void onPrintSuccess();
        void onPrintError(String errorMessage);
        void onConnectionSuccess();
        void onConnectionError(String errorMessage);
        void onPermissionRequired(String[] permissions, int requestCode);
        void onBluetoothDisabled();
    }

    public static final int REQUEST_BLUETOOTH_PERMISSION = 1002;
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Static so that a printer picked through one manager reaches the new manager made for each
     * print. Volatile so that other threads see it.
     */
    private static volatile String address;

    private final Context context;
    private final PrinterCallback callback;

    public BluetoothPrinterManager(Context context, PrinterCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setAddress(String deviceAddress) {
        address = deviceAddress;
    }

    /** The adapter when Bluetooth is on and may be used; otherwise reports why and gives null. */
    private BluetoothAdapter readyAdapter() {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            callback.onBluetoothDisabled();
            return null;
        }
        // The runtime grant is needed only from Android 12. Earlier releases use install-time
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionRequired(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_PERMISSION);
            return null;
        }
        return adapter;
    }

    public void printEscPos(byte[] data) {
        BluetoothAdapter adapter = readyAdapter();
        if (adapter == null) return;
        // Read once, so a selection made during this call cannot change the address between the
        // check and the connect.
        String target = address;
        // A null address and a malformed address are both reported as "no printer selected".
        // getRemoteDevice would throw on a malformed one.
        if (target == null || !BluetoothAdapter.checkBluetoothAddress(target)) {
            callback.onPrintError("Nenhuma impressora selecionada");
            return;
        }
        BluetoothSocket socket;
        try {
            socket = adapter.getRemoteDevice(target).createRfcommSocketToServiceRecord(SERIAL_PORT);
            // Discovery in progress slows the RFCOMM connect, so it is stopped first.
            adapter.cancelDiscovery();
            socket.connect();
        } catch (IOException e) {
            callback.onConnectionError(e.getMessage());
            return;
        }
        callback.onConnectionSuccess();
        // The socket is closed after both success and a write failure. Success means the bytes
        // were flushed, not that paper came out.
        try (BluetoothSocket open = socket) {
            OutputStream out = open.getOutputStream();
            out.write(data);
            out.flush();
            callback.onPrintSuccess();
        } catch (IOException e) {
            callback.onPrintError(e.getMessage());
        }
    }

    /** Lists the paired devices in a dialog; the one picked becomes the printer. */
    public void selectPrinter(Activity activity) {
        BluetoothAdapter adapter = readyAdapter();
        if (adapter == null) return;
        // Copied into a list so the dialog's item index maps to the same device in the click
        // handler.
        List<BluetoothDevice> devices = new ArrayList<>(adapter.getBondedDevices());
        if (devices.isEmpty()) {
            callback.onConnectionError("Nenhuma impressora pareada");
            return;
        }
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = devices.get(i);
            // A device with no name is shown by its address alone.
            names[i] = (device.getName() == null ? "" : device.getName() + " ") + device.getAddress();
        }
        new AlertDialog.Builder(activity)
                .setTitle("Selecione a impressora")
                .setItems(names, (dialog, which) -> {
                    // Written to the static field, so every manager prints to this device from now
                    // on.
                    address = devices.get(which).getAddress();
                    callback.onPrinterSelected(address);
                })
                .show();
    }
}
