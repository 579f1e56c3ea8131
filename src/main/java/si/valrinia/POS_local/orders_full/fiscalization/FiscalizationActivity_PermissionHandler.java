/*
 * Makes sure the app has storage access before the fiscalization screen starts, then runs the
 * onStart callback. On TIRAMISU and newer it checks all-files access and, if that is missing,
 * shows a dialog that either opens the system settings or backs out of the activity. On older
 * versions it requests read and write runtime permissions. It handles the answer in
 * onRequestPermissionsResult, which the activity forwards to it.
 */
package si.valrinia.POS_local.orders_full.fiscalization;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class FiscalizationActivity_PermissionHandler{
    static final int EXTERNAL_STORAGE_PERMISSION_CODE = 0;
    FiscalizationActivity activity; Runnable onStart;

    ActivityResultLauncher<Intent> settingsResultLauncher;

    public FiscalizationActivity_PermissionHandler(FiscalizationActivity activity, Runnable onStart){
        this.activity = activity;
        this.onStart = onStart;
    }

    public void ensureRequiredPermissions_Then_Start(){
        // This branch gets no callback from the settings screen; the check runs again when the
        // activity's onResume calls this method after the user returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!Environment.isExternalStorageManager()) {
                showAlertDialog();
            } else {
                onStart.run();
            }
        } else {
            int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Both permissions are required; EXTERNAL_STORAGE_PERMISSION_CODE ties this request to
            // the check in onRequestPermissionsResult.
            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                onStart.run();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CODE);
            }
        }
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Aplikacija potrebuje dodatno dovoljenje.");
        builder.setMessage("S pritiskom na OK se bodo odprle nastavitve dovoljenja za telefon. V nastavitvah prosimo izberite aplikacijo Taxphone in ji odobrite zahtevano dovoljenje, nato pa se vrnite v aplikacijo.");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showPermissionSettings();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Goes through the activity's onBackPressed, which reports a false registration
                // outcome and finishes the screen.
                activity.onBackPressed();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showPermissionSettings(){
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        try {
            // If no settings screen handles this intent, the exception is only printed and nothing
            // else happens.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CODE) {
            // Results follow the order of the request array, so index 0 is read and index 1 is
            // write, and both must be granted. A denial shows the same settings dialog again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                onStart.run();
            } else {
                // Permissions denied
                showAlertDialog();
            }
        }
    }


}
