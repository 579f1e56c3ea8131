/*
 * Draws one table row as a horizontal LinearLayout of DllTableCell views and turns a tap into a
 * selection on the parent DllTable. Without multi-select the previously selected row is cleared
 * first. Then the tapped row's position among the table's children becomes the selected index.
 */
package si.valrinia.POS_local.sifranti.sifrantArtiklov;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.Callable;

/**
 * One horizontal row of DllTableCell children. A tap selects it in the parent DllTable, which
 * then runs the row-selected callback.
 */
public class DllTableRowRenderer extends LinearLayout {

    public DllTableRowRenderer(Context context, boolean selectMulti, Callable<Integer> onRowSelectedCallback) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row must be a direct child of a DllTable, or this cast fails.
                DllTable table = (DllTable) getParent();
                if (!selectMulti)
                    table.unselectSelectedRow();
                table.setSelectedRowIndex(table.indexOfChild(DllTableRowRenderer.this));
            }
        });
    }

    public void selectThisRow() {
        changeSelected(true);
    }

    /**
     * Every child is cast to DllTableCell, so only cells may be added to a row.
     */
    public void changeSelected(boolean value) {
        for (int i = 0; i < getChildCount(); i++)
            ((DllTableCell) getChildAt(i)).changeSelected(value);
    }
}
