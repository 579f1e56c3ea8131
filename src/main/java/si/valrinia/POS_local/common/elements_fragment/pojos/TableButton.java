/*
 * Builds a rounded, centred text cell from a Table's text and colour strings. A width of 0 with
 * weight 1 makes the cells of one LinearLayout row share its width equally, and the height fills
 * the row.
 */
package si.valrinia.POS_local.common.elements_fragment.pojos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import si.valrinia.POS_local.GGlobals;

/**
 * A square cell of an ElementsGrid row: the table's text on its background colour.
 */
public class TableButton extends AppCompatTextView {
    public TableButton(Context context, Table table, int heightPx, int marginPx, int fontSizeSp) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        // Each side gets half the margin, so two neighbouring cells end up a full marginPx apart;
        // for example, 8 px gives 4 + 4.
        params.setMargins(marginPx / 2, marginPx / 2, marginPx / 2, marginPx / 2);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        setText(table.getText());
        setTextSize(fontSizeSp);
        setTextColor(Color.parseColor(table.getTextColor()));

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(Color.parseColor(table.getBgColor()));
        gd.setStroke(2, GGlobals.WHITESTROKE);
        setBackground(gd);
    }
}
