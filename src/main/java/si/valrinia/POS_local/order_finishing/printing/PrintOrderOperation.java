/*
 * Formats an order into receipt lines with RacunFormatter, starts the renderer activity to print
 * them, and then continues the chain if there is a next link.
 */
package si.valrinia.POS_local.order_finishing.printing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.order_finishing.FinishingOperationBase;
import si.valrinia.POS_local.order_finishing.IFinishingOperation;
import si.valrinia.POS_local.order_formatting_serialization.RacunFormatter;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;
import si.valrinia.POS_local.printing.ADocumentRenderer;

/**
 * Prints a saved invoice or dobavnica. original is false for a reprint, which is marked KOPIJA.
 */
public class PrintOrderOperation extends FinishingOperationBase {
    boolean original;
    FursFiscalData ffd;

    public PrintOrderOperation(Activity activity, boolean original, FursFiscalData ffd, IFinishingOperation next) {
        super(activity, next);
        this.original = original;
        this.ffd = ffd;
    }

    @Override
    public void Execute(HashMap<String, String> data, OrderViewModel ovm) throws Exception {
        // 32 is the row length passed to RowFormatter; the fiscal data supplies the tax number and
        // the VAT block.
        ArrayList<String> lines = new RacunFormatter(ffd, 32).Format(ovm);
        if (!original) {
            // Inserting the double-height KOPIJA marker at index 0 makes it print above the
            // header.
            lines.add(0, "{!{!{KOPIJA}!}!}");
        }
        Intent intent = new Intent(activity, ADocumentRenderer.class).putExtra("contentToPrint", lines);
        // Starting the activity is posted to the UI thread, so Execute can run on a worker thread;
        // the next link runs at once and does not wait for printing.
        activity.runOnUiThread(() -> activity.startActivity(intent));
        // next may be null here, so this link can end a chain.
        if (next != null) {
            next.Execute(data, ovm);
        }
    }
}
