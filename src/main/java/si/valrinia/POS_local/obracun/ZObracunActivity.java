/*
 * Lists the stored Z obračun records and prints the one the user selects. onCreate reads the
 * records from ObracunRepository, which returns them sorted by number, and passes that same list
 * to ZObracunActivityView. The adapter's selection indices are later used as indices into items,
 * so both must keep the same order. Printing runs in two steps: onPrintButtonClick asks
 * SecurePrintGetCredentials for the firm's fiscal data, and its callback execPrintOp formats the
 * record and hands the lines to ADocumentRenderer.
 */
package si.valrinia.POS_local.obracun;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.export.cumulative.SecurePrintGetCredentials;
import si.valrinia.POS_local.order_finishing.printing.PrintOrderOperation;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;
import si.valrinia.POS_local.printing.ADocumentRenderer;

public class ZObracunActivity extends AppCompatActivity {

    ZObracunActivityView zObracunView;
    ObracunRepository repo;
    List<Obracun> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = new ArrayList<>();

        // Get the ZObracun items
        repo = new ObracunRepository(this);
        items = repo.getAllZObracun();
        zObracunView = new ZObracunActivityView(this, items);
        zObracunView.setupGui();

    }

    PrintOrderOperation printOrderOperation;
    public void onExportButtonClick() {
        if(zObracunView.adapter.selectedItemIndices.size() > 0 ){
        }
    }
    public void onPrintButtonClick(){

        // Safety catch
        if(zObracunView.adapter.selectedItemIndices.size() != 1){
            // Printing goes ahead only when exactly one row is selected; zero or several
            // selections are ignored without any feedback.
            return;
        }

        // Ask for credentials, then print the selected obracun
        int toPrint = zObracunView.adapter.selectedItemIndices.get(0);
        Obracun obracun = items.get(toPrint);
        // The Obracun is captured now and printed later in the callback, so a selection change
        // during the credential step does not change what gets printed.
        new SecurePrintGetCredentials(this, f -> execPrintOp(f, obracun)).print();
    }
    void execPrintOp(FursFiscalData firmData, Obracun obracun) {

        // Generate for the obracun selected
        ZObracunFormatter zObracunFormatter = new ZObracunFormatter(32, firmData.isDavcniZavezanec());
        // Any exception from formatting or from starting the renderer is shown in an error dialog
        // instead of ending the activity.
        try {
            ArrayList<String> toPrint = zObracunFormatter.Format(getApplicationContext(), obracun, "Z Obračun št.: "+obracun.getNumber());

            // Serialize & send
            Intent intent = new Intent(this, ADocumentRenderer.class);
            // The formatted lines travel as a serializable ArrayList extra under the key
            // contentToPrint.
            intent.putExtra("contentToPrint", toPrint);
            startActivity(intent);
        }
        catch (Exception e){
            Utility.showErrorDialog(this, e.getMessage(), e);
        }
    }
    private boolean aliSoIzbranaNeizvozena(){


        // Get all of our orders
        List<OrderViewModel> allOrders = OrderStore.Factory.getStore(getApplicationContext()).getAllOrders();

        // Check if any of the selected orders is already exported
        for (Integer selectedIndex: zObracunView.adapter.selectedItemIndices) {
            if(allOrders.get(selectedIndex).getExported())
                return true;
        }

        return false;
    }
}
