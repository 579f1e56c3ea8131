/*
 * Callback passed to an order-list renderer, notified when row selection changes.
 */
package si.valrinia.POS_local.orders_full.orders_activity.ol_renderers;

public interface ItemSelectedListener {
    void onItemSelected();
}
