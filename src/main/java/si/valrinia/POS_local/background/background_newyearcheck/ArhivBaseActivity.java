/*
 * Lists, prints and exports orders from the previous year's archive, one page of 30 at a time.
 * setup inflates the layout, sets yearCode to last year and calls refresh. getOvms points the
 * shared OrderStore at that year code and reads one page into items. The paging, print and export
 * handlers all index into items, so adapter selections refer to the page currently shown.
 * isDobavnica picks which document kind is read and the sort direction, and failures from printing
 * and exporting surface as error dialogs on the UI thread.
 */
package si.valrinia.POS_local.background.background_newyearcheck;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.BiroboxDataAccessor;
import si.valrinia.POS_local.data.DataAccessorSingleton;
import si.valrinia.POS_local.data.persistent.GPersistentApiKey;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.export.cumulative.SecurePrintGetCredentials;
import si.valrinia.POS_local.order_finishing.ExportOrderOperation;
import si.valrinia.POS_local.order_finishing.IFinishingOperation;
import si.valrinia.POS_local.order_finishing.NewThread;
import si.valrinia.POS_local.order_finishing.RunnableOperation;
import si.valrinia.POS_local.order_finishing.printing.PrintOrderOperation;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;

public class ArhivBaseActivity extends AppCompatActivity {
    /**
     * Page number passed to OrderStore.getOrders, starting at 1; refresh resets it and onPrevPage
     * never lets it drop below 1.
     */
    int currentPage = 1;
    /**
     * Page size; onNextPage treats a page shorter than this as the last one.
     */
    int ITEM_SIZE = 30;
    /**
     * False by default, so invoices are read, sorted newest first, and the view gets true as its
     * third argument.
     */
    boolean isDobavnica = false;
    /**
     * Archive year as text, e.g. "2024" when the clock reads 2025; it stays empty until setup
     * runs.
     */
    String yearCode = "";
    ArhivView arhivView;
    /**
     * The page last loaded by getOvms; the adapter's selected indices are positions in this list.
     */
    List<OrderViewModel> items;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A data accessor is built only when the singleton is still empty, and its callback stores
        // the new accessor in the singleton.
        if (DataAccessorSingleton.getInstance() == null) {
            String key = GPersistentApiKey.Get();
            new BiroboxDataAccessor(key, accessor -> DataAccessorSingleton.setInstance(accessor));
        }


    }

    @Override
    protected void onDestroy() {
        // getOvms changed the shared store's year code to the archive year, so the factory's
        // instance is dropped when this screen goes away.
        OrderStore.Factory.resetInstance();
        super.onDestroy();
    }

    public void setup(int layoutXml) {
        setContentView(layoutXml);

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The archive year is one less than the calendar year, which matches
        // NewYearArchiveChecker.getYearToArchive.
        yearCode = "" + (currentYear - 1);

        // The view starts with an empty list and is filled by refresh below.
        arhivView = new ArhivView(this, new ArrayList<>(), !isDobavnica);
        arhivView.setupGui();
        refresh();
    }
    /**
     * Reloads from page 1; the counter shows how many orders the loaded page holds, not the total
     * in the archive.
     */
    void refresh() {
        currentPage = 1;
        items = getOvms();
        arhivView.restartListView(items);
        int count = items != null ? items.size() : 0;
        arhivView.orderCounter.setText(String.valueOf(count));
    }
    private List<OrderViewModel> getOvms() {
        try {
            OrderStore store = OrderStore.Factory.getStore(getApplicationContext());
            // Read the orders of the previous year's archive
            store.setYearCode(yearCode);

            List<OrderViewModel> ovms = store.getOrders(currentPage, ITEM_SIZE, isDobavnica);
            // Delivery notes sort ascending by invoice number and other documents descending, so
            // "3", "12", "7" becomes 12, 7, 3. Numbers compare as integers, so "12" sorts after
            // "7" when ascending. A non-numeric number makes parseInt throw, and the catch below
            // then returns an empty page.
            if(isDobavnica){
                ovms.sort((a, b) -> Integer.compare(Integer.parseInt(a.getInvoiceNumber()), Integer.parseInt(b.getInvoiceNumber())));
            }else {
                ovms.sort((a, b) -> Integer.compare(Integer.parseInt(b.getInvoiceNumber()), Integer.parseInt(a.getInvoiceNumber())));
            }
            return ovms;
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }
    public void onPrevPage() {
        if(currentPage > 1) {
            currentPage--;
            items = getOvms();
            arhivView.restartListView(items);
            int count = items != null ? items.size() : 0;
            arhivView.orderCounter.setText(String.valueOf(count));
        }
    }
    public void onNextPage(){
        // Only a full page suggests more orders; if the last page holds exactly 30 orders, one
        // more step loads an empty page.
        if(items.size() < ITEM_SIZE)
            return;
        currentPage++;
        items = getOvms();
        arhivView.restartListView(items);
        int count = items != null ? items.size() : 0;
        arhivView.orderCounter.setText(String.valueOf(count));
    }
    public void onPrintButtonClick() throws RuntimeException {
        // The credentials step gathers fiscal data first and then hands it to printOpExecute.
        new SecurePrintGetCredentials(this, (fursFiscalData) -> printOpExecute(fursFiscalData)).print();
    }

    private void printOpExecute(FursFiscalData fursFiscalData) {
        IFinishingOperation printOp = new PrintOrderOperation(
                this,
                false,
                fursFiscalData,
                null);

        // Prints each selected row of the current page in turn; a failed receipt shows its own
        // dialog and the loop moves on to the next index.
        for(int idx : arhivView.adapter.selectedItemIndices){
            try {
                printOp.Execute(new HashMap<>(), items.get(idx));
            } catch (Exception e) {
                // Posting through runOnUiThread lets the dialog open whichever thread runs the
                // credentials callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showErrorDialog(ArhivBaseActivity.this, "Napaka pri tiskanju računa.", e);
                    }
                });
            }
        }
    }
    public void onExportButtonClick() {

        // With nothing selected the click does nothing; otherwise only the first selected index is
        // exported.
        if (arhivView.adapter.selectedItemIndices.isEmpty())
            return;
        exportAtIndex(arhivView.adapter.selectedItemIndices.get(0));
    }
    public void onExportButtonLongClick() {
        // Ask for confirmation
        new AlertDialog.Builder(this)
                .setTitle("Confirm Export")
                .setMessage("Are you sure you want to export all orders?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // Collect errors
                    List<String> exportErrors = new ArrayList<>();
                    // Covers the rows of the current page only, not every archived order.
                    for (int i = 0; i < items.size(); i++) {
                        try {
                            exportAtIndex(i);
                        } catch (Exception ex) {
                            // Only exceptions that escape exportAtIndex land here; failures
                            // handled inside it show their own dialogs.
                            exportErrors.add("" + ex.getMessage() + "\n" + Log.getStackTraceString(ex));
                        }
                    }
                    // Show results
                    if (!exportErrors.isEmpty()) {
                        // Show errors
                        StringBuilder sb = new StringBuilder();
                        for (String err : exportErrors) {
                            sb.append(err).append("\n\n");
                        }
                        new AlertDialog.Builder(this)
                                .setTitle("Export Errors")
                                .setMessage(sb.toString())
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    } else {
                        // The exports run in the background; each failure is reported by its own dialog
                        new AlertDialog.Builder(this)
                                .setTitle("Export Started")
                                .setMessage("All exports were started. Any that fail are reported separately.")
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
    public void exportAtIndex(int index){
        // NewThread wraps the export operation. The export's error callback turns an error into a
        // RuntimeException, and NewThread's last handler shows the error on the UI thread.
        IFinishingOperation exportOp = new NewThread(
                this,
                new ExportOrderOperation(
                        this,
                        true,
                        (error) -> {throw new RuntimeException("Izvazanje ni uspelo! Ali imate vklopljen internet?" + error.getMessage());},
                        new RunnableOperation((params) -> {
                            // After an export, the current page is reloaded on the UI thread; the
                            // order counter is not updated here.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    items = getOvms();
                                    arhivView.restartListView(items);
                                }
                            });
                        })),
                (result, error) -> {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.showErrorDialog(ArhivBaseActivity.this, "Izvazanje ni uspelo. Ali imate vklopljen internet?", error);
                        }
                    });
                });

        // Failures while starting the export, such as an index outside the current page, are
        // reported here directly.
        try {
            exportOp.Execute(new HashMap<>(), items.get(index));
        } catch (Exception e) {
            Utility.showErrorDialog(this, "Prišlo je do napake pri izvažanju.", e);
        }
    }
}
