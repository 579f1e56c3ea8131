package si.valrinia.POS_local.data.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import si.valrinia.POS_local.common.OrderViewModel;

class UsageExample {
    DatabaseAccessor accessor;
    public UsageExample(Context applicationContext) {
        this.accessor = new DatabaseAccessor(applicationContext);
    }

    public OrderViewModel getOrderById(int orderId) {
        // The database has to be initialized before accessor.database is used.
        this.accessor.ensureInitialized(); // Ensure that the database is initialized

        String selection = "id=?";
        String[] selectionArgs = { String.valueOf(orderId) };

        // Queries the fixed "orders" table, not the year-specific table that OrderStoreSql uses.
        Cursor cursor = this.accessor.database.query("orders", null, selection, selectionArgs, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            // The whole order is read back as JSON from the data column.
            String orderJson = cursor.getString(cursor.getColumnIndex(DatabaseAccessor.OrderColumns.COLUMN_DATA));
            OrderViewModel order = new Gson().fromJson(orderJson, OrderViewModel.class);
            cursor.close();
            return order;
        }
        if (cursor != null) cursor.close();

        return null;
    }



}
