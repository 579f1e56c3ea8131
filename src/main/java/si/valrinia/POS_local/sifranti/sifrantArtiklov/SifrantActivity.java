/*
 * Shows a code list as a searchable table and reports which row the user picked. A subclass fills
 * originals, columns and onItemSelected, then calls init, appendFooter and finishInit in that
 * order. init sets the layout that the other two look up views in, and finishInit draws the first
 * table. Each filter change rebuilds the whole table and records in shown which originals index
 * each visible row came from. That way a tap on the n-th shown row maps back to the row's place in
 * originals.
 */
package si.valrinia.POS_local.sifranti.sifrantArtiklov;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.sifranti.CodeListResultsDisplayer;

/**
 * A code list to pick one row from. originals holds the header at index 0 and the data rows
 * after it; onItemSelected gets the picked row's index in originals. The search field filters
 * the shown rows.
 */
public class SifrantActivity extends AppCompatActivity {

    protected ArrayList<Row> originals;
    /**
     * Column widths handed to fillTable, one per header column.
     */
    protected ArrayList<Integer> columns;
    protected OnSelectedCallback onItemSelected;

    /**
     * Index in originals of every shown row.
     */
    private final ArrayList<Integer> shown = new ArrayList<>();
    private DllTable dataTable;

    protected void init() {
        setContentView(R.layout.activity_sifrant);
    }

    protected void appendFooter() {
        addFooterButton("Prekliči", v -> finish());
    }

    protected void addFooterButton(String text, android.view.View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        LinearLayout footer = findViewById(R.id.sifrantFooter);
        footer.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    protected void finishInit() {
        EditText search = findViewById(R.id.sifrantSearch);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showRows(s.toString());
            }
        });
        // The empty filter shows every data row. This first call also sets dataTable, which
        // onRowSelected needs.
        showRows("");
    }

    private void showRows(String filter) {
        // Matching ignores case and surrounding spaces: typing " Kava " becomes "kava" and matches
        // any row with a cell containing it.
        String f = filter.trim().toLowerCase();
        shown.clear();
        ArrayList<Row> rows = new ArrayList<>();
        // Starts at 1 to skip the header, which fillTable gets separately as the title row.
        for (int i = 1; i < originals.size(); i++) {
            if (f.isEmpty() || matches(originals.get(i), f)) {
                shown.add(i);
                rows.add(originals.get(i));
            }
        }
        // The callback returns 0 only because Callable needs a value.
        HorizontalScrollView table = new CodeListResultsDisplayer(false, this, () -> {
            onRowSelected();
            return 0;
        }).fillTable(rows, originals.get(0), columns);
        ScrollView scrollView = findViewById(R.id.Form_ScrollView_Data);
        scrollView.removeAllViews();
        scrollView.addView(table);
        // fillTable nests the data table in a ScrollView after the title row.
        DllTable titleTable = (DllTable) table.getChildAt(0);
        dataTable = (DllTable) ((ScrollView) titleTable.getChildAt(titleTable.getChildCount() - 1)).getChildAt(0);
    }

    private static boolean matches(Row row, String filter) {
        for (Column c : row.columns) {
            // Null cell values are skipped rather than matched.
            if (c.getValue() != null && c.getValue().toLowerCase().contains(filter))
                return true;
        }
        return false;
    }

    private void onRowSelected() {
        int index = dataTable.getSelectedRowIndex();
        // Guards against no selection or an index past the shown rows. For example, a tap on the
        // third shown row (index 2) with shown = [1, 4, 7] reports 7.
        if (index >= 0 && index < shown.size())
            onItemSelected.onSelected(shown.get(index));
    }
}
