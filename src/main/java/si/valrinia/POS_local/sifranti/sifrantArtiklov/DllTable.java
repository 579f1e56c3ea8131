/*
 * A vertical `LinearLayout` that renders rows of `Column` cells as `DllTableRowRenderer` children,
 * one per row in list order, and tracks one selected row index. Cell widths are the configured
 * column widths scaled by 2.5. Cells are styled to one ellipsized line. After the first draw,
 * tables with more than one row run a single pass over the cells. Each cell whose measured text is
 * wider than the cell absorbs the widths of the empty cells right after it, so long text can
 * spread into blank neighbours.
 */
package si.valrinia.POS_local.sifranti.sifrantArtiklov;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class DllTable extends LinearLayout {

    static final String TAG = "DllTable";

    private final ArrayList<Row> rows;
    private final Context context;
    private final ArrayList<Integer> columnWidths;

    private Callable<Integer> OnRowSelectedCallback;

    private boolean selectMulti;
    /**
     * -1 means nothing is selected; child index and row index coincide because `addRows` adds
     * children in list order.
     */
    int selectedRowIndex;

    /**
     * Yields `count` widths of 100 each; scaled by `setColumnWidthsToTableRow` this gives
     * 250-pixel cells.
     */
    public static ArrayList<Integer> mockColumnWidths(int count){
        ArrayList<Integer> ret = new ArrayList<>();
        for(int i = 0; i < count; i++){
            ret.add(100);
        }
        return ret;
    }

    public int getSelectedRowIndex() {
        return selectedRowIndex;
    }


    /**
     * Indices past the last row are ignored without calling back. Other values are passed to
     * `selectRow`, which only stores a negative one. Any exception from the callback is caught and
     * discarded.
     */
    public void setSelectedRowIndex(int selectedRowIndex) {
        Log.d(TAG, "setSelectedRowIndex " + selectedRowIndex);
        if (selectedRowIndex>rows.size()-1){
            return;
        }
        selectRow(selectedRowIndex);
        try {OnRowSelectedCallback.call();} catch (Exception e) {  }
    }

    /**
     * This does not clear the previous selection; callers use `unselectSelectedRow` or
     * `unselectRow` for that.
     */
    public void selectRow(int index) {
        Log.d(TAG, "SELECT" + index);
        selectedRowIndex = index;
        if (index >= 0) {
            DllTableRowRenderer selectedRow = (DllTableRowRenderer)getChildAt(index);
            selectedRow.selectThisRow();
            invalidate();
        }
    }

    public void unselectSelectedRow() {
        Log.d(TAG, "UNSELECT" + selectedRowIndex);
        if (selectedRowIndex >= 0) {
            DllTableRowRenderer selectedRow = (DllTableRowRenderer) getChildAt(selectedRowIndex);
            selectedRow.changeSelected(false);
        }
        invalidate();
    }

    public void unselectRow(int index) {
        DllTableRowRenderer selectedRow = (DllTableRowRenderer) getChildAt(index);
        selectedRow.changeSelected(false);
        invalidate();
    }

    public DllTable(Context context, boolean selectMulti, ArrayList<Row> rows, ArrayList<Integer> columnWidths, Callable<Integer> OnRowSelectedCallback ){
        super(context);
        // A `LinearLayout` skips `onDraw` by default; this makes the overflow pass below run.
        setWillNotDraw(false);
        overflowsHandled = false;
        this.selectMulti = selectMulti;
        this.context = context;
        this.rows = rows;
        this.columnWidths = columnWidths;
        this.setOrientation(LinearLayout.VERTICAL);
        this.OnRowSelectedCallback = OnRowSelectedCallback;
        this.addRows();
        // Set after the rows are built, so the table starts with no selection.
        selectedRowIndex = -1;
    }

    /**
     * Makes the overflow pass run only once per table, on the first draw that has data.
     */
    private boolean overflowsHandled;

    @Override
    protected void onDraw( Canvas canvas )
    {
        // here, you can do actions after the layout has been drawn
        super.onDraw( canvas );

        // A single-row table, such as the column-title table, never runs the overflow pass.
        if ( containsData() ) {
            // call to the custom swap of the overflowing cells
            if ( !overflowsHandled ) {
                handleOverflowsInTableLayout();
            }
        }
    }

    private boolean containsData()
    {
        // return true if there are data rows set to the table ...
        // false otherwise
        return rows.size() > 1;
    }

    /**
     *
     * Go thru all the cells of all the rows in the table
     */
    private void handleOverflowsInTableLayout()
    {
        int rowsCount = this.getChildCount();
        for ( int rowIt = 0; rowIt < rowsCount; ++rowIt )
        {
            handleOverflowsInRow( rowIt );
        }
        // Set only after every row has been visited, so later redraws skip the pass.
        overflowsHandled = true;
    }

    /**
     * Go thru all the cells of the rowIndex-th row
     *
     * @param rowIndex
     */
    private void handleOverflowsInRow( int rowIndex )
    {
        DllTableRowRenderer row = (DllTableRowRenderer)getChildAt(rowIndex);
        int cellCount = row.getChildCount();
        for ( int cellIterator = 0; cellIterator < cellCount; ++cellIterator )
        {
            if ( ( (DllTableCell) row.getChildAt( cellIterator ) ).isTextOverflows() )
            {
                widenCell( rowIndex, cellIterator );
            }
        }
    }

    /**
     * Check the overflowing percentage of the overflowing cell and modify the width of the next cells
     * to cover the shortage and remove their text
     *
     * @param rowIndex
     * @param cellIndex
     */
    private void widenCell( int rowIndex, int cellIndex )
    {
        DllTableRowRenderer row = (DllTableRowRenderer)getChildAt(rowIndex);
        DllTableCell cell = (DllTableCell) row.getChildAt( cellIndex );
        int currentCellWidth = cell.getWidth();
        // `getNumberOfCellsToOverflow` is text width divided by cell width. For example, 600 px of
        // text in a 250 px cell gives 2, so at most the next two cells are taken.
        for ( int cellWidener = 0; cellWidener < cell.getNumberOfCellsToOverflow(); ++cellWidener )
        {
            DllTableCell nextCell = (DllTableCell) row.getChildAt( cellIndex + cellWidener + 1 );
            // A null child means the row has no more cells, which ends the widening.
            if ( nextCell == null )
            {
                return;
            }
            // `getText` returns the column's original value. Only cells with an empty value are
            // absorbed, and the first non-empty neighbour stops the loop.
            if ( nextCell.getText().equals("") )
            {
                cell.setOverflowHandled(true);
                cell.setWidth( currentCellWidth + nextCell.getWidth() );
                currentCellWidth += nextCell.getWidth();
                nextCell.setOverflowHandled(true);
                // Both cells are flagged before their widths change, so their `onSizeChanged` does
                // not measure them again. The absorbed cell shrinks to 0 so the row's total width
                // stays the same.
                nextCell.setWidth( 0 );
            }
            else
                    break;
        }
    }

    private void addRows(){
        for(int i = 0; i < rows.size(); i++){
            addView(createRow(rows.get(i), columnWidths));
        }
    }

    private View createRow(Row row, ArrayList<Integer> columnWidths) {
        DllTableRowRenderer dllTableRow = new DllTableRowRenderer(context, selectMulti, OnRowSelectedCallback);
        for (Column c : row.columns) {
            DllTableCell tableCell = new DllTableCell(context, c);
            Log.d("ordersSelected", "ordersSelected" + tableCell.getText());
            switch (c.horizontalAlignment) {
                case DllTableCell.TEXTVIEW_HORIZONTAL_ALIGNMENT_LEFT:
                    tableCell.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
                    break;
                case DllTableCell.TEXTVIEW_HORIZONTAL_ALIGNMENT_RIGHT:
                    tableCell.setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
                    break;
                case DllTableCell.TEXTVIEW_HORIZONTAL_ALIGNMENT_CENTER:
                    tableCell.setTextAlignment(TEXT_ALIGNMENT_CENTER);
                    break;
            }
            dllTableRow.addView(tableCell);
        }

        // Widths are applied before the ellipsis styling, and the overflow check later measures
        // against these scaled widths.
        return setLineStylingToTableRow(setColumnWidthsToTableRow(columnWidths, 2.5f, dllTableRow));
    }

    private DllTableRowRenderer setColumnWidthsToTableRow( ArrayList<Integer> columnWidths, float multiplierCount,
                                                  DllTableRowRenderer row )
    {
        for ( int cellIndex = 0; cellIndex < row.getChildCount(); ++cellIndex )
        {
            DllTableCell cell = ((DllTableCell) row.getChildAt( cellIndex ) );
            // Widths are looked up by cell position, so `columnWidths` needs at least as many
            // entries as the row has columns. For example, 120 becomes 300 px.
            cell.setWidth( ((int) (columnWidths.get( cellIndex ) * multiplierCount)) );
        }
        return row;
    }

    /**
     * Limit amount of displayed lines in a row to 1
     * Make the 'rest' of the text '...'
     * If the text AND this '...' put together are longer than the width of the cell
     * that cell will be overflowed
     *
     * @param row
     * @return row
     */
    private DllTableRowRenderer setLineStylingToTableRow( DllTableRowRenderer row )
    {
        for ( int cellIndex = 0; cellIndex < row.getChildCount(); ++cellIndex )
        {
            DllTableCell cell = ((DllTableCell) row.getChildAt( cellIndex ) );
            cell.setEllipsize( TextUtils.TruncateAt.END );
            cell.setMaxLines( 1 );
        }
        return row;
    }

}
