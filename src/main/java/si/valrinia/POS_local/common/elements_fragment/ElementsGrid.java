/*
 * A vertical LinearLayout that lays out Table entries as touch buttons in rows of columnCount.
 * After all entries, it adds a final extra button placed in the last column. The constructor only
 * stores settings and sizes rows; render() builds the rows. currentColumnIndex tracks how far the
 * open row is filled across addNextButton, moveToNextRow and finishTable. Taps, double taps, long
 * presses and each button's creation are forwarded to ElementsGridEvents with instanceId and the
 * entry's index. Exceptions thrown by the listener are swallowed.
 */
package si.valrinia.POS_local.common.elements_fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.common.elements_fragment.pojos.Table;
import si.valrinia.POS_local.common.elements_fragment.pojos.TableButton;

public class ElementsGrid extends LinearLayout {

    private final Context context;
    private final ArrayList<Table> tables;
    /**
     * This is used as a divisor for row height, so it must be above zero.
     */
    private final int columnCount;
    private boolean trackSelection;
    private int pxScreenWidth;
    private int instanceId;
    int elementHeight;
    int elementMargin;
    /**
     * This is shared state between filling and finishing. moveToNextRow resets it to 0.
     */
    int currentColumnIndex = 0;
    String lastButtonText;
    boolean useSeparateLastButton;
    int fontSize;
    private ElementsGridEvents onElementClicked;


    public ElementsGrid(Context context, int instanceId, ElementsGridEvents onElementClicked, ArrayList<Table> tables, int columnCount, int pxScreenWidth, int fontSize, boolean useSeparateLastButton, String lastButtonText) {
        super(context);
        this.lastButtonText = lastButtonText;
        this.useSeparateLastButton = useSeparateLastButton;
        this.fontSize = fontSize;
        this.context = context;
        this.tables = tables;
        this.columnCount = columnCount;
        this.pxScreenWidth = pxScreenWidth;
        this.instanceId = instanceId;

        // Rows are as tall as one column is wide, using integer division: 1080 px over 6 columns
        // gives 180 px rows.
        elementHeight = pxScreenWidth / columnCount;
        elementMargin = 14;
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Side margins are 14 * 1.3 = 18.2, truncated to 18 px.
        params.setMargins((int) (elementMargin * 1.3), 0, (int) (elementMargin * 1.3), 0);
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);
        this.onElementClicked = onElementClicked;
    }

    /**
     * The empty catch also absorbs a NullPointerException when no listener was given.
     */
    private void onTableClick(Table table, TableButton item, int index) {
        try {
            onElementClicked.onClick(instanceId, table, item, index);
        } catch (Exception e) {
        }

    }

    private void onTableDoubleTap(Table table, TableButton item, int index) {
        try {
            onElementClicked.onDoubleTap(instanceId, table, item, index);
        } catch (Exception e) {
        }

    }


    private void onTableLongClick(Table table, TableButton item, int index) {
        try {
            onElementClicked.onLongClick(instanceId, table, item, index);
        } catch (Exception e) {
        }

    }

    private void afterInitialize(Table table, TableButton item, int index) {
        try {
            onElementClicked.afterInitialize(instanceId, table, item, index);
        } catch (Exception e) {
        }

    }

    private View.OnClickListener createLastTableOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTableNumberPicker();
            }

            private void openTableNumberPicker() {
                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                TextView tvTitle = new TextView(getContext());
                tvTitle.setText("GAY");

                tvTitle.setPadding(10, 10, 10, 10);
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setTextColor(Color.BLACK);
                tvTitle.setTextSize(20);
                alertDialog.setCustomTitle(tvTitle);
                EditText et = new EditText(getContext());
                et.setGravity(Gravity.CENTER);
                et.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                );
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                alertDialog.getWindow()
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                alertDialog.setView(et);
                et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView edt, int keyCode, KeyEvent event) {
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || keyCode == EditorInfo.IME_ACTION_DONE) {
                            alertDialog.hide();
                            try {
                                onElementClicked.onClick(instanceId, null, null, 0);
                            } catch (Exception e) {
                            }
                        }
                        return false;
                    }
                });
                alertDialog.show();
            }
        };
    }

    /**
     * Call this once after construction. A second call appends a new set of rows under the
     * existing ones.
     */
    public void render() {
        LinearLayout currentRow = moveToNextRow();
        fillGridWithElements(tables, currentRow);
    }

    private void fillGridWithElements(ArrayList<Table> tables, LinearLayout currentRow) {
        int i = -1;
        for (Table table : tables) {
            i++;
            addNextButton(currentRow, table, i);
            currentColumnIndex++;

            // When the row fills, a new row is opened at once. With 6 tables and 3 columns this
            // leaves an empty third row, which finishTable then uses for the last button.
            if (currentColumnIndex >= columnCount) {
                // End this row and start making another one.
                currentRow = moveToNextRow();
            }

            // Breaks after the final entry. An empty list never reaches finishTable, so only one
            // empty row is added.
            if (i == tables.size() - 1) {
                finishTable(currentRow);
                break;
            }
        }
    }

    private void finishTable(LinearLayout currentRow) {
        // The badge color is masked to its RGB bits and formatted as "#RRGGBB", dropping alpha;
        // 0xFF123456 becomes "#123456".
        Table table = new Table(
                String.format("#%06X", (0xFFFFFF & GGlobals.PURPLEBADGE)), lastButtonText, "#000000", "", "LAST_BUTTON", "LAST_BUTTON",
                null);
        TableButton item = new TableButton(getContext(), table, elementHeight, elementMargin, fontSize);

        // Only a separate last button gets a click handler and an afterInitialize call. Index -1
        // tells listeners it apart from grid entries.
        if (useSeparateLastButton) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTableClick(table, item, -1);
                }
            });

            afterInitialize(table, item, -1);
        }

        // Pads with invisible blanks until the last column. With 4 columns and 5 tables, the
        // second row holds entry 4 at column 0, then two blanks, then the last button at column 3.
        while (currentColumnIndex < (columnCount - 1)) {
            // Add spacing items so that last item is in correct grid position
            currentRow.addView(createBlankTableButton());
            currentColumnIndex++;
        }

        // INVISIBLE keeps the button's space in the row, so the padding layout holds either way.
        item.setVisibility(useSeparateLastButton ? VISIBLE : INVISIBLE);

        currentRow.addView(item);
    }

    private LinearLayout moveToNextRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                elementHeight
        ));
        currentColumnIndex = 0;

        addView(row);
        return row;
    }

    private void addNextButton(LinearLayout currentRow, Table table, int i) {
        // Stamps the entry with its position so that the Table carries the same index the events
        // report.
        table.setIndex(i);
        TableButton item = new TableButton(getContext(), table, elementHeight, elementMargin, fontSize);

        final GestureDetector gestureDetector = getGestureDetector(table, i, item);
        item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch, so the button's own click handling never
                // runs and all input goes through the gesture detector.
                return true;
            }
        });

        afterInitialize(table, item, i);

        currentRow.addView(item);
    }

    private GestureDetector getGestureDetector(Table table, int index, TableButton item) {
        return new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                onTableLongClick(table, item, index);
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onTableDoubleTap(table, item, index);
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTableClick(table, item, index);
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
    }

    private TableButton createBlankTableButton() {
        // The first entry is used only to build a same-sized button that is then hidden;
        // finishTable is reached only with a non-empty list.
        Table table = tables.get(0);
        TableButton tableButton = new TableButton(context, table, elementHeight, elementMargin, 0);
        tableButton.setVisibility(INVISIBLE);
        return tableButton;
    }





    public interface ElementsGridEvents {
        void afterInitialize(int instanceId, Table entry, TableButton item, int i);

        void onClick(int instanceId, Table entry, TableButton item, int i);

        void onDoubleTap(int instanceId, Table entry, TableButton item, int i);

        void onLongClick(int instanceId, Table entry, TableButton item, int i);
    }
}
