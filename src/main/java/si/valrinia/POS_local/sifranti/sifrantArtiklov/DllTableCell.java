/*
 * A single-line text cell built from a `Column`. It takes its value, alignment and colours from
 * the column, and its type (`Normal`, `Header` or `Sum`) picks how colours are applied. When the
 * cell first gets a positive width, it measures its text against that width. It records whether
 * the text overflows and how many cell widths it spans, which `DllTable` reads to widen the cell
 * over empty neighbours. It also switches between a selection highlight and its original colours.
 */
package si.valrinia.POS_local.sifranti.sifrantArtiklov;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import si.valrinia.POS_local.R;

public class DllTableCell extends AppCompatTextView {

    static final String TEXTVIEW_HORIZONTAL_ALIGNMENT_LEFT = "left";
    static final String TEXTVIEW_HORIZONTAL_ALIGNMENT_RIGHT = "right";
    static final String TEXTVIEW_HORIZONTAL_ALIGNMENT_CENTER = "center";

    static final String TEXTVIEW_TYPE_NORMAL = "Normal";
    static final String TEXTVIEW_TYPE_HEADER = "Header";
    static final String TEXTVIEW_TYPE_SUM = "Sum";

    /**
     * Holds the raw column value that `getText` returns and that overflow measurement uses,
     * independent of any ellipsis the view applies.
     */
    private String text;
    private Context context;
    private String type;
    private boolean textOverflows;
    private boolean overflowHandled;
    private int numberOfCellsToOverflow;
    /**
     * Latches once an overflow is found, so later size changes (such as the widening itself) keep
     * the first result.
     */
    private boolean overflowedOnce;

    private final String unselectedForegroundColor;
    private final String unselectedBackgroundColor;

    /**
     * True only for `Normal` cells; set by the colour setters.
     */
    boolean isNormalCell = false;

    public DllTableCell(Context context, Column column) {
        super(context);
        this.context = context;
        overflowedOnce = false;
        overflowHandled = false;
        text = column.value;
        this.setText(column.value);

        unselectedForegroundColor = column.foregroundColor;
        unselectedBackgroundColor = column.backgroundColor;
        type = column.type;

        setTextSize(18);
        setTextviewHorizontalAlignment(column.horizontalAlignment);
        // Foreground must be set before background: it replaces a null `type` with `Normal`, and
        // the background switch on `type` needs a non-null value.
        setTextviewForegroundColor(column.foregroundColor);
        setTextviewBackgroundColor(column.backgroundColor);
        setPadding(5,5,5,5);
    }


    private void setTextviewHorizontalAlignment(String horizontalAlignment){
        if (horizontalAlignment == null || horizontalAlignment.equals(""))
            return;

        switch (horizontalAlignment){
            case TEXTVIEW_HORIZONTAL_ALIGNMENT_CENTER:
                setTextAlignment(TEXT_ALIGNMENT_CENTER);
                break;
            case TEXTVIEW_HORIZONTAL_ALIGNMENT_LEFT:
                setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
                break;
            case TEXTVIEW_HORIZONTAL_ALIGNMENT_RIGHT:
                setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
                break;
        }
    }

    private void setTextviewForegroundColor(String foregroundColor){
        // `Header` ignores `foregroundColor` and uses white. `Normal` and `Sum` parse it with
        // `Color.parseColor`, which throws on a string it cannot parse.
        if(type==null)type=TEXTVIEW_TYPE_NORMAL;
        switch (type) {
            case TEXTVIEW_TYPE_HEADER:
                setTextColor(Color.WHITE);
                break;
            case TEXTVIEW_TYPE_NORMAL:
                if (!isNormalCell)
                    isNormalCell = true;

                setTextColor(Color.parseColor(foregroundColor));
                break;
            case TEXTVIEW_TYPE_SUM:
                setTextColor(Color.parseColor(foregroundColor));
                break;
        }
    }

    /**
     * Null or empty colour leaves no background (a selection's is cleared). Header and Sum use
     * fixed colours and ignore the supplied value.
     */
    private void setTextviewBackgroundColor(String backgroundColor){
        if (backgroundColor == null || backgroundColor.equals("")) {
            setBackground(null);
            return;
        }

        GradientDrawable shape = new GradientDrawable();
        switch (type) {
            case TEXTVIEW_TYPE_HEADER:
                shape.setColor(ContextCompat.getColor(context, R.color.w8_skyblue_light));
                break;
            case TEXTVIEW_TYPE_NORMAL:
                if (!isNormalCell)
                    isNormalCell = true;

                shape.setColor(Color.parseColor(backgroundColor));
                break;
            case TEXTVIEW_TYPE_SUM:
                shape.setColor(Color.parseColor("#E3F2FD"));
                break;
        }
        setBackground(shape);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh )
    {
        super.onSizeChanged( w, h, oldw, oldh );
        // Measures on each size change until an overflow is found or `DllTable` marks the cell
        // handled. A zero width, as before layout, is skipped to avoid dividing by zero.
        if ( !overflowedOnce && !getOverflowHandled() )  // if not yet measured and overflow TRUE
        {
            if ( w > 0 ) {
                textOverflows = getTextOverflow( w );
                if ( textOverflows )
                {
                    overflowedOnce = true;
                }
            }
        }
    }

    private boolean getTextOverflow( int width )
    {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize( getTextSize() );
        textPaint.setTextScaleX( getTextScaleX() );
        Rect bounds = new Rect();
        textPaint.getTextBounds( text, 0, text.length(), bounds );
        int textWidth = bounds.right - bounds.left;
        // The division rounds down. For example, text 600 px wide in a 250 px cell gives 2 and
        // overflow true, while 240 px gives 0 and false.
        numberOfCellsToOverflow = textWidth / width;
        return textWidth > width;
    }

    public boolean isTextOverflows()
    {
        return textOverflows;
    }

    public int getNumberOfCellsToOverflow()
    {
        return numberOfCellsToOverflow;
    }

    public void setOverflowHandled( boolean handled )
    {
        overflowHandled = handled;
    }

    public boolean getOverflowHandled()
    {
        return overflowHandled;
    }

    public void changeSelected(boolean value) {
        // Header cells never show a selection. Unselecting rebuilds both colours from the column
        // values kept at construction, replacing the highlight.
        if(!type.equals(TEXTVIEW_TYPE_HEADER)) {
            if (value)
                setBackgroundColor(ContextCompat.getColor(context, R.color.verylightred));
            else {
                setTextviewForegroundColor(unselectedForegroundColor);
                setTextviewBackgroundColor(unselectedBackgroundColor);
            }
        }
    }

    @Override
    public String getText() {
        return text;
    }
}
