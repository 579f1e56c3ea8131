/*
 * Builds a scanning toggle button whose colour shows the current state: light red while scanning
 * is off and dark green while it is on. A click flips the local flag, recolours the button and
 * broadcasts the new state through ScanButtonEventObservable. The two-argument constructor
 * subscribes the button as an observer, so gumbModeScanAllowedChanged also sets its state and
 * colour from broadcasts. The one-argument constructor only calls super, so it neither subscribes
 * nor sets text, colour, context or a click listener.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.command_buttons.observables.ButtonEventObserver;
import si.valrinia.POS_local.command_buttons.observables.ScanButtonEventObservable;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

public class ScanButton extends CommandButton implements ButtonEventObserver {

    Context context;
    /**
     * Starts as false to match the light red colour that the constructor sets.
     */
    boolean allowScan = false;

    public ScanButton(Context context) {
        super(context);
    }

    public ScanButton(Context context, OrdersActivity aOrdersTab) {
        super(context);
        ScanButtonEventObservable.subscribe(this);
        this.context = context;
        this.setText("SKENIRAJ");
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_red_light));
        this.setOnClickListener(toggleScanOnClickListener(aOrdersTab));
    }

    private View.OnClickListener toggleScanOnClickListener(OrdersActivity aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allowScan = !allowScan;
                if (allowScan) {
                    ScanButton.this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_green_dark));
                    ScanButtonEventObservable.broadcast( true);
                } else {
                    ScanButton.this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_red_light));
                    ScanButtonEventObservable.broadcast( false);
                }


            }
        };
    }

    @Override
    public void gumbModeScanAllowedChanged(boolean allowScan) {
        // The flag is updated as well as the colour, so the next click flips from the broadcast
        // state rather than from the previous local value.
        this.allowScan = allowScan;

        if(allowScan){
            this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_green_dark));
        }else{
            this.setBackgroundColor(ContextCompat.getColor(context, R.color.w8_red_light));
        }
    }
}
