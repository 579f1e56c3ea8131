package si.valrinia.POS_local.common.listview;

import android.view.View;
import android.view.ViewGroup;

/**
 * One list row; its view holds the CheckBox cbShouldExport.
 */
public interface IListViewItem_View<T> {
    View set(int position, View recycle, ViewGroup parent);
    void paintPurple();
    void paintWhite();
    T getItem();
}
