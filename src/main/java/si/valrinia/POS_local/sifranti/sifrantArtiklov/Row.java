package si.valrinia.POS_local.sifranti.sifrantArtiklov;

import java.util.ArrayList;

import si.valrinia.POS_local.GGlobals;

/**
 * One row of a code list or of an order list: its cells in header order.
 */
public class Row {
    public ArrayList<Column> columns = new ArrayList<>();

    public Row() {
    }

    /**
     * The first row whose cell at columnIndex equals content; throws when there is none.
     */
    public Row getArticleByContentInColumn(ArrayList<Row> rows, String content, int columnIndex) {
        for (Row row : rows) {
            if (columnIndex < row.columns.size() && row.columns.get(columnIndex).getValue().equals(content))
                return row;
        }
        throw new RuntimeException("Artikla " + content + " ni v šifrantu Artiklov!");
    }

    public Row deepCopy() {
        Row copy = new Row();
        for (Column c : columns)
            copy.columns.add(c.deepCopy());
        return copy;
    }

    /**
     * A separator row: "SEPARATION" in column 0, "" as comment and "0" in every other column, so
     * prices and quantities still parse.
     */
    public static Row createSeparation() {
        Row row = new Row();
        Row header = GGlobals.sifrantArtiklovHeaderRow;
        int n = header == null ? 1 : header.columns.size();
        for (int i = 0; i < n; i++) {
            String value = "0";
            if (i == 0)
                value = "SEPARATION";
            else if (header.columns.get(i).getValue().equals("Komentar"))
                value = "";
            row.columns.add(Column.normal(value, "left"));
        }
        return row;
    }
}
