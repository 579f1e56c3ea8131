/*
 * Stores orders in a SQLite table through the accessor's shared database handle. The table is
 * "orders", or "orders_<code>" once setYearCode gives a non-empty code, and every method resolves
 * the name at call time. Reads turn rows into OrderViewModel through OrderCursorAdapter, and
 * whole-order writes build their ContentValues through the same adapter, so the column mapping
 * lives there. Slip text and signature images sit in extra columns that are written and read
 * separately by row id. Each query closes its cursor before it returns, on both the found and
 * not-found paths.
 */
package si.valrinia.POS_local.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import si.valrinia.POS_local.common.OrderViewModel;

class OrderStoreSql {
    /**
     * An empty code selects the base table. Changing it redirects every later call to another
     * table, and a null code makes getTableName throw on isEmpty().
     */
    private String yearCode = "";
    /**
     * Public, so callers can share this store's database handle; each method here reads
     * accessor.database directly.
     */
    public final DatabaseAccessor accessor;

    OrderStoreSql(Context context) {
        this.accessor = new DatabaseAccessor(context);
    }
    public void setYearCode(String yearCode) {
        this.yearCode = yearCode;
    }

    /**
     * Example: code "A1" gives table "orders_A1", and "" gives "orders".
     */
    private String getTableName() {
        if (this.yearCode.isEmpty()) {
            return "orders";
        }
        return "orders_" + this.yearCode;
    }

    /**
     * Returns the first row with that id mapped by the adapter, or null when no row matches.
     */
    public OrderViewModel getOrderById(int id) {
        Cursor cursor = accessor.database.query(this.getTableName(), null, "id=?", new String[]{id + ""}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            OrderViewModel order = OrderCursorAdapter.createOrderFromCursor(cursor);
            cursor.close();
            return order;
        }
        if (cursor != null) cursor.close();
        return null;
    }

    public Integer lastInvoiceNumber() {
        return getExtremeInvoiceNumber("DESC");
    }

    public Integer lowestInvoiceNumber() {
        return getExtremeInvoiceNumber("ASC");
    }
    /**
     * The argument is appended straight into ORDER BY, so it is expected to be "ASC" or "DESC".
     * The CAST sorts numerically, so "10" ranks above "9" where a text sort would not. LIMIT 1
     * keeps only the extreme row.
     */
    public Integer getExtremeInvoiceNumber(String order) {
        int extremeInvoiceNumber = 0;
        Cursor cursor = accessor.database.query(this.getTableName(), // The table to query
                new String[]{"invoiceNumber"}, // The columns to return
                null,   // The columns for the WHERE clause; null means **no** WHERE
                null,   // The values for the WHERE clause; null because no WHERE
                null,   // don't group the rows
                null,   // don't filter by row groups
                "CAST(invoiceNumber AS INTEGER) " + order,
                "1");   // limiting to the first row

        // On an empty table moveToFirst fails and the result stays 0, so 0 means both "no orders"
        // and a real invoice number of 0.
        if (cursor != null && cursor.moveToFirst()) {
            extremeInvoiceNumber = cursor.getInt(cursor.getColumnIndex("invoiceNumber"));
        }
        if (cursor != null) cursor.close();
        return extremeInvoiceNumber;
    }




    /**
     * Loads every row of the current table into memory. The do/while after moveToFirst keeps the
     * first row from being skipped.
     */
    public List<OrderViewModel> getAllOrders() {
        List<OrderViewModel> orders = new ArrayList<>();
        Cursor cursor = accessor.database.query(this.getTableName(), null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                orders.add(OrderCursorAdapter.createOrderFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return orders;
    }

    public List<OrderViewModel> getOrders(int page, int pageSize, boolean ascending) {
        List<OrderViewModel> orders = new ArrayList<>();
        // Pages are 1-based: page 3 with pageSize 20 gives offset 40, which returns rows 41 to 60.
        int offset = (page - 1) * pageSize;
        String orderBy = "CAST(invoiceNumber AS INTEGER)  ASC";
        // Ascending lists only negative invoice numbers, lowest first, and descending lists only
        // positive ones, highest first. Rows with invoice number 0 are in neither list.
        String whereClause = "invoiceNumber < 0";
        if(!ascending){
            orderBy = "CAST(invoiceNumber AS INTEGER)  DESC";
            whereClause = "invoiceNumber > 0";
        }
        // The limit argument becomes the whole LIMIT clause, for example "20 OFFSET 40".
        Cursor cursor = accessor.database.query(this.getTableName(), null, whereClause, null, null, null, orderBy, pageSize + " OFFSET " + offset);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                orders.add(OrderCursorAdapter.createOrderFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return orders;
    }

    public void saveOrder(OrderViewModel order) {
        ContentValues values = OrderCursorAdapter.getContentValuesForOrder(order);
        // insert returns -1 on failure, which is turned into an exception. Otherwise the new row
        // id is written back onto the order so later id-based updates hit this row.
        long newRowId = accessor.database.insert(this.getTableName(), null, values);
        if (newRowId != -1) {
            order.setId((int) newRowId);
        } else {
            throw new RuntimeException("Inserting record failed!");
        }
    }

    /**
     * Changes only the slip column of the matching row. If no row has this id the update affects
     * nothing and no error is raised.
     */
    public void saveEllySlip(int orderId, String ellySlip) {
        ContentValues values = new ContentValues();
        values.put("ellySlip", ellySlip);

        String selection = "id = ?";
        String[] selectionArgs = { String.valueOf(orderId) };

        accessor.database.update(
                this.getTableName(),
                values,
                selection,
                selectionArgs);
    }

    /**
     * Returns null both when no row matches and when the stored slip is NULL.
     */
    public String getEllySlip(int orderId) {
        String ellySlip = null;
        Cursor cursor = accessor.database.query(
                this.getTableName(),
                new String[] { "ellySlip" },
                "id = ?",
                new String[] { String.valueOf(orderId) },
                null,
                null,
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("ellySlip");
            ellySlip = cursor.getString(columnIndex);
        }
        if (cursor != null) cursor.close();

        return ellySlip;
    }

    public void saveSignature(int orderId, Bitmap signatureBitmap) {
        // Convert Bitmap to byte array
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 here. A null bitmap throws
        // before anything is written.
        signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        // Prepare values to update
        ContentValues values = new ContentValues();
        values.put("signature", byteArray);

        // Specify which row should be updated based on the orderId
        String selection = "id = ?";
        String[] selectionArgs = { String.valueOf(orderId) };

        // Update database
        accessor.database.update(
                this.getTableName(),
                values,
                selection,
                selectionArgs);
    }

    /**
     * Returns null when no row matches, when the blob is NULL or empty, or when BitmapFactory
     * cannot decode the bytes.
     */
    public Bitmap getSignature(int orderId) {
        Bitmap signatureBitmap = null;

        // Query to retrieve the BLOB
        Cursor cursor = accessor.database.query(
                this.getTableName(),
                new String[] { "signature" },
                "id = ?",
                new String[] { String.valueOf(orderId) },
                null,
                null,
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("signature");
            byte[] byteArray = cursor.getBlob(columnIndex);

            if (byteArray != null && byteArray.length > 0) {
                signatureBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            }
        }
        if (cursor != null) cursor.close();

        return signatureBitmap;
    }

    public void updateOrder(OrderViewModel order) {
        // Rewrites all adapter-mapped columns of the row with the order's id. A null id becomes
        // the text "null", matches no row, and changes nothing silently.
        ContentValues values = OrderCursorAdapter.getContentValuesForOrder(order);
        String selection = "id=?";
        String[] selectionArgs = {order.getId() + ""};
        accessor.database.update(this.getTableName(), values, selection, selectionArgs);
    }

    /**
     * Deleting an id that does not exist affects no rows and raises no error.
     */
    public void deleteOrder(int id) {
        String selection = "id=?";
        String[] selectionArgs = {id + ""};
        accessor.database.delete(this.getTableName(), selection, selectionArgs);
    }


    // Upsert function
    public void upsertOrder(OrderViewModel order) {
        // A null id means a new order, which is inserted and given its row id. Any other id is
        // updated in place, and that path throws if no row had the id.
        ContentValues values = OrderCursorAdapter.getContentValuesForOrder(order);
        long result;

        if (order.getId() == null) {
            // With CONFLICT_NONE a constraint violation makes the insert return -1, which leads to
            // the exception below.
            result = accessor.database.insertWithOnConflict(
                    this.getTableName(),
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_NONE);

            if (result == -1) {
                throw new SQLiteException("Failed to insert order into the database");
            }
            else {
                order.setId((int)result);
            }
        } else {
            // Create a selection argument array
            String selection = "id = ?";
            String[] selectionArgs = { String.valueOf(order.getId()) };

            // Update the order
            result = accessor.database.updateWithOnConflict(
                    this.getTableName(),
                    values,
                    selection,
                    selectionArgs,
                    SQLiteDatabase.CONFLICT_REPLACE); // Using REPLACE strategy for conflicts

            // Check if the row was indeed updated
            if (result == 0) {
                // updateWithOnConflict returns the number of rows changed, so 0 means no row had
                // this id.
                throw new SQLiteException("Order with ID " + order.getId() + " not found for update");
            }
        }
    }

    /**
     * Empties only the table selected by the current year code.
     */
    public void deleteAllOrders() {
        accessor.database.delete(this.getTableName(), null, null);
    }

    /**
     * Uses the yearCode argument, not the field, so the code backed up can differ from the table
     * in use.
     */
    public boolean backupOrders(String yearCode) {
        return accessor.backupDatabase(yearCode);
    }
}
