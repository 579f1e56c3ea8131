// Stand-in for the SwitchButton library's lib.kingja.switchbutton.SwitchMultiButton (JitPack,
// not served here): a row of tabs, one selected; a tap selects it and tells the listener.
package lib.kingja.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwitchMultiButton extends LinearLayout {

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    private static final int SELECTED = Color.parseColor("#08709E");

    private int selectedTab = 0;
    private OnSwitchListener onSwitchListener;

    public SwitchMultiButton(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, which reads its own XML attributes such as switchTabs and selectedColor,
     * this stub reads none of them, so tabs appear only after setText and the colours stay fixed.
     */
    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public SwitchMultiButton setText(String... tabTexts) {
        removeAllViews();
        for (int i = 0; i < tabTexts.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> {
                setSelectedTab(position);
                if (onSwitchListener != null)
                    onSwitchListener.onSwitch(position, tabTexts[position]);
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setSelectedTab(selectedTab);
        return this;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == selectedTab);
            tab.setBackgroundColor(i == selectedTab ? SELECTED : Color.WHITE);
            tab.setTextColor(i == selectedTab ? Color.WHITE : SELECTED);
        }
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
        return this;
    }
}
