/*
 * Builds a horizontal row of equal-width buttons, one per LABELS entry, and passes each button's
 * index to the listener on click. The button whose index equals selectedButton gets the blue
 * background and white text.
 */
package si.valrinia.POS_local.orders_full.layouts;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import si.valrinia.POS_local.GGlobals;

/**
 * Footer of the order screens: 0 tables, 1 groups, 2 articles, 3 order list.
 * The selected button is shown blue; a click reports its number.
 */
public class FourButtonsLayout extends LinearLayout {
    public static final String[] LABELS = {"Mize", "Skupine", "Artikli", "Seznam"};

    public FourButtonsLayout(Context context, OnFourButtonsClickListener listener, int selectedButton) {
        super(context);
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < LABELS.length; i++) {
            // A final copy per iteration, because the lambda below cannot capture the changing
            // loop variable.
            final int buttonId = i;
            Button b = new Button(context);
            b.setText(LABELS[i]);
            // A selectedButton outside 0 to 3 leaves every button white.
            b.setBackground(i == selectedButton ? GGlobals.getBluebuttonDrawable() : GGlobals.getWhitebuttonDrawable());
            b.setTextColor(i == selectedButton ? Color.WHITE : Color.BLACK);
            // Width 0 with weight 1 splits the row evenly, a quarter each for the four labels.
            b.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            b.setOnClickListener(v -> listener.onFooterButtonClick(buttonId));
            addView(b);
        }
    }

    public interface OnFourButtonsClickListener {
        void onFooterButtonClick(int buttonId);
    }
}
