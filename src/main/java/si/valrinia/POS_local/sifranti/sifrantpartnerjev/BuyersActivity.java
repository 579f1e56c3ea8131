/*
 * Opens the partner code list in the shared picker and returns the choice as an int extra under
 * EXTRA_CHOSEN_BUYER. Widths are filled before display so every header column has one.
 */
package si.valrinia.POS_local.sifranti.sifrantpartnerjev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import si.valrinia.POS_local.entry.EntryActivity;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.DllData;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.OnSelectedCallback;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.SifrantActivity;

/**
 * Partner picker. Returns the index into sifrantKupcev.rows (the header is row 0), or -1 for
 * "no partner".
 */
public class BuyersActivity extends SifrantActivity implements OnSelectedCallback {

    public static String EXTRA_CHOSEN_BUYER = "EXTRACHOSENBUYERBUYERSACTIVITY";
    public static int EXTRA_RESULT_CODE = 5216;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DllData kupci = EntryActivity.fetchAndStoreSifrant.sifrantKupcev;
        DllData.fillColumnWidths(kupci);
        // The partner rows are used directly as originals, so the index sent back is the row's
        // index in sifrantKupcev.rows.
        originals = kupci.rows;
        columns = kupci.columnWidths;
        onItemSelected = this;
        init();
        appendFooter();
        finishInit();
    }

    @Override
    protected void appendFooter() {
        // This button goes before the cancel button that super adds, and it returns -1 through the
        // same path as a picked row.
        addFooterButton("Brez partnerja", v -> onSelected(-1));
        super.appendFooter();
    }

    @Override
    public void onSelected(int selected) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CHOSEN_BUYER, selected);
        // The result code is RESULT_FIRST_USER whether a row or no partner was chosen; only the
        // extra tells them apart.
        setResult(Activity.RESULT_FIRST_USER, intent);
        finish();
    }
}
