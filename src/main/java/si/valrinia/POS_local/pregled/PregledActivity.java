/*
 * Loads every stored order, keeps those whose invoice-number sign matches the requested kind, and
 * shows them newest first in a multi-select list. The print button asks for fiscal credentials
 * first and then reprints each selected row from the shown list. The export button translates the
 * selected rows back to their positions in the store and hands those to the export procedure, with
 * load as the callback that refreshes the list.
 */
package si.valrinia.POS_local.pregled;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.common.listview.TaxphoneListViewAdapter;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.export.cumulative.SecurePrintGetCredentials;
import si.valrinia.POS_local.order_finishing.FinishingProcedureFactory;
import si.valrinia.POS_local.order_finishing.IFinishingOperation;
import si.valrinia.POS_local.order_finishing.printing.PrintOrderOperation;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;

/**
 * Review of this year's saved invoices (or delivery notes with EXTRA_DOBAVNICE), newest first:
 * reprint or export the selected ones.
 */
public class PregledActivity extends AppCompatActivity {
    public static final String EXTRA_DOBAVNICE = "dobavnice";
    boolean dobavnice;
    List<OrderViewModel> items = new ArrayList<>();
    List<Integer> storeIndices = new ArrayList<>(); // position of each row in OrderStore.getAllOrders()
    TaxphoneListViewAdapter<OrderViewModel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregled);
        dobavnice = getIntent().getBooleanExtra(EXTRA_DOBAVNICE, false);
        ((TextView) findViewById(R.id.pregledTitle)).setText(dobavnice ? "Pregled dobavnic" : "Pregled računov");
        // The adapter starts on the empty list; load swaps in the filtered rows right after.
        adapter = new TaxphoneListViewAdapter<>(items, this, null, true);
        ((ListView) findViewById(R.id.pregledListView)).setAdapter(adapter);
        findViewById(R.id.pregledPrintButton).setOnClickListener(v -> onPrintButtonClick());
        findViewById(R.id.pregledExportButton).setOnClickListener(v -> onExportButtonClick());
        load();
    }

    void load() {
        List<OrderViewModel> all = OrderStore.Factory.getStore(getApplicationContext()).getAllOrders();
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            // A delivery note is a number starting with a minus, so comparing the prefix test with
            // the flag keeps only the requested kind.
            if (all.get(i).getInvoiceNumber().startsWith("-") == dobavnice)
                idx.add(i);
        }
        // Sorts store positions by absolute invoice number, largest first; every number must parse
        // as an int. Example: "-7" and "-12" compare as 7 and 12, so "-12" comes first.
        idx.sort((a, b) -> Integer.compare(Math.abs(Integer.parseInt(all.get(b).getInvoiceNumber())), Math.abs(Integer.parseInt(all.get(a).getInvoiceNumber()))));
        // storeIndices and items stay aligned by position, so list row i is the store order at
        // storeIndices.get(i).
        storeIndices = idx;
        items = new ArrayList<>();
        for (int i : idx)
            items.add(all.get(i));
        adapter.setItems(items);
        adapter.restart();
        adapter.notifyDataSetChanged();
    }

    void onPrintButtonClick() {
        if (adapter.selectedItemIndices.isEmpty()) {
            Toast.makeText(this, "Izberite dokument.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The selection is copied because the credentials step calls back later, and print reads
        // this copy at that point.
        List<Integer> selected = new ArrayList<>(adapter.selectedItemIndices);
        new SecurePrintGetCredentials(this, ffd -> print(ffd, selected)).print();
    }

    private void print(FursFiscalData ffd, List<Integer> selected) {
        IFinishingOperation printOp = new PrintOrderOperation(this, false, ffd, null);
        for (int i : selected) {
            try {
                // A failed document shows its error, and the loop goes on with the next one.
                printOp.Execute(new HashMap<>(), items.get(i));
            } catch (Exception e) {
                Utility.showErrorDialog(this, "Napaka pri tiskanju dokumenta.", e);
            }
        }
    }

    void onExportButtonClick() {
        if (adapter.selectedItemIndices.isEmpty()) {
            Toast.makeText(this, "Izberite dokumente za izvoz.", Toast.LENGTH_SHORT).show();
            return;
        }
        List<Integer> toExport = new ArrayList<>();
        for (int i : adapter.selectedItemIndices)
            toExport.add(storeIndices.get(i));
        try {
            new FinishingProcedureFactory().narociloExportingActivity(this, toExport, this::load).Execute(new HashMap<>(), null);
        } catch (Exception e) {
            Utility.showErrorDialog(this, "Prišlo je do napake pri izvažanju.", e);
        }
    }
}
