package si.valrinia.POS_local.printing.printer.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;

/**
 * Display texts ("name (address)") of the discovered printers, with the devices kept at the same
 * indices, so an adapter backed by this list gives the device of a tapped row.
 */
public class DiscoveredBluetoothDevices extends ArrayList<String> {

    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();

    public DiscoveredBluetoothDevices(Context context) {
    }

    public void addDevice(BluetoothDevice device) {
        for (BluetoothDevice d : devices) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        add(device.getName() + " (" + device.getAddress() + ")");
    }

    public void removeAllDevices() {
        devices.clear();
        clear();
    }

    public BluetoothDevice getDevice(int which) {
        return devices.get(which);
    }
}
