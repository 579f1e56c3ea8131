/*
 * Declares the order persistence operations and a Factory that builds one process-wide instance:
 * an OrderStoreSql wrapped in an OrderStoreDecorator, both given the application context. Callers
 * get the store through Factory.getStore.
 */
package si.valrinia.POS_local.data.sqlite;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import si.valrinia.POS_local.common.OrderViewModel;

/**
 * Central order persistence facade.
 */
public interface OrderStore {

    OrderViewModel getOrderById(int id);

    List<OrderViewModel> getAllOrders();

    List<OrderViewModel> getOrders(int page, int pageSize, boolean ascending);

    Integer lastInvoiceNumber();

    Integer lowestInvoiceNumber();

    void saveOrder(OrderViewModel order);

    void updateOrder(OrderViewModel order);

    void upsertOrder(OrderViewModel order);

    void deleteOrder(int orderId);

    void deleteAllOrders();

    void saveSignature(int orderId, Bitmap signatureBitmap);

    Bitmap getSignature(int orderId);

    void saveEllySlip(int orderId, String ellySlip);

    String getEllySlip(int orderId);

    void setYearCode(String yearCode);

    boolean backupOrders(String yearCode);

    class Factory {
        private static OrderStore instance;

        /**
         * The context is used only when no instance exists yet, so the first call needs a non-null
         * context, while later calls, including ones passing null, get the cached store.
         */
        public static synchronized OrderStore getStore(Context context) {
            if (instance == null) {
                // Using the application context keeps the long-lived singleton from holding a
                // shorter-lived context.
                OrderStoreSql sqlStore = new OrderStoreSql(context.getApplicationContext());
                instance = new OrderStoreDecorator(sqlStore, context.getApplicationContext());
            }
            return instance;
        }

        /**
         * The next getStore builds a new store and decorator, so it needs a non-null context
         * again.
         */
        public static synchronized void resetInstance() {
            instance = null;
        }
    }
}
