/*
 * Maps an OrderViewModel to and from a row of the orders table. Writing puts the main fields in
 * their own columns and the whole model as Gson JSON in data. Reading parses data first and then
 * overwrites id, buyer, date, total, the flags, invoice number and payment method from their
 * columns, so the columns win over the JSON. Booleans are stored as 1 and 0, and signature and
 * ellySlip are neither written nor read here.
 */
package si.valrinia.POS_local.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.text.ParseException;

import si.valrinia.POS_local.common.OrderViewModel;

class OrderCursorAdapter {

    public static ContentValues getContentValuesForOrder(OrderViewModel order){
        // No id is put, so inserting these values lets AUTOINCREMENT assign it.
        ContentValues values = new ContentValues();
        values.put(DatabaseAccessor.OrderColumns.COLUMN_BUYER, order.getBuyer());
        values.put(DatabaseAccessor.OrderColumns.COLUMN_DATE, order.getDateString());
        values.put(DatabaseAccessor.OrderColumns.COLUMN_TOTAL, order.getTotal());
        values.put(DatabaseAccessor.OrderColumns.COLUMN_EXPORTED, order.getExported() ? 1 : 0);
        values.put(DatabaseAccessor.OrderColumns.COLUMN_INVOICE_NUMBER, order.getInvoiceNumber());
        values.put(DatabaseAccessor.OrderColumns.COLUMN_PAYMENT_METHOD, order.getPaymentMethod());
        values.put(DatabaseAccessor.OrderColumns.COLUMN_IS_STORNO, order.getIsStornoInvoice() ? 1 : 0);
        values.put(DatabaseAccessor.OrderColumns.COLUMN_IS_STORNOED, order.getIsStornoed() ? 1 : 0);
        // The JSON holds every field Gson serializes, including copies of the column values above;
        // on reading, the column values replace those copies.
        values.put(DatabaseAccessor.OrderColumns.COLUMN_DATA, new Gson().toJson(order));
        return values;
    }

    public static OrderViewModel createOrderFromCursor(Cursor cursor){
        // Requires the data column to exist and to hold this row's JSON; ensureInitialized adds
        // the column to older tables.
        String orderDataJson = cursor.getString(cursor.getColumnIndex(DatabaseAccessor.OrderColumns.COLUMN_DATA));
        OrderViewModel order = new Gson().fromJson(
                orderDataJson,
                OrderViewModel.class);
        order.setId(cursor.getInt(cursor.getColumnIndex(DatabaseAccessor.OrderColumns.COLUMN_ID)));
        order.setBuyer(cursor.getString(cursor.getColumnIndex(DatabaseAccessor.OrderColumns.COLUMN_BUYER)));
        // setDateString declares ParseException, which is rethrown unchecked, so one bad date
        // string aborts the read with its cause attached.
        try {
            order.setDateString(cursor.getString(cursor.getColumnIndex(DatabaseAccessor.OrderColumns.COLUMN_DATE)));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        order.setTotal(cursor.getString(cursor.getColumnIndex(DatabaseAccessor.OrderColumns.COLUMN_TOTAL)));
        // Only the exact value 1 means true; any other stored number gives false.
        order.setExported(cursor.getInt(cursor.getColumnIndex(DatabaseAccessor.OrderColumns.COLUMN_EXPORTED)) == 1);
        order.setInvoiceNumber(cursor.getString(cursor.getColumnIndex(DatabaseAccessor.OrderColumns.COLUMN_INVOICE_NUMBER)));
        order.setPaymentMethod(cursor.getString(cursor.getColumnIndex(DatabaseAccessor.OrderColumns.COLUMN_PAYMENT_METHOD)));
        order.setIsStornoInvoice(cursor.getInt(cursor.getColumnIndex(DatabaseAccessor.OrderColumns.COLUMN_IS_STORNO)) == 1);
        order.setIsStornoed(cursor.getInt(cursor.getColumnIndex(DatabaseAccessor.OrderColumns.COLUMN_IS_STORNOED)) == 1);
        return order;
    }
}
