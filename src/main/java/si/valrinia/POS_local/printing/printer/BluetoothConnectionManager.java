package si.valrinia.POS_local.printing.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import si.valrinia.POS_local.data.persistent.GPersistentString;

/**
 * RFCOMM (SPP) connection to the chosen Bluetooth printer; outputStream is null while not
 * connected.
 */
class BluetoothConnectionManager {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private BluetoothSocket socket;
    OutputStream outputStream;

    /**
     * Connects to the printer stored under "printer", else to the first paired device. Blocks,
     * so call it off the UI thread.
     */
    void connect(BluetoothAdapter adapter) throws Exception {
        String mac = GPersistentString.Get("printer");
        if (mac.isEmpty()) {
            try {
                socket = BluetoothHandler.getSocketToDevice(adapter);
            } catch (BluetoothHandler.NoMobileDevicesFoundException e) {
                throw new Exception("Tiskalnik ni izbran. Izberite ga v nastavitvah tiskalnika.");
            }
        } else {
            socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
        }
        outputStream = socket.getOutputStream();
    }

    void close() {
        try {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        } catch (IOException ignored) {
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        outputStream = null;
        socket = null;
    }
}
