package si.valrinia.POS_local.print;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import si.valrinia.POS_local.data.persistent.GPersistentString;

/**
 * A Bluetooth receipt printer (RPP02N) on Robolectric's Bluetooth shadows, for any test that
 * prints: paired() chooses it as the app's printer, read() returns what a print job wrote.
 */
public class BtPrinter {
    public static final String MAC = "00:11:22:33:AA:BB";

    /** Bluetooth on (permissions granted) and the printer in range, not paired. */
    public static BluetoothDevice inRange() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("RPP02N");
        return device;
    }

    /** The printer paired and kept as the app's printer, as the printer settings leave it. */
    public static BluetoothDevice paired() {
        BluetoothDevice device = bond(inRange());
        GPersistentString.Set("printer", MAC);
        return device;
    }

    /** The system's part of pairing: the device is bonded. */
    public static BluetoothDevice bond(BluetoothDevice device) {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /**
     * Everything the app writes to the printer until the job closes the connection (at most
     * 30 s), as ISO-8859-1 text (ESC/POS commands included). Call it once per test, after the
     * print has started.
     */
    public static String read() throws Exception {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        InputStream in = shadowOf(socket).getOutputStreamSink();
        FutureTask<String> task = new FutureTask<>(() -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) >= 0; )
                out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        });
        Thread t = new Thread(task);
        t.setDaemon(true);
        t.start();
        return task.get(30, TimeUnit.SECONDS);
    }
}
