/*
 * Builds the settings command button, which opens one dialog holding the printing, auto-export,
 * camera, camera-mode, scanning-speed, payment-method and EllyPay settings. The switches and
 * payment checkboxes write their preferences the moment they change, so "Prekliči" does not undo
 * them. Only the scanning speed and the EllyPay settings wait for "Nastavi", which runs onSave and
 * then resets the orders activity. Switching the camera off on an M3-SL10 while it was on at
 * opening makes the user acknowledge a warning before that reset.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import lib.kingja.switchbutton.SwitchMultiButton;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.ellypos.android.EllyPaySettings;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

public class SettingsButton extends CommandButton {

    /**
     * Working copy of the scanning speed. It is taken from GGlobals when the button is built,
     * changed by the seek bar, and copied back to GGlobals only by onSave.
     */
    int currentSelectedScanningSpeed = GGlobals.scaningSpeed;
    /**
     * Replaced each time the dialog opens, so onSave saves the instance created for the latest
     * dialog.
     */
    EllyPaySettings ellyPaySettings;
    private final Context context;
    private OrdersActivity aOrdersTab;
    /**
     * Set by the camera switch and read after "Nastavi" to decide whether to warn before the
     * activity is reset.
     */
    private boolean showCameraWarning = false;
    /**
     * Camera tab read from storage when the dialog opened (0 on, 1 off), so the warning applies
     * only when the camera was on at that point.
     */
    private int izberiArtikelSettingBefore = -1;

    public SettingsButton(Context context, OrdersActivity aOrdersTab) {
        super(context);

        this.context = context;
        this.aOrdersTab = aOrdersTab;

        this.setText("Nastavitve");
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_skyblue_light));
        this.setOnClickListener(createOnSettingsClickListener(aOrdersTab));
    }
    /**
     * Lets callers open the same dialog as a click. The argument is ignored, and the activity
     * given to the constructor is used instead.
     */
    public void onClick( OrdersActivity aOrdersTab){
        openScanningSpeedDialog();
    }

    private View.OnClickListener createOnSettingsClickListener(OrdersActivity aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanningSpeedDialog();
            }
        };
    }

    /**
     * Called only from the positive dialog button. By then ellyPaySettings exists, because the
     * dialog that offers the button creates it first.
     */
    void onSave()
    {
        GGlobals.scaningSpeed = currentSelectedScanningSpeed;
        ellyPaySettings.save();
    }

    private void openScanningSpeedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.scanning_speed_slider, null);

        final SeekBar seekbar = dialogView.findViewById(R.id.seekbar_scanningSpeed);
        seekbar.getProgressDrawable().setColorFilter(GGlobals.LIGHTBLUE, PorterDuff.Mode.SRC_IN);
        seekbar.getThumb().setColorFilter(GGlobals.LIGHTBLUE, PorterDuff.Mode.SRC_IN);
        // The slider starts from the working copy rather than from GGlobals.
        seekbar.setProgress(currentSelectedScanningSpeed);
        // Set seek bar listener
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentSelectedScanningSpeed = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Reset seek bar to original value
                seekBar.setProgress(currentSelectedScanningSpeed);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
        });

        //Switch buttons nastavitve

        vkljuciTiskanjeButton(dialogView);
        avtomatskoShranjevanjeButton(dialogView);
        cameraOnButton(dialogView);
        cameraModeButton(dialogView);
        // The payment-method and EllyPay helpers are created anew for each opening and wired to
        // this dialog's freshly inflated view.
        NaciniPlacilaSettings naciniPlacilaSettings = new NaciniPlacilaSettings(aOrdersTab);
        naciniPlacilaSettings.naciniPlacila(dialogView);
        LinearLayout settingsDockLinearLayout = dialogView.findViewById(R.id.settingsDockLinearLayout);
        ellyPaySettings = new EllyPaySettings(aOrdersTab);
        ellyPaySettings.ellypaySettings(settingsDockLinearLayout);


        // Each button gets its own listener instance. Only the positive one does any work, and the
        // negative one relies on the dialog closing by itself.
        AlertDialog alertDialog = builder.setPositiveButton("Nastavi", getOnClickListener())
                .setNegativeButton("Prekliči", getOnClickListener()).create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Buttons are restyled in the show callback because they exist only once the
                // dialog is shown. Both get the same 10-pixel side margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(10, 0, 10, 0);

                Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonPositive.setTextColor(GGlobals.NEARLYWHITE);
                buttonPositive.setBackground(GGlobals.getBluebuttonDrawable());
                buttonPositive.setAllCaps(false);
                buttonPositive.setLayoutParams(params);
                buttonPositive.setTypeface(null, Typeface.NORMAL);
                Button buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonNegative.setTextColor(GGlobals.BLUE);
                buttonNegative.setBackground(GGlobals.getWhitebuttonDrawable());
                buttonNegative.setAllCaps(false);
                buttonNegative.setLayoutParams(params);
                buttonNegative.setTypeface(null, Typeface.NORMAL);
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    private DialogInterface.OnClickListener getOnClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    doWork(dialog);
                }
            }

            void doWork(DialogInterface dialog){
                onSave();
                // The dialog is closed before the warning appears or the activity is reset.
                dialog.cancel();
                // Example: on an M3-SL10 with the camera stored as on when the dialog opened,
                // switching it off sets the flag, so the reset waits for OK on this warning. With
                // the flag false, the reset happens at once.
                if( showCameraWarning){
                    new AlertDialog.Builder(context)
                            .setTitle("Opozorilo")
                            .setMessage("Za nadaljnjo uporabo aplikacije v nastavitvah naprave omogočite skeniranje!")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    aOrdersTab.resetActivity();
                                }
                            })
                            .show();
                }
                else {
                    aOrdersTab.resetActivity();
                }
            }
        };
    }

    private void vkljuciTiskanjeButton(View dialogView) {
        SwitchMultiButton tiskanjeSwitch = dialogView.findViewById(R.id.switchButton_VkljuciTiskanje);
        // Only "DA" selects tab 1, and any other stored value shows "NE". Switching writes "NE" or
        // "DA" immediately.
        int selectedTab = GPersistentString.Get("vkljucitiskanje").equals("DA") ? 1 : 0;
        tiskanjeSwitch.setSelectedTab(selectedTab);
        tiskanjeSwitch.setText("NE", "DA").setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                GPersistentString.Set("vkljucitiskanje", position == 0 ? "NE" : "DA");
            }
        });
    }
    private void avtomatskoShranjevanjeButton(View dialogView) {
        SwitchMultiButton autoExportSwitch = dialogView.findViewById(R.id.switchButton_AutoExport);
        // Uses the same mapping as printing. This is the "autoexport" value that SaveButton reads
        // to decide whether to export.
        int selectedTab = GPersistentString.Get("autoexport").equals("DA") ? 1 : 0;
        autoExportSwitch.setSelectedTab(selectedTab);
        autoExportSwitch.setText("NE", "DA").setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                GPersistentString.Set("autoexport", position == 0 ? "NE" : "DA");
            }
        });
    }

    private void cameraOnButton(View dialogView) {
        SwitchMultiButton cameraSwitch = dialogView.findViewById(R.id.switchButton_TurnOnCamera);
        // The tabs are inverted: tab 0 means "VKLOPI" (on). Any other stored value counts as off.
        int selectedTab = GPersistentString.Get("kamera").equals("VKLOPI") ? 0 : 1;
        // Kept so that switching off and back on within one opening is still judged against the
        // state stored at opening.
        izberiArtikelSettingBefore = selectedTab;
        // The scanning views are forced visible here only when the camera was on at opening;
        // otherwise they keep their inflated visibility until the switch changes.
        if(selectedTab == 0){
            setScanViewsVisibility(dialogView,View.VISIBLE);
        }
        cameraSwitch.setSelectedTab(selectedTab);
        cameraSwitch.setText("Vklopi", "Izklopi").setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                GPersistentString.Set("kamera", position == 0 ? "VKLOPI" : "IZKLOPI");
                if(position == 0){
                    setScanViewsVisibility(dialogView,View.VISIBLE);
                    // Switching back on clears any pending warning on that model.
                    if(GGlobals.deviceModel.equals("M3-SL10")){
                        showCameraWarning = false;
                    }
                }
                else {
                    // INVISIBLE hides the scanning controls but keeps their space in the dialog.
                    setScanViewsVisibility(dialogView,View.INVISIBLE);
                    if(GGlobals.deviceModel.equals("M3-SL10") && izberiArtikelSettingBefore == 0)
                        showCameraWarning = true;
                }
            }
        });
    }

    /**
     * Shows or hides the five camera-scanning views together, including the speed slider and the
     * camera-mode switch.
     */
    private void setScanViewsVisibility(View dialogView, int visibility) {
        View tvCameraScanMode = dialogView.findViewById(R.id.tvCameraScanMode);
        tvCameraScanMode.setVisibility(visibility);
        View cameraModeSwitch = dialogView.findViewById(R.id.switchButton_CameraMode);
        cameraModeSwitch.setVisibility(visibility);
        View seekbarScanningSpeed = dialogView.findViewById(R.id.seekbar_scanningSpeed);
        seekbarScanningSpeed.setVisibility(visibility);
        View tvNacinSkeniranjaText = dialogView.findViewById(R.id.tvNacinSkeniranjaText);
        tvNacinSkeniranjaText.setVisibility(visibility);
        View textViewsHitroPocasi = dialogView.findViewById(R.id.textViewsHitroPocasi);
        textViewsHitroPocasi.setVisibility(visibility);
    }

    private void cameraModeButton(View dialogView) {
        SwitchMultiButton cameraModeSwitch = dialogView.findViewById(R.id.switchButton_CameraMode);
        // Only "GUMB" selects "Z Gumbom" (tab 1), and every other value shows "Vedno". Switching
        // writes "VEDNO" or "GUMB".
        int selectedTab = GPersistentString.Get("kameramode").equals("GUMB") ? 1 : 0;
        cameraModeSwitch.setSelectedTab(selectedTab);
        cameraModeSwitch.setText("Vedno", "Z Gumbom").setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                GPersistentString.Set("kameramode", position == 0 ? "VEDNO" : "GUMB");
            }
        });
    }
}
