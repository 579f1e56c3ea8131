package si.valrinia.POS_local.orders_full.orders_activity.full_order_activities.trimmed;

import si.valrinia.POS_local.orders_full.orders_activity.full_order_activities.full_activity.FullOrdersActivity;

/**
 * The touchscreen without tables and footer: groups and articles, with the grid's last button
 * leading on ("Seznam" opens the order list, "Nazaj" returns to the groups).
 */
public class TrimmedOrdersActivity extends FullOrdersActivity {
    @Override
    protected boolean isTrimmed() {
        return true;
    }
}
