/*
 * Delegates every OrderStore method to an OrderStoreSql, passing arguments through unchanged and
 * returning its results. The only step added before each call is the accessor's schema check, and
 * setYearCode skips even that. Factory.getStore hands out this wrapper, so callers that use the
 * factory get the check on every call.
 */
package si.valrinia.POS_local.data.sqlite;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import si.valrinia.POS_local.common.OrderViewModel;

/**
 * Decorator that ensures the underlying store's database columns are initialized
 * (migrated if needed) before performing operations.
 */
class OrderStoreDecorator implements OrderStore {

    /**
     * Its accessor field is read directly to reach ensureInitialized, so that field must stay
     * visible inside this package.
     */
    private final OrderStoreSql wrappedOrderStore;
    private boolean initialized = false;
    private final Context context;

    OrderStoreDecorator(OrderStoreSql wrappedOrderStore, Context context) {
        this.wrappedOrderStore = wrappedOrderStore;
        this.context = context;
    }

    @Override
    public OrderViewModel getOrderById(int id) {
        // After the first completed check, ensureInitialized only tests its flag under the
        // accessor's lock, so this guard costs little on each call; any new method added here
        // should begin with the same call.
        this.wrappedOrderStore.accessor.ensureInitialized();
        return wrappedOrderStore.getOrderById(id);
    }

    @Override
    public List<OrderViewModel> getAllOrders() {
        this.wrappedOrderStore.accessor.ensureInitialized();
        return wrappedOrderStore.getAllOrders();
    }

    @Override
    public List<OrderViewModel> getOrders(int page, int pageSize, boolean ascending) {
        this.wrappedOrderStore.accessor.ensureInitialized();
        return wrappedOrderStore.getOrders(page, pageSize, ascending);
    }

    @Override
    public Integer lastInvoiceNumber() {
        // The invoice and dobavnica counters in the persistent package reach this method and
        // lowestInvoiceNumber through Factory.getStore on first use.
        this.wrappedOrderStore.accessor.ensureInitialized();
        return wrappedOrderStore.lastInvoiceNumber();
    }

    @Override
    public Integer lowestInvoiceNumber() {
        this.wrappedOrderStore.accessor.ensureInitialized();
        return wrappedOrderStore.lowestInvoiceNumber();
    }

    @Override
    public void saveOrder(OrderViewModel order) {
        // The check comes first so the save runs against a table that already has every column
        // onCreate declares.
        this.wrappedOrderStore.accessor.ensureInitialized();
        wrappedOrderStore.saveOrder(order);
    }

    @Override
    public void updateOrder(OrderViewModel order) {
        this.wrappedOrderStore.accessor.ensureInitialized();
        wrappedOrderStore.updateOrder(order);
    }

    @Override
    public void upsertOrder(OrderViewModel orderViewModel) {
        this.wrappedOrderStore.accessor.ensureInitialized();
        wrappedOrderStore.upsertOrder(orderViewModel);
    }

    @Override
    public void deleteOrder(int orderId) {
        this.wrappedOrderStore.accessor.ensureInitialized();
        wrappedOrderStore.deleteOrder(orderId);
    }

    @Override
    public void deleteAllOrders() {
        this.wrappedOrderStore.accessor.ensureInitialized();
        wrappedOrderStore.deleteAllOrders();
    }

    @Override
    public void saveSignature(int orderId, Bitmap signatureBitmap) {
        this.wrappedOrderStore.accessor.ensureInitialized();
        wrappedOrderStore.saveSignature(orderId, signatureBitmap);
    }

    @Override
    public Bitmap getSignature(int orderId) {
        this.wrappedOrderStore.accessor.ensureInitialized();
        return wrappedOrderStore.getSignature(orderId);
    }

    @Override
    public void saveEllySlip(int orderId, String ellySlip) {
        this.wrappedOrderStore.accessor.ensureInitialized();
        wrappedOrderStore.saveEllySlip(orderId, ellySlip);
    }

    @Override
    public String getEllySlip(int orderId) {
        this.wrappedOrderStore.accessor.ensureInitialized();
        return wrappedOrderStore.getEllySlip(orderId);
    }

    @Override
    public void setYearCode(String yearCode) {
        // setYearCode is passed through without the initialization check
        wrappedOrderStore.setYearCode(yearCode);
    }

    @Override
    public boolean backupOrders(String yearCode) {
        // DatabaseAccessor.backupDatabase copies rows with SELECT * into a twelve-column year
        // table, so the column check runs first; a live table missing columns would otherwise fail
        // that copy on the column count.
        this.wrappedOrderStore.accessor.ensureInitialized();
        return wrappedOrderStore.backupOrders(yearCode);
    }
}
