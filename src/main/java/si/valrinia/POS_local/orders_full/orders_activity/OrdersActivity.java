/*
 * Runs the order-list screen of the point-of-sale app for the current table. Articles reach the
 * list from the camera scanner, from a broadcast on M3-SL10 devices, from BarcodeGun on other
 * devices, or from the article code list. Command buttons, a footer and a popup menu start
 * reviews, Z and X reports, printer setup, fiscalization and the archive. onCreate sets the layout
 * and builds the buttons. Each onResume fetches a fresh ITableCursor from GGlobals before anything
 * reads orderCursor. Every edit goes through that cursor and then calls renderOrderListGUI, which
 * rebuilds the list view and keeps its scroll position.
 */
package si.valrinia.POS_local.orders_full.orders_activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import si.valrinia.POS_local.BiroboxAlertDialogPrompt;
import si.valrinia.POS_local.DatabaseBackup;
import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.background.background_fiscalization.FiscalizationEvent;
import si.valrinia.POS_local.background.background_fiscalization.FiscalizationEventConsumer;
import si.valrinia.POS_local.background.background_fiscalization.FiscalizationService;
import si.valrinia.POS_local.background.background_newyearcheck.ArhivActivity;
import si.valrinia.POS_local.barcode_scanning.BarcodeGun;
import si.valrinia.POS_local.command_buttons.CommandButtonsGrid;
import si.valrinia.POS_local.command_buttons.SpecifiedCommandButtons;
import si.valrinia.POS_local.command_buttons.buttons.InfoButton;
import si.valrinia.POS_local.command_buttons.buttons.PregledButton;
import si.valrinia.POS_local.command_buttons.buttons.SettingsButton;
import si.valrinia.POS_local.command_buttons.observables.ButtonEventObserver;
import si.valrinia.POS_local.command_buttons.observables.ScanButtonEventObservable;
import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.data.BiroboxDataAccessor;
import si.valrinia.POS_local.data.DataAccessorSingleton;
import si.valrinia.POS_local.data.IDataAccessor;
import si.valrinia.POS_local.data.IDataAccessorCaller;
import si.valrinia.POS_local.data.persistent.GPersistentApiKey;
import si.valrinia.POS_local.data.persistent.GPersistentCurrentTable;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.entry.EntryActivity;
import si.valrinia.POS_local.error_handling.Utility;
import si.valrinia.POS_local.export.cumulative.SecurePrintGetCredentials;
import si.valrinia.POS_local.obracun.Obracun;
import si.valrinia.POS_local.obracun.ObracunRepository;
import si.valrinia.POS_local.obracun.ZObracunActivity;
import si.valrinia.POS_local.obracun.ZObracunFormatter;
import si.valrinia.POS_local.order_finishing.printing.PrintImmediatelyOrDelay_Switch;
import si.valrinia.POS_local.order_formatting_serialization.RacunFormatter;
import si.valrinia.POS_local.orders_full.fiscalization.FiscalizationActivity;
import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;
import si.valrinia.POS_local.orders_full.layouts.FourButtonsLayout;
import si.valrinia.POS_local.orders_full.orders_activity.full_order_activities.full_activity.FullOrdersActivity;
import si.valrinia.POS_local.orders_full.orders_activity.full_order_activities.trimmed.TrimmedOrdersActivity;
import si.valrinia.POS_local.orders_full.orders_activity.ol_renderers.IOrderListRenderer;
import si.valrinia.POS_local.orders_full.orders_activity.ol_renderers.ItemSelectedListener;
import si.valrinia.POS_local.orders_full.orders_activity.ol_renderers.newrenderer.NewOrderListRenderer;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderList;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.ITableCursor;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.Partner;
import si.valrinia.POS_local.printing.ADocumentRenderer;
import si.valrinia.POS_local.sifranti.CodeListResultsDisplayer;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.ArticleActivity;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Uvodni;
import si.valrinia.POS_local.sifranti.sifrantpartnerjev.BuyersActivity;

public class OrdersActivity extends AppCompatActivity
        implements ButtonEventObserver,
        FourButtonsLayout.OnFourButtonsClickListener,
        ItemSelectedListener,
        IDataAccessorCaller {

    /**
     * Static flag that onClearOrderList holds while it clears the list. Because it is static and
     * public, all instances of this activity share it, as does any code that reads it.
     */
    public static boolean ordersLock = false;

    static final String TAG = "OrderList activity";

    static final String FILENAME = "storage.json";

    /**
     * Created on the first renderOrderList call and reused after that. The edit handlers subtract
     * one from each index it returns before passing it to the cursor, so the renderer's indices
     * are treated as one-based.
     */
    IOrderListRenderer renderer;

    //Barcode variables
    private DecoratedBarcodeView barcodeView;
    private LinearLayout barcodeView_parent;
    private BeepManager beepManager;
    /**
     * The text of the last successful camera scan. When a later result has null text, the status
     * line shows this value again.
     */
    private String lastText;

    /**
     * Request code passed to requestPermissions for the camera; onRequestPermissionsResult
     * dispatches on the same value.
     */
    static final int PERMISSION_CAMERA_RESULT_CODE = 23815;

    /**
     * Intent action and string extra of the scanner broadcast. A receiver for them is registered
     * only when GGlobals.deviceModel equals "M3-SL10".
     */
    private static final String
            BARCODE_ACTION = "com.android.server.scannerservice.broadcast";
    private static final String BARCODE_PARAM = "m3scannerdata";


    private GestureDetector gestureDetector;

    private Callable<Integer> onRowSelectedCallback;

    /**
     * Null until the first onResume, which replaces it on every resume. Handlers that run before
     * that would see null.
     */
    public ITableCursor orderCursor;

    /**
     * Static. onPrint sets it to the cursor's current order list before the RacunFormatter runs
     * and before ADocumentRenderer is started.
     */
    public static OrderList orderListForADocumentRenderer;

    HorizontalScrollView horizontalScrollView;
    /**
     * Assigned in buildCommandButtonsGrid just before the CommandButtonsGrid is constructed from
     * this activity.
     */
    public String[] commandButtonsToRender;
    private boolean created = false;

    /**
     * Restarts the screen with the same intent. finish is called before startActivity, so the
     * current instance is torn down and a fresh one goes through onCreate and onResume again.
     */
    public void resetActivity()
    {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
    /**
     * super.onBackPressed is not called, so Back never leaves the screen by itself. Only
     * confirming the dialog starts EntryActivity, and the NEW_TASK and CLEAR_TASK flags make it
     * the only activity left in the task.
     */
    @Override
    public void onBackPressed() {

        BiroboxAlertDialogPrompt dialog = new BiroboxAlertDialogPrompt();
        dialog.show(this, "Ali se želite vrniti na vpisno okno?", "", "", "", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Intent intent = new Intent(OrdersActivity.this, EntryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return null;
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {



        // render must run first. It calls setContentView, and the button grid, footer and camera
        // code later look up views in that layout.
        super.onCreate(savedInstanceState);


        render();


        // The accessor instance is not kept here. It reports back to
        // onDataAccessorInstantiationCompleted, which stores it in DataAccessorSingleton.
        new BiroboxDataAccessor(GPersistentApiKey.Get(), this);


        //for swiping
        setupSwipeGestureDetector();

        // Registers for scan-button events, which arrive in gumbModeScanAllowedChanged and control
        // camera scanning in GUMB mode.
        ScanButtonEventObservable.subscribe(this);

        //Barcode
        barcodeFunctionality("onCreate");

        //Command buttons
        if (GPersistentString.Get("vkljucitiskanje").equals("DA")) {
            // Picks the button set from the persisted "vkljucitiskanje" setting: only the exact
            // value "DA" selects the Tiskaj variant.
            SpecifiedCommandButtons.setWithTiskaj();
        } else {
            SpecifiedCommandButtons.setWithoutTiskaj();
        }


        // A failure while building the grid or the footer is treated as fatal. The dialog's OK
        // button calls finishAffinity and closes every activity of the task.
        try {
            buildCommandButtonsGrid();
            prepareFooter();
        } catch (Exception e) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setTitle("Fatal exception");
            dlgAlert.setMessage("During attempt to create command buttons: " + e.getMessage());
            dlgAlert.setPositiveButton("OK", (dialog, which) -> finishAffinity());
            dlgAlert.create().show();
        }

        // M3-SL10 devices get scans through the broadcast receiver. All other models use
        // BarcodeGun, which onResume initiates again on every resume.
        if (GGlobals.deviceModel.equals("M3-SL10")) {
            initiateBroadcastReceiver();
        } else {
            BarcodeGun.initiate(this);
        }

    }





    @Override
    public void onDataAccessorInstantiationCompleted(IDataAccessor dataAccessor) {
        // Callback from the BiroboxDataAccessor created in onCreate; it makes the new accessor
        // globally reachable.
        DataAccessorSingleton.setInstance(dataAccessor);
    }


    @Override
    protected void onStart() {

        super.onStart();
        // Registered in onStart and unregistered in onStop, so FiscalizationEvents reach this
        // screen only while it is visible.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Passes "onDestroy" on purpose, so the camera is paused and hidden whenever the screen
        // stops. onResume resumes and shows it again.
        barcodeFunctionality("onDestroy");

    }


    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the consumer can show dialogs
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFiscalizationEvent(FiscalizationEvent fiscalizationEvent) {
        new FiscalizationEventConsumer(this).CunsumeEvent(fiscalizationEvent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request code is handled; results for other codes are ignored after super
        // runs.
        switch (requestCode) {

            case PERMISSION_CAMERA_RESULT_CODE:
                onRequestPermissionsCameraResult(requestCode, permissions, grantResults);
                break;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        try {
            // The cursor is fetched anew on each resume, so list changes made while other
            // activities were in front are picked up. On failure the dialog closes the app and the
            // rest of onResume is skipped.
            orderCursor = GGlobals.tableCursorFactoryCreate();
        } catch (Exception e) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setTitle("Fatal exception");
            dlgAlert.setMessage("During attempt to activate table: " + e.getMessage());
            dlgAlert.setPositiveButton("OK", (dialog, which) -> finishAffinity());
            dlgAlert.create().show();
            return;
        }
        // getPartner is called as a probe. If it throws, the factory is asked once more for a
        // cursor, and a second failure is only logged.
        try{
            orderCursor.getPartner();

        }catch (Exception e)
        {
            Log.d("ASDFSADF","SDFASDFASF");
            try {
                orderCursor = GGlobals.tableCursorFactoryCreate();
            }catch (Exception e2)
            {
                Log.d("ASDFSADF","SDFASDFASF");

            }
        }

        Partner p = orderCursor.getPartner();
        // The buyer button text changes only for a partner with a non-empty name. Otherwise it
        // keeps whatever text it had.
        if (p != null&&!(p.getName().isEmpty())) {
            GGlobals.setBuyerButtonText(p.getName());
        }

        //Barcode
        if (!GGlobals.deviceModel.equals("M3-SL10")) {
            // Re-initiated on each resume for non-M3 devices, in addition to the call in onCreate.
            BarcodeGun.initiate(this);
        }

        // Resumes and shows the camera when "kamera" is "VKLOPI", then chooses whether the scan
        // button is in the button set.
        barcodeFunctionality("onResume");

        //Command buttons
        if (GPersistentString.Get("vkljucitiskanje").equals("DA")) {
            // The same print-button choice as in onCreate, re-read from the persisted setting on
            // every resume.
            SpecifiedCommandButtons.setWithTiskaj();
        } else {
            SpecifiedCommandButtons.setWithoutTiskaj();
        }


            // The list is drawn only when the cursor has a current order list. Otherwise the items
            // area keeps its previous content.
            if (orderCursor.getCurrentOrderList() != null) {
                renderOrderListGUI();
            }



    }


    @Override
    public void onDestroy() {
        // m3Receiver is non-null only on M3-SL10 devices, where initiateBroadcastReceiver
        // registered it. Other devices skip unregistering.
        barcodeFunctionality("onDestroy");
        if (m3Receiver != null)
            unregisterReceiver(m3Receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles results from the buyer and article code lists. Only RESULT_FIRST_USER counts as
        // a selection, so a cancel or any other result code leaves the order unchanged.
        if (requestCode == BuyersActivity.EXTRA_RESULT_CODE) {
            if (resultCode == RESULT_FIRST_USER) {
                onKupecSelectedFromSifrant(data);
            }
        } else if (requestCode == ArticleActivity.EXTRA_RESULT_CODE) {
            if (resultCode == RESULT_FIRST_USER) {
                onArtikelSelectedFromSifrant(data);
            }
        }
    }



    public boolean onTouchEvent(MotionEvent event) {
        // Receives touches that no child view consumed and hands them to the swipe detector built
        // in setupSwipeGestureDetector.
        return gestureDetector.onTouchEvent(event);
    }


    private void setupSwipeGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                // Only the horizontal distance is checked. Any fling that ends to the right of its
                // start counts as a right swipe, whatever its vertical movement or speed; for
                // example, x 100 to x 140 gives diffX 40 and returns to the touchscreen. Left
                // flings return false.
                float diffX = event2.getX() - event1.getX();

                if (diffX > 0) {
                    return onSwipeRight();

                }



                return false;
            }

        });


    }





    private void onArtikelSelectedFromSifrant(Intent intent) {
        // The extra is treated as a one-based position in the article list: value 1 reads
        // rows.get(0), and value 5 reads rows.get(4).
        int selectedArtikel = intent.getIntExtra(ArticleActivity.EXTRA_CHOSE_ARTICLE, 0);


        Row row = EntryActivity.fetchAndStoreSifrant.sifrantArtiklov.rows.get(selectedArtikel - 1);

        // The order gets the Row returned by deepCopy, not the code-list Row object itself.
        orderCursor.addArticleOnOrderList(row.deepCopy());
        renderOrderListGUI();


    }


    private void onKupecSelectedFromSifrant(Intent intent) {

        // -1 is both the default and the value for "no buyer". Either way the buyer is cleared
        // from the cursor; any other id is set as the buyer.
        int selectedKupecId = intent.getIntExtra(BuyersActivity.EXTRA_CHOSEN_BUYER, -1);

        if (selectedKupecId == -1) {
            //buyer set to null
            GGlobals.SetBuyerNull(orderCursor);
        } else {
            //Buyer chosen
            GGlobals.SetBuyer(orderCursor, selectedKupecId);


        }
    }

    //-----------------------------------------------------------------
    // API stuff that is triggered from Activity stuff below here
    //-----------------------------------------------------------------


    public void onAddItemToOrderList(String barcode) {

        // A null barcode throws at equals, lands in the catch, and shows the warning with
        // "(empty)". An unknown code fails inside barkodaToRow and shows the same warning with the
        // code in it.
        try {
            // This exact code adds a separation row at the selected index instead of looking up an
            // article. Real articles are always appended at the end.
            if (barcode.equals("-11111")) {

                orderCursor.addArticleOnOrderList(Row.createSeparation(), getSelectedOrderIndex());

                renderOrderListGUI();

            } else {
                Row row = GGlobals.barkodaToRow(barcode);
                orderCursor.addArticleOnOrderList(row);
                renderOrderListGUI();
            }
        } catch (Exception e) {
            Utility.showWarningDialog(this, "Artikla " + (barcode == null ? "(empty)" : barcode) + " ni v šifrantu Artiklov!");
        }

    }

    public void onClearOrderList() {
        // Spins until no other caller holds the flag, then holds it for the whole clear and
        // render. It is released only after renderOrderListGUI returns.
        while (ordersLock) {
        }
        ordersLock = true;
        orderCursor.clearOrderList();
        // Clearing also drops the intro text and the buyer, so the next order starts with no
        // header data.
        orderCursor.setUvodniTekst(null);

        GGlobals.SetBuyerNull(orderCursor);

        renderOrderListGUI();

        ordersLock = false;


    }

    public void onSetDiscount(String discount, boolean setForAll) {

        // With setForAll false, only the selected rows change. For example, selected positions {2,
        // 5} set the discount on cursor indices 1 and 4.
        if (orderCursor.getOrderList().isEmpty()) { //prevent from setting discount for empty list
            return;
        }

        if (!setForAll) {

            Integer[] selectedOrders = renderer.getOrderIndicesArray();
            for (int i = 0; i < selectedOrders.length; ++i) {
                int sporedCurr = selectedOrders[i];
                orderCursor.setDiscount(sporedCurr - 1, discount);
            }

        } else {

            // With setForAll true, every row from index 0 to size-1 gets the same discount,
            // whatever the selection.
            for (int i = 0; i < orderCursor.getOrderList().size(); ++i) {
                orderCursor.setDiscount(i, discount);
            }
        }


        renderOrderListGUI();


    }

    public void onSetItemAmount(String quant) {
        if (orderCursor.getOrderList().isEmpty()) { //prevent from setting amount for empty list
            return;
        }
        // Applies the quantity to each selected row, converting the renderer's one-based positions
        // to the cursor's zero-based indices.
        Integer[] selectedOrders = renderer.getOrderIndicesArray();
        for (int i = 0; i < selectedOrders.length; ++i) {
            orderCursor.setAmount(selectedOrders[i] - 1, quant);
        }
        renderOrderListGUI();

    }

    public void onSetPrice(String price) {
        // Applies the price to each selected row using the same one-based to zero-based conversion
        // as the other setters.
        Integer[] selectedOrders = renderer.getOrderIndicesArray();
        for (int i = 0; i < selectedOrders.length; ++i) {
            orderCursor.setPrice(selectedOrders[i] - 1, price);
        }

        renderOrderListGUI();
    }

    public void onSetItemComment(String comment) {
        if (orderCursor.getOrderList().isEmpty()) { //prevent from setting comment for empty list
            return;
        }
        // Applies the comment to each selected row; positions are converted to zero-based as in
        // the other setters.
        Integer[] selectedOrders = renderer.getOrderIndicesArray();
        for (int i = 0; i < selectedOrders.length; ++i) {
            orderCursor.setComment(selectedOrders[i] - 1, comment);
        }
        renderOrderListGUI();
    }

    public void onSetUvodniTekst(String uvodniTekst, Boolean isSI, String davcnaSt) {
        // Replaces the whole intro object. Only the intro area is redrawn, not the item list.
        orderCursor.setUvodniTekst(new Uvodni(uvodniTekst, isSI, davcnaSt));
        updateIntroText();
    }

    public void onRemoveItemFromOrders() {
        if (orderCursor.getOrderList().isEmpty()) { //prevent from removing from empty list
            return;
        }
        Integer[] selectedOrders = renderer.getOrderIndicesArray();
        // Removes from the last selected position to the first, so earlier indices still point at
        // the right rows. With ascending positions {2, 4}, index 3 goes first and then index 1;
        // going forwards would remove index 1 and then hit what was originally the fifth row.
        for (int i = selectedOrders.length - 1; i >= 0; --i) {
            int sporedCurr = selectedOrders[i];
            orderCursor.removeArticleFromOrderList(sporedCurr - 1);
        }
        // If rows remain, the first row is selected and the renderer is notified, so a selection
        // exists for the next edit.
        if (orderCursor.getOrderList().size() > 0) {
            selectRowZero();
            onOrderSelected();
        }
        renderOrderListGUI();

    }

    public void onPrint() {

        FursFiscalData fursData = null;
        try {
            // Fiscal data stored under the "printing" key. Any failure to load it stops printing
            // with an error dialog.
            fursData = GPersistentFursData.Get("printing");
        } catch (Exception e) {
            Utility.showErrorDialog(this, "Napaka pri tiskanju dokumenta.", e);
            return;
        }

        orderListForADocumentRenderer = orderCursor.getCurrentOrderList();

        if (orderListForADocumentRenderer != null) {

            ArrayList<String> contentToPrint = null;
            try {
                // Formats the receipt lines with the same width argument, 32, that obracunPrint
                // passes to ZObracunFormatter. A formatting error aborts before the print screen
                // starts.
                contentToPrint = new RacunFormatter(fursData, 32).Format(null);
            } catch (Exception e) {
                Utility.showErrorDialog(this, "Napaka pri tiskanju dokumenta.", e);
                return;
            }

            Intent intent = new Intent(this, ADocumentRenderer.class);
            intent.putExtra("contentToPrint", contentToPrint);

            // The success callback only clears itself, so it fires at most once per print.
            ADocumentRenderer.onPrintSuccessFunction = new Runnable() {
                @Override
                public void run() {
                    ADocumentRenderer.onPrintSuccessFunction = null;
                }
            };
            startActivity(intent);
        } else {
            // Shown when the cursor has no current order list.
            Toast.makeText(this, "Na seznamu mora biti vsaj en artikel", Toast.LENGTH_SHORT).show();
        }
    }


    private boolean onSwipeRight() {

        returnToFullOrdersActivity(null);

        return true;
    }


    @Override
    public void onFooterButtonClick(final int buttonId) {
        // LIST is the footer button for this screen, so pressing it does nothing. Every other
        // button returns to the touchscreen with its id in the "destinationFragment" extra.
        switch (buttonId) {

            case FullOrdersActivity.LIST:
                return;
        }

        returnToFullOrdersActivity(new Function<Intent, Intent>() {
            @Override
            public Intent apply(final Intent returnIntent) {
                returnIntent.putExtra("destinationFragment", buttonId);
                return returnIntent;
            }
        });
    }


    @Override
    public void onItemSelected() {
        onOrderSelected();
    }


    //-----------------------------------------------------------------
    // API stuff that is triggered from Activity stuff above here
    //-----------------------------------------------------------------


    private Intent buildReturnIntentToTouchscreens() {

        Intent intent;

        // The "istrimmed" extra picks the screen to return to: FullOrdersActivity by default,
        // TrimmedOrdersActivity when true. The target always gets "fromorders" set to true.
        boolean isTrimmed = getIntent().getBooleanExtra("istrimmed", false);
        if (!isTrimmed) {
            intent = new Intent(this, FullOrdersActivity.class);
        } else {
            intent = new Intent(this, TrimmedOrdersActivity.class);
        }

        intent.putExtra("fromorders", true);

        return intent;
    }



    private void prepareFooter() throws Exception {
        // In full mode the four-button footer is added with LIST marked as current. In trimmed
        // mode the footer view is removed from the root layout entirely.
        LinearLayoutCompat footer = findViewById(R.id.footerDockOA);

        boolean isTrimmed = getIntent().getBooleanExtra("istrimmed", false);

        if (!isTrimmed) {
            FourButtonsLayout fourButtonsLayout =
                    new FourButtonsLayout(this, this, FullOrdersActivity.LIST);
            footer.addView(fourButtonsLayout);

        } else {
            LinearLayout root = findViewById(R.id.linearLayout);
            root.removeView(footer);
        }
    }



    private void render() {
        setContentView(R.layout.activity_orders);

        HorizontalScrollView scrollView = findViewById(R.id.commandButtonHorizontalScrollView);
        scrollView.setScrollbarFadingEnabled(false);


        TextView ordersTitle = findViewById(R.id.ordersTitle);
        // The title shows the current table read from persistent storage.
        ordersTitle.setText("Seznam " + GPersistentCurrentTable.Get());


        ImageButton button = findViewById(R.id.button_menu);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });

    }


    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);

        // Item ids 1 to 11 identify the actions in the listener below. Id 4 is the Z Obračun
        // submenu holding ids 5 and 6; the listener has no case for 4, so it returns false and the
        // submenu opens.
        popupMenu.getMenu().add(0, 1, 0, "Pregled računov");
        popupMenu.getMenu().add(0, 2, 1, "Pregled dobavnic");
        popupMenu.getMenu().add(0, 3, 2, "Nastavitve");

        SubMenu zObracunMenu = popupMenu.getMenu().addSubMenu(0, 4, 3, "Z Obračun");
        zObracunMenu.add(0, 5, 0, "Zaključi blagajno");
        zObracunMenu.add(0, 6, 1, "Pregled");

        popupMenu.getMenu().add(0, 7, 4, "X Obračun");

        popupMenu.getMenu().add(0, 8, 5, "Nastavitve tiskalnika");
        popupMenu.getMenu().add(0, 9, 6, "Fiskalizacija");
        popupMenu.getMenu().add(0, 10, 7, "Info");
        popupMenu.getMenu().add(0, 11, 8, "Arhiv");

        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1: // Pregled računov
                    new PregledButton(this).onClick(this, false);
                    return true;

                case 2: // Pregled dobavnic
                    new PregledButton(this).onClick(this, true);
                    return true;

                case 3: // Nastavitve
                    new SettingsButton(this, this).onClick(this);
                    return true;

                case 5: // Zaključi blagajno
                    zakljuciBlagajno();
                    return true;

                case 6: // Pregled Z računa
                    startActivity(new Intent(this, ZObracunActivity.class));
                    return true;

                case 7: // X Obračun
                    xobracun();
                    return true;

                case 8: // Nastavitve tiskalnika
                    // Starts the document renderer with an empty content list, used here to reach
                    // its printer settings.
                    Intent intent = new Intent(this, ADocumentRenderer.class);
                    intent.putExtra("contentToPrint", new ArrayList<>());
                    startActivity(intent);

                    return true;

                case 9:
                    // The fiscalization screen opens only when no FURS data is stored yet;
                    // otherwise a toast reports that the premises are already registered.
                    if (!GPersistentFursData.Is())
                        startActivity(new Intent(this, FiscalizationActivity.class));
                    else
                        Toast.makeText(this, "Prostor za fiskalizacijo je že registriran!", Toast.LENGTH_SHORT).show();


                    return true;
                case 10: // Info
                    new InfoButton(this).show();
                    return true;

                case 11: // Arhiv
                    startActivity(new Intent(this, ArhivActivity.class));
                    return true;
            }
            return false;

        });
        popupMenu.show();


    }


    /**
     * Builds the X report and prints it at once (printLater false). Any exception is shown as a
     * warning with its message.
     */
    private void xobracun() {
        ObracunRepository repo = new ObracunRepository(this);
        try {
            Obracun x = repo.getXObracun();
            obracunPrint(
                    x,
                    false,
                    "X Obračun"
            );

        } catch (Exception e) {
            Utility.showWarningDialog(this, e.getMessage());
        }
    }

    private void zakljuciBlagajno() {
        // The progress dialog stays open while the unfiscalized-invoice check runs synchronously
        // on this thread. Both listener paths close it.
        ApplicationStatusDisplayer.progressOpenOnUiThread(this, "", "Checking for unfiscalized invoices...");
        FiscalizationEvent fiscalizationEvent = FiscalizationService.checkAndHandleUnfiscalizedInvoices(getApplicationContext());
        // The closing dialog appears only after the consumer reports success; a failure shows a
        // retry note and no Z report is made.
        new FiscalizationEventConsumer(this, new FiscalizationEventConsumer.FiscalizationEventConsumerListener() {
            @Override
            public void onFiscalizationSuccess() {
                ApplicationStatusDisplayer.progressClose();
                zakljuciBlagajno_after();
            }

            @Override
            public void onFiscalizationFail() {
                ApplicationStatusDisplayer.progressClose();
                AlertDialog dlg = new AlertDialog.Builder(OrdersActivity.this)
                        .setTitle("NOTE")
                        .setMessage("Please try again later!")
                        .setPositiveButton("OK", (dlg1, which) -> {
                            dlg1.dismiss();
                        })
                        .create();
                dlg.show();
            }
        }).CunsumeEvent(fiscalizationEvent);
    }

    /**
     * Asks for confirmation before closing the till. On DA it creates the next Z report, backs up
     * the database, and prints the report from the backup's completion callback on the UI thread,
     * with printLater true.
     */
    private void zakljuciBlagajno_after() {
        DialogInterface.OnClickListener onDialogButtonClicked = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            ObracunRepository repo = new ObracunRepository(OrdersActivity.this);
                            repo.createNextZObracun();
                            List<Obracun> allZObracun = repo.getAllZObracun();
                            // Takes the last element of getAllZObracun as the report just created,
                            // which depends on that list putting the newest report last.
                            Obracun finalZ = allZObracun.get(allZObracun.size() - 1);
                            new DatabaseBackup(OrdersActivity.this).backupDatabase(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            obracunPrint(
                                                    finalZ,
                                                    true,
                                                    "Z Obračun št.: " + finalZ.getNumber()
                                            );
                                        }
                                    });
                                }
                            });

                        } catch (Exception ex) {
                            Utility.showErrorDialog(OrdersActivity.this, ex.getMessage(), ex);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }

            }
        };

        AlertDialog dlg = new AlertDialog.Builder(this)
                .setMessage("Ali želite zaključiti blagajno? Te akcije ne bo mogoče izničiti.")
                .setPositiveButton("DA", onDialogButtonClicked)
                .setNegativeButton("NE", onDialogButtonClicked)
                .create();

        dlg.show();
    }

    private void obracunPrint(Obracun obracun, boolean printLater, String headline) {
        // Credentials come back through the callback. Formatting and printing happen only there,
        // with the layout depending on isDavcniZavezanec from those credentials.
        SecurePrintGetCredentials securePrintGetCredentials = new SecurePrintGetCredentials(this, data -> {


            ZObracunFormatter zOF = new ZObracunFormatter(32, data.isDavcniZavezanec());
            try {
                ArrayList<String> fileContents = zOF.Format(getApplicationContext(), obracun, headline);
                // printLater chooses between printing now and delaying the print; the completion
                // action passed here is empty.
                new PrintImmediatelyOrDelay_Switch(printLater, OrdersActivity.this, () -> {
                }).Go(fileContents);
            } catch (Exception ex) {
                Utility.showErrorDialog(OrdersActivity.this, ex.getMessage(), ex);
            }

        });
        securePrintGetCredentials.print();

    }

    @Override
    public void gumbModeScanAllowedChanged(boolean allowScan) {
        allowScanGumbMode = allowScan;
    }

    public void  barcodeFunctionality(String lifecycleEvent)
    {
        // Runs the camera lifecycle step first. The scan button is then included only when
        // "kameramode" is "GUMB" and "kamera" is "VKLOPI".
        onEvent(lifecycleEvent);
        String cameraOnOff = GPersistentString.Get("kamera");
        if(GPersistentString.Get("kameramode").equals("GUMB")&&cameraOnOff.equals("VKLOPI"))
            {
                SpecifiedCommandButtons.setWithScanButton();
            }
        else
        {
            SpecifiedCommandButtons.setWithoutScanButton();
        }

    }

    void onEvent(String lifecycleEvent) {
        //Method for controlling camera
        String jeVkljucen = GPersistentString.Get("kamera");


        // "onCreate" creates the camera view only if permission is already granted. Otherwise the
        // view is created later in onRequestPermissionsCameraResult.
        if (lifecycleEvent.equals("onCreate")) {
            if (!(askForBarcodePermission()))
                return;
            //Oblikovanje view-ja
            onCreateBarcodeFunctionality();

        }
        if (lifecycleEvent.equals("onResume")) {
            // The barcodeView null checks cover a camera that was off when the screen was created
            // or whose permission is still missing; in those cases nothing is resumed or paused.
            if ((jeVkljucen.equals("VKLOPI")))
                if (barcodeView != null) {
                    barcodeView.resume();
                    showBarcodeScanner();
                }

        } else if (lifecycleEvent.equals("onPause")) {
            if ((jeVkljucen.equals("VKLOPI")))
                if (barcodeView != null) {
                    barcodeView.pause();

                    hideBarcodeScanner();
                }

        } else if (lifecycleEvent.equals("onDestroy")) {
            if ((jeVkljucen.equals("VKLOPI")))
                if (barcodeView != null) {
                    barcodeView.pause();
                    hideBarcodeScanner();
                }

        }
    }

    public void showBarcodeScanner() {
        // If the scanner view was never attached, findViewById returns null, setVisibility throws,
        // and the exception is only logged.
        try {
            View bs = findViewById(R.id.barcode_scanner);
            bs.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.d(TAG, "BarcodeScan feature is turned off");

        }
    }

    public void hideBarcodeScanner() {
        try {
            // Same null handling as showBarcodeScanner; a missing scanner view is logged, not
            // reported.
            View bs = findViewById(R.id.barcode_scanner);
            bs.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.d(TAG, "BarcodeScan feature is turned off");

        }
    }

    /**
     * Creates the camera view only when the persisted "kamera" setting is "VKLOPI".
     */
    private void onCreateBarcodeFunctionality() {

        String jeVkljucen = GPersistentString.Get("kamera");
        if ((jeVkljucen.equals("VKLOPI"))) //Ce je kamera vkljucena
        {
            createCameraView();
        }
    }





    void createCameraView() {
        // Inflates a separate layout only to take the scanner view out of it and move it into the
        // activity's layout.
        barcodeView_parent = findViewById(R.id.barcode_scanner_parent);

        View barcodeLayout = getLayoutInflater().inflate(R.layout.barcode_layout, null);
        barcodeView = barcodeLayout.findViewById(R.id.barcode_scanner);

        // Decoding is limited to QR and Code 39; other symbologies are not reported to the
        // callback.
        Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.initializeFromIntent(getIntent()); //status text
        // Continuous decoding calls the callback for every decoded frame, so the callback itself
        // must throttle repeats.
        barcodeView.decodeContinuous(callback); //Sprozi callback -Glej spodaj
        beepManager = new BeepManager(this);
        barcodeView.setStatusText("Skenirajte izdelek!");
        //Poskus spreminjanja velikosti kamere
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        //Dodaj kamero na prvo linearno postavitev (Postavitev pred tablico artiklov)
        barcodeView_parent.setLayoutParams(lp);

        //Dodelitev parent
        ViewGroup viewGroup = (ViewGroup) barcodeView.getParent();
        // The view must leave its inflated parent first, because a view can have only one parent;
        // without this, addView throws IllegalStateException.
        viewGroup.removeView(barcodeView);
        barcodeView_parent.addView(barcodeView);

    }

    //Callback od Barcode scannerja | Ob vsakem uspesnem skeniranju se zgodi noter
    private BarcodeCallback callback = new BarcodeCallback() {

        // Drops results once the camera setting is no longer "VKLOPI", and while allowScaning is
        // false during the always-mode pause. The mode then decides whether a button press is
        // needed.
        @Override
        public void barcodeResult(BarcodeResult result) {
            String jeVkljucen = GPersistentString.Get("kamera");
            if (!jeVkljucen.equals("VKLOPI")) {
                return;
            }
            if (allowScaning) {
                if (GPersistentString.Get("kameramode").equals("GUMB") && jeVkljucen.equals("VKLOPI")) {
                    buttonPressMode(result);
                } else {
                    alwaysMode(result);
                }
            }
        }



        private void buttonPressMode(BarcodeResult result){

            // In GUMB mode a result is used only after a scan-button event has set
            // allowScanGumbMode to true.
            if(!allowScanGumbMode)
                return;

            if (result.getText() == null) {
                barcodeView.setStatusText(lastText);
                return;
            } else {

                // Broadcasts false through ScanButtonEventObservable, the same observable this
                // activity subscribed to in onCreate, before adding the article.
                ScanButtonEventObservable.broadcast(false);
                onAddItemToOrderList(result.getText());
                Log.d("TAG","TAG RESULT"+result.getText());
                lastText = result.getText();
                barcodeView.setStatusText(result.getText());

                beepManager.playBeepSoundAndVibrate();
            }
        }

        private void alwaysMode(BarcodeResult result)
        {
            if (result.getText() == null) {
                barcodeView.setStatusText(lastText);
                return;
            } else {

                //Scaning speed control
                allowScaning = false;
                // sleep timer;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(GGlobals.scaningSpeed);
                            allowScaning = true;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start(); //Noter je sleep

                // The article is added right away on the callback's thread; only later results
                // wait for the gate.
                onAddItemToOrderList(result.getText());
                Log.d("TAG","TAG RESULT"+result.getText());
                lastText = result.getText();
                barcodeView.setStatusText(result.getText());

                beepManager.playBeepSoundAndVibrate();
            }
        }




        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////CAMERA SKENER PERMISION/////////////////////////////////////////////////////////////

    boolean has_permission = false;

    /**
     * Returns true only when CAMERA is already granted. If the system says a rationale should be
     * shown, nothing is requested and false is returned; otherwise a request is made and false is
     * returned.
     */
    boolean askForBarcodePermission() {

        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA);

            if (!showRationale) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSION_CAMERA_RESULT_CODE);
                // the camera view is made once the permission is granted
                return false;
            } else

                return false;

        } else
            has_permission = true;
        return true;

    }

    /**
     * On a grant the camera view is created; a denial or an empty result array leaves the scanner
     * absent.
     */
    public void onRequestPermissionsCameraResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_CAMERA_RESULT_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCreateBarcodeFunctionality();
                    has_permission = true;
                }
                break;
        }
    }


    private CodeListResultsDisplayer dynamicResultsDisplayer = null;

    private BroadcastReceiver m3Receiver;

    public void initiateBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BARCODE_ACTION);
        // The receiver is stored in m3Receiver within the register call, so onDestroy can
        // unregister the same object.
        registerReceiver(m3Receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A broadcast without the extra yields null, which onAddItemToOrderList reports as
                // "(empty)".
                final String scanResult = intent.getStringExtra(BARCODE_PARAM);

                onAddItemToOrderList(scanResult);
            }
        }, filter);
    }


    /**
     * Removes any earlier grid before adding a new one, so repeated calls never stack grids.
     */
    public void buildCommandButtonsGrid() throws Exception {
        commandButtonsToRender = SpecifiedCommandButtons.getCommandButtonsBirobox();
        LinearLayout llayout = findViewById(R.id.OrdersTab_CommandButtons_Layout);
        llayout.removeAllViews();
        llayout.addView(new CommandButtonsGrid(this, this));

    }


    /**
     * Starts false, so in GUMB mode no camera result is used until a scan-button event allows it.
     */
    boolean allowScanGumbMode = false;
    /**
     * Camera results flow until alwaysMode closes the gate for its timed pause.
     */
    boolean allowScaning = true;

    /**
     * Saves the first visible position and the pixel top of the first visible row before removing
     * the old list, then passes both to the renderer. For example, row 12 scrolled 30 px above the
     * edge gives pos 12 and yOffset -30, so the view reopens at the same spot.
     */
    private View renderOrderListGUI() {
        int stari = 0;
        int yOffset = 0;
        LinearLayout itemsTable = findViewById(R.id.Items_table);
        int childCount = itemsTable.getChildCount();
        if (childCount != 0) {
            // Assumes the items table's first child is the ListView placed there by the previous
            // render.
            ListView listView = (ListView) itemsTable.getChildAt(0);
            if (listView != null) {
                stari = listView.getFirstVisiblePosition();

                View v = listView.getChildAt(0);
                yOffset = (v == null) ? 0 : v.getTop();
            }
            itemsTable.removeAllViews();
        }
        updateIntroText();
        renderOrderList(itemsTable, stari, yOffset);

        try {
            // Errors while computing totals show a dialog, but the redrawn list stays on screen.
            updateSkupniZnesek();
        } catch (Exception e) {
            Utility.showErrorDialog(OrdersActivity.this, "Prišlo je do kritične napake.", e);
        }
        return itemsTable;
    }

    private void renderOrderList(LinearLayout viewInLayout, int pos, int yOffset) {

        // The renderer is created on the first call and reused on later renders; edit handlers
        // also read selected indices from it.
        if (renderer == null) {
            renderer = new NewOrderListRenderer(this, null, null);
        }

        renderer.renderOrderListTable(viewInLayout, orderCursor, this, pos, yOffset);
    }

    public void onOrderSelected() {
        renderer.onOrderListTableRowSelected();
    }

    public int getSelectedOrderIndex() {
        return renderer.getSelectedOrderIndex();
    }

    private void selectRowZero() {

        renderer.selectRowZeroTable();
    }

    private void updateIntroText() {
        LinearLayout introLayout = findViewById(R.id.layoutIntro);
        // The intro is hidden when there is no cursor, no intro, or both text and tax number are
        // empty. An intro with just one of them is still shown.
        if (orderCursor == null ||
                (orderCursor != null && orderCursor.getUvodniTekst() == null) ||
                (
                        orderCursor.getUvodniTekst().getText().isEmpty() &&
                                orderCursor.getUvodniTekst().getTxtDavcnaSt().isEmpty()
                )
        ) {
            introLayout.setVisibility(View.GONE);
            return;
        } else {
            introLayout.setVisibility(View.VISIBLE);
        }

        Uvodni uvod = orderCursor.getUvodniTekst();
        String txt = uvod.getText();
        if (!(uvod.getTxtDavcnaSt().isEmpty())) {
            // A tax number adds a second line, prefixed with "SI " when isSI is true. For example,
            // text "ABC", isSI true and number "12345678" become "ABC" and "SI 12345678" on two
            // lines.
            txt = txt + "\n" + (uvod.isSI() ? "SI " : "") + uvod.getTxtDavcnaSt();
        }
        final TextView lbl = introLayout.findViewById(R.id.intro_text_label);
        lbl.setText(txt);

        ImageView deleteBtn = introLayout.findViewById(R.id.intro_delete_button);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button clears the intro and re-runs this method, which then hides the
                // area.
                orderCursor.setUvodniTekst(null);
                updateIntroText();
            }
        });
    }

    private void updateSkupniZnesek() throws Exception {
        TextView kolicina = findViewById(R.id.total_kolicina_number);
        if (orderCursor != null && orderCursor.getOrderList() != null) {
            BigDecimal totalI = orderCursor.getTotalKolicinaOfArticlesOnOrderList();
            // Quantity is truncated to a whole number: 2.5 becomes "2". With no cursor or list,
            // the label keeps its old text.
            String total = totalI.toBigInteger().toString();
            kolicina.setText(total);
        }

        TextView price = findViewById(R.id.total_price_number);
        String totalPrice = "0.00 €";
        if (orderCursor != null && orderCursor.getOrderList() != null) {
            // Formatted with the default locale, so 12.5 can show as "12.50 €" or "12,50 €". With
            // no cursor or list the label reads "0.00 €".
            totalPrice = String.format("%.2f", orderCursor.getSumOfArticlesOnOrderList()) + " €";
        }
        price.setText(totalPrice);
    }

    private void returnToFullOrdersActivity(final Function<Intent, Intent> wrapperIntent) {
        Intent returnIntent = buildReturnIntentToTouchscreens();

        // The optional function adds extras to the return intent; with null the intent is used as
        // built.
        returnIntent = wrapperIntent != null ? wrapperIntent.apply(returnIntent) : returnIntent;
        startActivity(returnIntent);

        // The slide animation applies to the transition just started.
        OrdersActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }



}
