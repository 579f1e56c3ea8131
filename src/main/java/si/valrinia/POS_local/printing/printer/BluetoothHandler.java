/*
 * Finds, pairs with and connects to supported Bluetooth receipt printers. The activity calls
 * promptUserToChooseOtherDevice, which turns Bluetooth on, gets permissions and starts discovery
 * with a chooser dialog whose list is printerListAdapter over discoveredBluetoothDevices. The
 * activity forwards discovery, pairing-request and bond-state broadcasts to the handle methods.
 * These list devices whose names are in supportedDevices, give the picked device its PIN, and on a
 * completed bond save its address under "printer" and send a printer_ready broadcast. Discovery
 * and bonding each have a Handler timeout, and the static getSocketToDevice later opens a serial
 * RFCOMM socket to the stored printer.
 */
package si.valrinia.POS_local.printing.printer;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.printing.printer.utils.DiscoveredBluetoothDevices;
import si.valrinia.POS_local.printing.printer.utils.ProgressView;

public class BluetoothHandler {

    // INSTANCE VARIABLES
    private Context context;

    /**
     * 10 * 1_000 = 10000 ms, so the bond has 10 seconds to complete before the chooser is shown
     * again.
     */
    private final long MAX_TIME_FOR_BONDING_SECONDS_MILLI = 10 * 1_000;
    /**
     * A new Handler is made for each pairing attempt. A successful bond clears its pending
     * timeout.
     */
    private Handler deviceBondingTimeoutTimerHandler;
    /**
     * 4 * 6_000 = 24000 ms, so discovery is stopped by the timer after 24 seconds.
     */
    private static final long MAX_TIME_FOR_BLUETOOTH_DISCOVERY_SECONDS_MILLI = 4 * 6_000;
    /**
     * A new Handler is made on each discovery start. stopBluetoothDiscovery removes its pending
     * timeout, and it relies on this field having been set.
     */
    private Handler deviceDiscoveryTimeoutTimerHandler;

    /**
     * Backs the dialog list: the adapter wraps this list, so the row index in a click equals the
     * index passed to getDevice.
     */
    private DiscoveredBluetoothDevices discoveredBluetoothDevices;
    private ArrayAdapter printerListAdapter;
    /**
     * Matched by exact device name. For example, a device named "RPP02N" is listed, while any
     * other name, or a device without a name, is only logged.
     */
    private ArrayList<String> supportedDevices;

    /**
     * Set when the user picks a device. It is compared with EXTRA_DEVICE so that pairing
     * broadcasts for other devices are ignored.
     */
    private BluetoothDevice lastPairAttemptDevice;

    private ProgressView progressDialog;
    private AlertDialog dialogDiscoverPrinters;

    // FINAL STATIC VARIABLES
    private static BluetoothAdapter bluetoothAdapter;

    // Serial Port Profile UUID
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");


    private static final String TAG = "my_BLUETOOTH";

    /**
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN are requested on every version but checked only from
     * Android 12.
     */
    private static final String[] bluetoothPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
    };
    /**
     * Request code for the discovery permission request; the result reaches the hosting activity's
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_FOR_BLUETOOTH_DISCOVERY = 1;


    // CONSTRUCTOR
    public BluetoothHandler(Context context) {
        // The context has to be an Activity, because it is cast to Activity to request permissions
        // and to enable Bluetooth.
        this.context = context;

        this.discoveredBluetoothDevices = new DiscoveredBluetoothDevices(context);

        this.printerListAdapter = new ArrayAdapter(
                context,
                android.R.layout.simple_list_item_1,
                this.discoveredBluetoothDevices
        );

        supportedDevices = new ArrayList<>();
        supportedDevices.add("RPP02N");
        supportedDevices.add("DPP-350");
    }


    // STATIC METHODS
    public static void ensureBluetoothEnabled(Activity activity) {
        // isBluetoothEnabled reports state only by throwing. If the adapter is off, enable() asks
        // for it to be turned on, and the change arrives later as ACTION_STATE_CHANGED.
        try {
            isBluetoothEnabled();
        } catch (BluetoothNotSupportedException e) {
            Toast.makeText(activity, "BLUETOOTH NOT SUPPORTED", Toast.LENGTH_LONG).show();
        } catch (BluetoothNotEnabledException e) {
            try {
                enableBluetooth();
            } catch (BluetoothNotSupportedException ex) {
                Toast.makeText(activity, "BLUETOOTH NOT SUPPORTED", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void isBluetoothEnabled() throws BluetoothNotSupportedException, BluetoothNotEnabledException {
        // A null default adapter means the device has no Bluetooth.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new BluetoothNotSupportedException();
        } else {
            if (!adapter.isEnabled()) {
                throw new BluetoothNotEnabledException();
            }
        }
    }

    public static void enableBluetooth() throws BluetoothNotSupportedException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new BluetoothNotSupportedException();
        } else {
            adapter.enable();
        }
    }

    /**
     * Uses the bonded device stored as the printer; with none stored, the first bonded device (the
     * bonded set has no defined order). connect() blocks until it connects or throws IOException.
     */
    public static BluetoothSocket getSocketToDevice(BluetoothAdapter bluetoothAdapter) throws IOException, NoMobileDevicesFoundException {

        // Example: when "printer" is empty, the first bonded device in the loop is used. When it
        // holds an address that is not bonded, the loop ends and NoMobileDevicesFoundException is
        // thrown.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() <= 0) {
            throw new NoMobileDevicesFoundException();
        } else {
            String printer = GPersistentString.Get("printer");
            for (BluetoothDevice device : pairedDevices) {
                if (printer.isEmpty() || device.getAddress().equals(printer)) {
                    return createRfcommSocketToDevice(device);
                }
            }
            throw new NoMobileDevicesFoundException();
        }
    }

    // CLASS METHODS
    public boolean areBluetoothDiscoveryPermissionsGranted() {
        // check, that all permissions are granted
        for (String permission : bluetoothPermissions) {
            // Before Android 12 the Bluetooth scan and connect permissions are skipped, so on API
            // 30 only the two location permissions decide the result.
            if (permission.equals(Manifest.permission.BLUETOOTH_SCAN)
                    || permission.equals(Manifest.permission.BLUETOOTH_CONNECT)
                    || permission.equals(Manifest.permission.BLUETOOTH_ADMIN)
            ) {
                // these are only checked from Android 12 on
                if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
                    continue;
                }
            }
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void getBluetoothDiscoveryPermissions() {
        // request all permissions
        ActivityCompat.requestPermissions((Activity) context, bluetoothPermissions, MY_PERMISSIONS_REQUEST_FOR_BLUETOOTH_DISCOVERY);
    }

    public void handleDeviceDiscoveryBroadcastIntent(Intent intent) {

        String action = intent.getAction();

        // if device found
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // if is supported by app
            if (supportedDevices.contains(device.getName())) {
                // add name and address of the device to the list
                discoveredBluetoothDevices.addDevice(device);
                // Notifying redraws the open dialog's list with the new row.
                printerListAdapter.notifyDataSetChanged();
                Log.d(TAG, "Discovered and added device: " + device.getName());
            } else {
                Log.d(TAG, "Discovered and disregarded device: " + device.getName());
            }
        }
        // when discovery is finished
        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            Log.d(TAG, "ACTION DISCOVERY FINISHED");
            // progressDialog is null until the chooser has been shown once.
            if (progressDialog != null) {
                progressDialog.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Supplies the PIN so bonding can finish without typing: "0000" for RPP02N, and empty bytes
     * for other names.
     */
    public void handleDevicePairingRequestBroadcastIntent(Intent intent) {

        // if the device picked here is requesting a pair (another device's request is not ours)
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())
                && intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE).equals(lastPairAttemptDevice)) {
            // set PIN
            this.lastPairAttemptDevice.setPin(getDevicePin(this.lastPairAttemptDevice));
        }
    }

    public void handleDevicePairingResultBroadcastIntent(Intent intent) {
        Log.d(TAG, "on pairing result");

        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            // ERROR is the default for a missing extra, so incomplete intents fail the check
            // below.
            int newBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

            // if the device picked here is now bonded
            if (newBondState == BluetoothDevice.BOND_BONDED
                    && previousBondState == BluetoothDevice.BOND_BONDING
                    && intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE).equals(lastPairAttemptDevice)) {

                // cancel the bonding timeout
                deviceBondingTimeoutTimerHandler.removeCallbacksAndMessages(null);

                // if successfully paired, save the address of the last pair attempt
                try {
                    // Only a BONDING-to-BONDED change of the picked device reaches here. The
                    // broadcast makes the activity refresh its printer text.
                    GPersistentString.Set("printer", lastPairAttemptDevice.getAddress());
                    broadcastPrinterReadyIntent();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Order matters: enabling is asynchronous, so startDiscovery may return false while the
     * adapter is still off. In that case nothing is shown, and the activity's STATE_ON receiver
     * prompts again.
     */
    public void promptUserToChooseOtherDevice() {

        // if bluetooth not enabled, enable it
        ensureBluetoothEnabled((Activity) context);

        // if permissions not granted
        if (!areBluetoothDiscoveryPermissionsGranted()) {
            // get permissions
            getBluetoothDiscoveryPermissions();
        }
        // all permissions are granted
        else {
            // start discovery
            startBluetoothDiscoveryOfAvailableDevices();
        }
    }


    // PRIVATE STATIC METHODS
    private static BluetoothSocket createRfcommSocketToDevice(BluetoothDevice bluetoothDevice) throws IOException {
        // The serial port UUID opens an RFCOMM channel, and connect blocks. On failure the socket
        // is closed before rethrowing, so no unconnected socket is returned.
        BluetoothSocket socket = bluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
        try {
            socket.connect();
        } catch (IOException e) {
            socket.close();
            throw e;
        }

        Log.d(TAG, "CONNECTED TO MOBILE DEVICE");

        return socket;
    }


    // PRIVATE METHODS
    private void startBluetoothDiscoveryOfAvailableDevices() {

        // start discovery
        if (bluetoothAdapter == null) {
            // Fetched on first discovery and then kept in the static field.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // The list is cleared and the dialog is shown only if discovery actually started.
        if (bluetoothAdapter.startDiscovery()) {
            Log.d(TAG, "Started discovery...");

            // clear list
            discoveredBluetoothDevices.removeAllDevices();
            printerListAdapter.notifyDataSetChanged();

            // A retry from the open dialog reuses it and resets the progress view, instead of
            // stacking a second dialog.
            if (dialogDiscoverPrinters != null && dialogDiscoverPrinters.isShowing()) {
                // update progressView
                progressDialog.setText("ISCEM TISKALNIKE");
                progressDialog.showProgressBar();
            } else {
                showDiscoveryProgressAndPromptDialog(printerListAdapter);
            }

            // stop discovery after a certain time
            startBluetoothDiscoveryTimeoutTimer();
        }
    }

    /**
     * Builds the chooser with the progress view as its custom view above the device list. It also
     * assigns progressDialog and dialogDiscoverPrinters, which other methods use.
     */
    private void showDiscoveryProgressAndPromptDialog(ArrayAdapter adapter) {

        // dialog to discover
        AlertDialog.Builder builderDiscoverPrinters = new AlertDialog.Builder(context);

        builderDiscoverPrinters.setTitle("IZBERITE TISKALNIK");

        progressDialog = new ProgressView(context, "ISCEM TISKALNIKE");
        builderDiscoverPrinters.setView(progressDialog);

        // define list of available printers
        builderDiscoverPrinters.setAdapter(adapter, new DialogInterface.OnClickListener() {
            // `which` is the clicked row, which is the same index in discoveredBluetoothDevices.
            public void onClick(DialogInterface dialog, int which) {
                // When the selection is made, stop printers discovery
                stopBluetoothDiscovery();


                // selected device
                BluetoothDevice device = discoveredBluetoothDevices.getDevice(which);

                // pair with device
                pairWithDevice(device);
            }

            private void pairWithDevice(BluetoothDevice device) {
                Log.d(TAG, "PAIRING");

                // An already paired device sends no bond-state change, so it is kept at once.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    lastPairAttemptDevice = device;
                    GPersistentString.Set("printer", device.getAddress());
                    broadcastPrinterReadyIntent();
                    return;
                }

                Log.d(TAG, "create bond");
                // createBond only starts bonding, and the result comes later as
                // ACTION_BOND_STATE_CHANGED. Receivers run on the main thread after this click
                // returns, so lastPairAttemptDevice is already set by the time they compare
                // against it.
                device.createBond();
                Log.d(TAG, "bond created");


                // start timeout timer
                startDeviceBondingTimeoutTimer(device);
                Log.d(TAG, "started device bonding timer");

                // save the attempted pair
                lastPairAttemptDevice = device;
            }
        });

        // The null listeners are replaced in onShow by listeners on the buttons themselves.
        // Because of that, clicking retry does not close the dialog.
        builderDiscoverPrinters.setNeutralButton("PONOVI ISKANJE", null);

        builderDiscoverPrinters.setNegativeButton("PREKINI", null);

        // action for stopping discovery upon canceling
        builderDiscoverPrinters.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopBluetoothDiscovery();
            }
        });

        // The dialog is kept in a field so the show listener and retry logic can reach its buttons
        // and check whether it is showing.
        dialogDiscoverPrinters = builderDiscoverPrinters.create();

        // custom actions on the negative and neutral button
        dialogDiscoverPrinters.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns the buttons only once the dialog is shown, which is why they
                // are wired here.
                Button cancelButton = dialogDiscoverPrinters.getButton(DialogInterface.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // dismiss then triggers the dismiss listener, which calls
                        // stopBluetoothDiscovery a second time. That call only removes callbacks
                        // again.
                        stopBluetoothDiscovery();
                        dialogDiscoverPrinters.dismiss();
                    }
                });

                Button retryButton = dialogDiscoverPrinters.getButton(DialogInterface.BUTTON_NEUTRAL);
                retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // restart discovery
                        stopBluetoothDiscovery();
                        // The dialog is still showing, so the restart takes the branch that reuses
                        // it.
                        startBluetoothDiscoveryOfAvailableDevices();
                    }
                });

            }
        });

        // show dialog with devices to bond with
        dialogDiscoverPrinters.show();
    }

    private void startBluetoothDiscoveryTimeoutTimer() {

        // The Handler binds to the calling thread's looper, so the timeout runs on the UI thread,
        // where the progress view can be changed.
        deviceDiscoveryTimeoutTimerHandler = new Handler();
        Runnable deviceDiscoveryTimeoutRunnable
                = new Runnable() {
            public void run() {
                stopBluetoothDiscovery();

                // progressDialog is set, because the dialog is shown before this timer is started.
                progressDialog.hideProgressBar();
                progressDialog.setText("FINISHED FINDING PRINTERS");
            }
        };
        deviceDiscoveryTimeoutTimerHandler.postDelayed(deviceDiscoveryTimeoutRunnable, MAX_TIME_FOR_BLUETOOTH_DISCOVERY_SECONDS_MILLI);
    }

    private void startDeviceBondingTimeoutTimer(final BluetoothDevice device) {

        deviceBondingTimeoutTimerHandler = new Handler();
        Runnable bondingTimeoutRunnable
                = new Runnable() {

            public void run() {
                // Only if the device is still bonding, or not bonded, after 10 seconds is a fresh
                // chooser built and shown.
                if ((device.getBondState() == BluetoothDevice.BOND_BONDING) || (device.getBondState() == BluetoothDevice.BOND_NONE)) {
                    // bonding timed out, display list again
                    showDiscoveryProgressAndPromptDialog(printerListAdapter);
                }
            }
        };
        deviceBondingTimeoutTimerHandler.postDelayed(bondingTimeoutRunnable, MAX_TIME_FOR_BONDING_SECONDS_MILLI);
    }

    private void stopBluetoothDiscovery() {
        // Requires that discovery was started once, so that both the adapter and the discovery
        // Handler are set.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        deviceDiscoveryTimeoutTimerHandler.removeCallbacksAndMessages(null);

        Log.d(TAG, "Stopped discovery.");
    }

    private void broadcastPrinterReadyIntent() {
        Intent intent = new Intent();

        // Same action string that the activity registers, so only its receiver handles it.
        intent.setAction(context.getApplicationInfo().packageName + "printer_ready");
        context.sendBroadcast(intent);
    }

    private byte[] getDevicePin(BluetoothDevice device) {
        String name = device.getName();

        String pin;

        // Example: "RPP02N" gives "0000", which is 4 bytes; "DPP-350" takes the default and gives
        // an empty array.
        switch (name) {
            case "RPP02N":
                pin = "0000";
                break;

            default:
                pin = "";
                break;
        }
        return pin.getBytes();
    }

    /**
     * Null until a device is picked in the chooser.
     */
    public BluetoothDevice getLastPairAttemptDevice() {
        return this.lastPairAttemptDevice;
    }


    // EXCEPTION CLASSES
    public static class BluetoothNotSupportedException extends Throwable {
    }

    /**
     * These extend Throwable rather than Exception, so catch (Exception e) blocks do not catch
     * them. Callers must catch them by type.
     */
    public static class BluetoothNotEnabledException extends Throwable {
    }

    public static class NoMobileDevicesFoundException extends Throwable {
    }
}
