package si.valrinia.POS_local.sifranti.sifrantArtiklov;

import java.util.ArrayList;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.entry.EntryActivity;
import si.valrinia.POS_local.entry.FetchAndStoreSifrant;

/**
 * One code-list page as the server sends it (Gson): rows (the header at index 0) and the column
 * widths.
 */
public class DllData {
    public ArrayList<Row> rows;
    public ArrayList<Integer> columnWidths;

    /**
     * rows keeps the header at index 0 (SifrantActivity shows it as the title); the data rows are
     * the same Row objects without it. Missing widths are generated.
     */
    public static void separateHeaderAndDataRowsInSifrantArtiklov() {
        FetchAndStoreSifrant f = EntryActivity.fetchAndStoreSifrant;
        ArrayList<Row> dataRows = new ArrayList<>();
        for (Row row : f.sifrantArtiklov.rows) {
            if (row != GGlobals.sifrantArtiklovHeaderRow)
                dataRows.add(row);
        }
        f.sifrantArtiklovDataRows = dataRows;
        fillColumnWidths(f.sifrantArtiklov);
    }

    /**
     * One width of 100 for every header column that has none.
     */
    public static void fillColumnWidths(DllData data) {
        if (data.columnWidths == null)
            data.columnWidths = new ArrayList<>();
        int n = data.rows.isEmpty() ? 0 : data.rows.get(0).columns.size();
        while (data.columnWidths.size() < n)
            data.columnWidths.add(100);
    }

    public static void addQuantityColumnToSifrantArtiklov() {
        addColumnToSifrantArtiklov("Količina", "1", "right", 50);
    }

    public static void addCommentColumnToSifrantArtiklov() {
        addColumnToSifrantArtiklov("Komentar", "", "left", 100);
    }

    public static void addDiscountColumnToSifrantArtiklov() {
        addColumnToSifrantArtiklov("Popust", "0", "right", 50);
    }

    /**
     * Appends a column to the header (once), to every data row and to the widths.
     */
    private static void addColumnToSifrantArtiklov(String name, String defaultValue, String alignment, int width) {
        FetchAndStoreSifrant f = EntryActivity.fetchAndStoreSifrant;
        GGlobals.sifrantArtiklovHeaderRow.columns.add(Column.header(name));
        for (Row row : f.sifrantArtiklovDataRows)
            row.columns.add(Column.normal(defaultValue, alignment));
        fillColumnWidths(f.sifrantArtiklov);
        f.sifrantArtiklov.columnWidths.set(GGlobals.sifrantArtiklovHeaderRow.columns.size() - 1, width);
    }
}
