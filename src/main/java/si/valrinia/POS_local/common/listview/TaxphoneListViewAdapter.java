/*
 * Adapts a list of items to an Android list view, building each row through a factory picked by
 * the item's runtime class and tracking which row positions the user has selected. getView hands
 * every row a click callback and a double-click callback. A click goes to OnClick, which toggles
 * the row's cbShouldExport checkbox, paints the row purple or white and updates
 * selectedItemIndices. In multiselect mode positions are added and removed freely; in
 * single-select mode the last selected row is remembered so that selecting another row unmarks it.
 * A double-click passes the row's item and position to the caller's BiConsumer.
 */
package si.valrinia.POS_local.common.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import si.valrinia.POS_local.R;

public class TaxphoneListViewAdapter<T> extends BaseAdapter {

    List<T> items;
    Context ctx;
    boolean multiselect;
    ViewFactoryManager vfm;
    /**
     * Single-select memory of the last selected row: its view, its wrapper and its position. A
     * position of -1 means nothing is selected yet, so the first click always takes the select
     * branch in doSingleSelect.
     */
    private View previousSelectedView = null;
    private IListViewItem_View previousSelectedItem = null;
    private int previousSelectedPosition = -1;

    /**
     * Replaces the list instead of clearing it, and leaves the single-select memory as it is.
     */
    public void restart(){
        selectedItemIndices = new ArrayList<>();
    }

    /**
     * Holds row positions, not items, as boxed Integers, so removals by value must cast to
     * Integer.
     */
    public List<Integer> selectedItemIndices;
    BiConsumer<T, Integer> onDoubleClick;
    public TaxphoneListViewAdapter(List<T> items, Context ctx, BiConsumer<T, Integer> onDoubleClick, boolean multiselect) {
        this.items = items;
        this.ctx = ctx;
        this.selectedItemIndices = new ArrayList<>();
        this.onDoubleClick = onDoubleClick;
        this.multiselect = multiselect;
        this.vfm = new ViewFactoryManager();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list order changes.
        return i;
    }

    /**
     * Only swaps the list reference; selected positions are kept as they are.
     */
    public void setItems(List<T> items){
        this.items = items;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The factory comes from vfm by entry.getClass(), gets both callbacks, and the view
        // returned by set(i, view, viewGroup) becomes the row.
        T entry = items.get(i);

        // New callbacks are built on each getView call; the row supplies its own wrapper, position
        // and view when it invokes them.
        TriConsumer<IListViewItem_View, Integer, View> OnClick = (s, ii, vv) -> {
            OnClick(s, ii, vv);
        };

        TriConsumer<IListViewItem_View, Integer, View> OnDoubleClick = (s, ii, vv) -> {
            if(onDoubleClick != null){
                // The wrapper's item is cast back to T; the BiConsumer receives that item and the
                // row position.
                onDoubleClick.accept((T) s.getItem(), ii);
            }
        };

        //noinspection unchecked
        return vfm.getFactory(entry.getClass(), ctx).create(ctx, entry, OnDoubleClick, OnClick).set(i, view, viewGroup);
    }


    public void OnClick(IListViewItem_View<T> item, int i, View vv) {

        if(multiselect){
            doMultiselect(item, i, vv);
        } else{
            doSingleSelect(item, i, vv);
        }
    }

    private void doMultiselect(IListViewItem_View item, int i, View vv){
        // Every row layout must contain a cbShouldExport checkbox. It is toggled first and the new
        // state then decides both the colour and whether the position is added or removed.
        final CheckBox cbShouldExport = vv.findViewById(R.id.cbShouldExport);
        cbShouldExport.toggle();
        if(cbShouldExport.isChecked()){
            item.paintPurple();
            selectedItemIndices.add(i);
        } else {
            // The cast makes List.remove delete the value, not the element at index i. With [5, 2]
            // selected and row 2 clicked off, remove((Integer) 2) leaves [5], while remove(2)
            // would throw.
            selectedItemIndices.remove((Integer)i);
            item.paintWhite();
        }
    }

    private void doSingleSelect(IListViewItem_View item, int i, View vv){
        final CheckBox cbShouldExport = vv.findViewById(R.id.cbShouldExport);

        //Remove previous
        if(previousSelectedView != null
                && previousSelectedItem != null
                && previousSelectedPosition != i){
            ((CheckBox)previousSelectedView.findViewById(R.id.cbShouldExport)).setChecked(false);
            previousSelectedItem.paintWhite();
            selectedItemIndices.remove((Integer) previousSelectedPosition);
        }

        // Clicking the remembered row again takes the else branch and toggles it instead. It stays
        // remembered after being unmarked, so a third click marks it again.
        if(i != previousSelectedPosition){
            //select this item
            cbShouldExport.setChecked(true);
            item.paintPurple();

            // Clearing keeps the list at exactly one entry, whatever it held before.
            selectedItemIndices.clear();
            selectedItemIndices.add(i);

            previousSelectedView = vv;
            previousSelectedItem = item;
            previousSelectedPosition = i;

        } else {
            boolean checked = cbShouldExport.isChecked();
            cbShouldExport.setChecked(!checked);
            //"this" row is previously selected
            if(!checked){
                item.paintPurple();
                selectedItemIndices.add(i);
            }else{
                item.paintWhite();
                selectedItemIndices.clear();
            }
        }

    }

}
