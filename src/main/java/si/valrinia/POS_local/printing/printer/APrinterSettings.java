/*
 * Activity where the user picks a Bluetooth receipt printer and prints a test invoice on it.
 * onCreate asks for permissions one at a time, inflates the layout, shows the stored printer
 * address and builds the broadcast receivers. onStart registers those receivers and onStop
 * unregisters them, so Bluetooth events are handled only while the screen is visible. Each
 * receiver forwards its intent to one lazily created BluetoothHandler, which runs discovery and
 * pairing. When a printer is bonded, the handler stores its address under "printer" and sends a
 * package-name + "printer_ready" broadcast, and this activity then refreshes the printer text.
 */
package si.valrinia.POS_local.printing.printer;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import si.valrinia.POS_local.BaseApp;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.error_handling.Utility;

public class APrinterSettings extends AppCompatActivity {

    private Button buttonChooseAnotherPrinter;
    private TextView textviewPrinter;
    private Button buttonTestPrinter;

    private BluetoothHandler bluetoothHandler;

    private BroadcastReceiver bluetoothEnabledBroadcastReceiver;
    private BroadcastReceiver bluetoothDeviceDiscoveryBroadcastReceiver;
    private BroadcastReceiver bluetoothDevicePairingRequestBroadcastReceiver;
    private BroadcastReceiver bluetoothDevicePairingResultBroadcastReceiver;
    private BroadcastReceiver bluetoothDiscoveryFinishedBroadcastReceiver;

    private BroadcastReceiver printerReadyBroadcastReceiver;

    SequentialPermissionRequester permissionRequester;
    static final int REQUEST_COARSE_LOCATION_PERMISSION = 2;



    final static String TAG = "my_BLUETOOTH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Storage and location permissions are requested on every Android version.
        List<String> permissionList = new ArrayList<>(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        ));

        // From Android 12 (S) the Bluetooth connect and scan permissions are runtime permissions,
        // so they are only added to the list there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            permissionList.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        // The requester asks for each permission in turn under request code 2, and results come
        // back through onRequestPermissionsResult. A grant, or a plain denial, only prints an
        // empty line. Only a permanent denial opens the settings dialog, because the app can no
        // longer ask for that permission itself.
        permissionRequester = new SequentialPermissionRequester(this, permissionList, REQUEST_COARSE_LOCATION_PERMISSION, new SequentialPermissionRequester.SequentialPermissionResultListener() {
            @Override
            public void onAllPermissionsGranted() {
                System.out.println();
            }

            @Override
            public void onPermissionDenied(String permission) {
                System.out.println();
            }

            @Override
            public void onPermissionDeniedPermanently(String permission) {
                showPermissionSettingsDialog(permission);
            }
        });
        // This starts the chain of requests. Later requests follow as each result is forwarded to
        // the requester.
        permissionRequester.requestPermissionsSequentially();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_printer_settings);

        // The views must be looked up first, because setContent and setCallbacks both use them.
        setReferences();
        setContent();
        // The receivers are created here, in onCreate, so they already exist when onStart
        // registers them.
        setCallbacks();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Every receiver registered here has a matching unregisterReceiver call in onStop. Adding
        // one without the other would leak it, or throw when it is unregistered.
        registerReceiver(bluetoothEnabledBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        IntentFilter deviceDiscoveryIntentFilter = new IntentFilter();
        deviceDiscoveryIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        deviceDiscoveryIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(bluetoothDeviceDiscoveryBroadcastReceiver, deviceDiscoveryIntentFilter);

        registerReceiver(bluetoothDevicePairingRequestBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));

        registerReceiver(bluetoothDevicePairingResultBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

        // The action is the package name joined directly to "printer_ready", with no separator. It
        // must match BluetoothHandler.broadcastPrinterReadyIntent exactly.
        registerReceiver(printerReadyBroadcastReceiver, new IntentFilter(getApplicationInfo().packageName + "printer_ready"));

        registerReceiver(bluetoothDiscoveryFinishedBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        Log.d(TAG, "Receivers registered");
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors onStart receiver for receiver, so registrations stay balanced across repeated
        // start/stop cycles.
        unregisterReceiver(bluetoothEnabledBroadcastReceiver);
        unregisterReceiver(bluetoothDeviceDiscoveryBroadcastReceiver);
        unregisterReceiver(bluetoothDevicePairingRequestBroadcastReceiver);
        unregisterReceiver(bluetoothDevicePairingResultBroadcastReceiver);

        unregisterReceiver(printerReadyBroadcastReceiver);

        unregisterReceiver(bluetoothDiscoveryFinishedBroadcastReceiver);
    }


    // APP FUNCTIONALITY
    private void buttonChooseAnotherPrinter() {
        // The handler turns Bluetooth on, then either requests the missing permissions or starts
        // discovery and shows the printer list.
        getBluetoothHandler().promptUserToChooseOtherDevice();
    }

    private void buttonTestPrinter() {

        // Other devices build a test invoice and print it through ThermalPrinterHandler with
        // retries, and any failure is shown in an error dialog. SUNMI devices only get a toast
        // saying the built-in printer needs no setup.
        if (!BaseApp.IS_SUNMI){
            DllPOSInvoiceResponse.DllInvoice invoice = new InvoiceTest().printInvoiceTest();
            try {
                ThermalPrinterHandler.printInvoiceWithRetry(invoice, new ThermalPrinterHandler(this), this);
            } catch (Exception e) {
                Utility.showErrorDialog(this, "Prišlo je do napake.", e);
            }
        }else {
            Toast.makeText(this, "Naprava SUNMI ima že vgrajen tiskalnik, zato ga ni potrebno nastavljati!", Toast.LENGTH_LONG).show();
        }

    }

    private void broadcastBluetoothEnabled(Context context, Intent intent) {
        Log.d(TAG, "broadcastBluetoothEnabled");

        String action = intent.getAction();

        // if bluetooth state changed
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // -1 is returned when the extra is missing. It never equals STATE_ON, so such an
            // intent is ignored.
            int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            // if enabled
            if (bluetoothState == BluetoothAdapter.STATE_ON) {
                // With no device picked yet there is nothing to save, so the user is asked to choose one.
                if (getBluetoothHandler().getLastPairAttemptDevice() == null) {
                    getBluetoothHandler().promptUserToChooseOtherDevice();
                    return;
                }
                // A device has been picked, so its address is written as the stored printer.
                try {
                    savePrinter();
                } catch (Exception e) {
                    getBluetoothHandler().promptUserToChooseOtherDevice();
                }
            }
        }
    }

    private void broadcastDeviceDiscovery(Context context, Intent intent) {
        Log.d(TAG, "broadcastDeviceDiscovery");

        // The handler lists only found devices whose name is supported, and hides the progress bar
        // when discovery ends.
        getBluetoothHandler().handleDeviceDiscoveryBroadcastIntent(intent);
    }

    private void broadcastDevicePairingRequest(Context context, Intent intent) {
        Log.d(TAG, "broadcastDevicePairingRequest");

        // The handler supplies a PIN only when the request comes from the device picked in its
        // dialog.
        getBluetoothHandler().handleDevicePairingRequestBroadcastIntent(intent);
    }

    private void broadcastDevicePairingResult(Context context, Intent intent) {
        Log.d(TAG, "broadcastDevicePairingResult");

        // On a completed bond of the picked device, the handler stores its address and sends
        // printer_ready, which leads to broadcastPrinterReady.
        getBluetoothHandler().handleDevicePairingResultBroadcastIntent(intent);
    }

    private void broadcastPrinterReady() {
        Log.d(TAG, "broadcastPrinterReady");

        // The stored value is a device address. An empty value means no printer has been saved
        // yet, so a placeholder is shown instead.
        String printerText = GPersistentString.Get("printer");
        if(printerText.isEmpty()){ printerText = "No printer selected";}
        textviewPrinter.setText(printerText);
    }

    private void broadcastDiscoveryFinished() {
        Log.d(TAG, "broadcastDiscoveryFinished");

        // If nothing was picked, savePrinter gets a null device. The resulting exception is caught
        // and logged, and the stored printer stays unchanged.
        savePrinter();
    }


    // APP ESSENTIALS
    private void setReferences() {
        buttonChooseAnotherPrinter = findViewById(R.id.PrinterSettings_Button_ChooseAnotherPrinter);
        textviewPrinter = findViewById(R.id.PrinterSettings_Textview_Printer);
        buttonTestPrinter = findViewById(R.id.PrinterSettings_Button_TestPrinter);
    }

    private void setContent() {
        // Shows the stored value as is; an empty value leaves the text blank until a printer_ready
        // broadcast arrives.
        textviewPrinter.setText(GPersistentString.Get("printer"));
    }

    private void setCallbacks() {
        setButtonCallbacks();
        setBroadcastReceiverCallbacks();
    }

    private void setButtonCallbacks() {
        buttonChooseAnotherPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonChooseAnotherPrinter();
            }
        });

        buttonTestPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonTestPrinter();
            }
        });
    }

    private void setBroadcastReceiverCallbacks() {

        // Each receiver only forwards to a private method, so the logic stays in the activity,
        // where it can reach the views and the handler.
        bluetoothEnabledBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastBluetoothEnabled(context, intent);
            }
        };

        bluetoothDeviceDiscoveryBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastDeviceDiscovery(context, intent);
            }
        };

        bluetoothDevicePairingRequestBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastDevicePairingRequest(context, intent);
            }
        };

        bluetoothDevicePairingResultBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastDevicePairingResult(context, intent);
            }
        };

        // printer ready
        printerReadyBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastPrinterReady();
            }
        };

        // discovery finished receiver
        bluetoothDiscoveryFinishedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastDiscoveryFinished();
            }
        };
    }

    private void savePrinter(){
        String selectedPrinter;
        try {
            // The device is the one last chosen in the handler's dialog, and it may still be
            // bonding. If it is null, getAddress throws and neither the store nor the text
            // changes.
            BluetoothDevice device = getBluetoothHandler().getLastPairAttemptDevice();
            selectedPrinter = device.getAddress();
            GPersistentString.Set("printer", selectedPrinter);
            textviewPrinter.setText(selectedPrinter);
        } catch (Exception e) {       // lastPaired device is null
            Log.d(TAG, e.getMessage() +  e.getStackTrace() );
        }
    }

    // BLUETOOTH
    public BluetoothHandler getBluetoothHandler() {
        // Created on first use and then reused, so the buttons and all receivers share one
        // handler, along with its picked device, dialog and timers.
        if (bluetoothHandler == null) {
            bluetoothHandler = new BluetoothHandler(this);
        }
        return bluetoothHandler;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the requester move on to the next permission. Results for
        // BluetoothHandler's request code 1 also arrive here.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPermissionSettingsDialog(String permission) {
        // Opens this app's system details page, where a permanently denied permission can be
        // enabled by hand. NEW_TASK starts the settings screen in its own task.
        new AlertDialog.Builder(this)
                .setMessage("This permission is essential for certain features. Please enable it in the app settings.")
                .setPositiveButton("Settings", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }
}
