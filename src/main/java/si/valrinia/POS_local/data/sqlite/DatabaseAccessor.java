/*
 * Owns the SQLite database that holds orders and ZObracun records. The constructor opens it
 * through a SQLiteOpenHelper that creates or upgrades the schema by version number.
 * ensureInitialized then appends any orders columns still missing on the open database, and
 * backupDatabase moves all rows into per-year copies. OrderColumns and ZObrColumns hold the table
 * and column names that the SQL here and the cursor adapter share. The order store decorator calls
 * ensureInitialized before its operations.
 */
package si.valrinia.POS_local.data.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAccessor {

    public static final String DATABASE_NAME = "order_database";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases with the old
     * and new values; an old version below 8 discards every stored row.
     */
    public static final int DATABASE_VERSION = 10;

    /**
     * Opened once in the constructor and kept for the object's lifetime; getWritableDatabase
     * returns this same instance.
     */
    SQLiteDatabase database;
    Context context;
    int dataColumnIndex;
    /**
     * Set only after all column checks in ensureInitialized finish, so a migration that throws is
     * tried again on the next call.
     */
    boolean initialized = false;

    /**
     * These names build the orders table and its year copies here and are used to read and write
     * rows in OrderCursorAdapter, so a renamed constant no longer matches columns in existing
     * databases.
     */
    public class OrderColumns {
        public static final String TABLE_NAME = "orders";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_BUYER = "buyer";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_TOTAL = "total";
        public static final String COLUMN_EXPORTED = "exported";
        public static final String COLUMN_INVOICE_NUMBER = "invoiceNumber";
        public static final String COLUMN_PAYMENT_METHOD = "paymentMethod";
        public static final String COLUMN_IS_STORNO = "isStorno";
        public static final String COLUMN_IS_STORNOED = "isStornoed";
        public static final String COLUMN_DATA = "data";
        public static final String COLUMN_SIGNATURE = "signature";
        public static final String COLUMN_ELLY_SLIP = "ellySlip";
    }

    /**
     * backupDatabase copies this table by position, so its column list must stay identical to the
     * one declared for the year copy.
     */
    public class ZObrColumns {
        public static final String TABLE_NAME = "ZObracun";
        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_STARTING_INVOICE = "startingInvoice";
        public static final String COLUMN_END_INVOICE = "endInvoice";
        public static final String COLUMN_STARTING_DOBAVNICA = "startingDobavnica";
        public static final String COLUMN_END_DOBAVNICA = "endDobavnica";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_EXPORTED = "exported";
    }

    /**
     * The platform calls onCreate when the database file is new and onUpgrade when its stored
     * version is lower than DATABASE_VERSION.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order must equal the one in backupDatabase, because rows are copied there
            // with SELECT * by position. The twelve columns end with signature and ellySlip, the
            // same order in which ensureInitialized and onUpgrade append them to older tables.
            db.execSQL("CREATE TABLE " + OrderColumns.TABLE_NAME + "("
                    + OrderColumns.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + OrderColumns.COLUMN_BUYER + " TEXT,"
                    + OrderColumns.COLUMN_DATE + " TEXT NOT NULL,"
                    + OrderColumns.COLUMN_TOTAL + " TEXT,"
                    + OrderColumns.COLUMN_EXPORTED + " INTEGER,"
                    + OrderColumns.COLUMN_INVOICE_NUMBER + " TEXT NOT NULL,"
                    + OrderColumns.COLUMN_PAYMENT_METHOD + " TEXT,"
                    + OrderColumns.COLUMN_IS_STORNO + " INTEGER,"
                    + OrderColumns.COLUMN_IS_STORNOED + " INTEGER,"
                    + OrderColumns.COLUMN_DATA + " TEXT,"
                    + OrderColumns.COLUMN_SIGNATURE + " BLOB,"
                    + OrderColumns.COLUMN_ELLY_SLIP + " TEXT DEFAULT ''" +
                    ")");

            db.execSQL("CREATE TABLE " + ZObrColumns.TABLE_NAME + "("
                    + ZObrColumns.COLUMN_NUMBER + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ZObrColumns.COLUMN_STARTING_INVOICE + " TEXT NOT NULL,"
                    + ZObrColumns.COLUMN_END_INVOICE + " TEXT NOT NULL,"
                    + ZObrColumns.COLUMN_STARTING_DOBAVNICA + " TEXT NOT NULL,"
                    + ZObrColumns.COLUMN_END_DOBAVNICA + " TEXT NOT NULL,"
                    + ZObrColumns.COLUMN_DATE + " TEXT NOT NULL,"
                    + ZObrColumns.COLUMN_EXPORTED + " INTEGER NOT NULL" +
                    ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A database older than version 8 loses all orders and ZObracun rows here and gets the
            // current schema from onCreate.
            if (oldVersion < 8) {
                // Drop and recreate all tables from scratch when upgrading from a version before 8
                db.execSQL("DROP TABLE IF EXISTS " + OrderColumns.TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + ZObrColumns.TABLE_NAME);
                onCreate(db);
            } else {
                // Add signature column if upgrading to version 8
                if (oldVersion < 8 && newVersion >= 8) {
                    db.execSQL("ALTER TABLE " + OrderColumns.TABLE_NAME + " ADD COLUMN " + OrderColumns.COLUMN_SIGNATURE + " BLOB");
                    db.execSQL("UPDATE " + OrderColumns.TABLE_NAME + " SET " + OrderColumns.COLUMN_SIGNATURE + " = x'' WHERE " + OrderColumns.COLUMN_SIGNATURE + " IS NULL");
                }

                // Add ellySlip column if upgrading to version 10
                if (oldVersion < 10 && newVersion >= 10) {
                    // An upgrade from version 8 or 9 appends ellySlip as the last orders column,
                    // which keeps the positional order that backupDatabase relies on.
                    db.execSQL("ALTER TABLE " + OrderColumns.TABLE_NAME + " ADD COLUMN " + OrderColumns.COLUMN_ELLY_SLIP + " TEXT DEFAULT ''");
                    db.execSQL("UPDATE " + OrderColumns.TABLE_NAME + " SET " + OrderColumns.COLUMN_ELLY_SLIP + " = '' WHERE " + OrderColumns.COLUMN_ELLY_SLIP + " IS NULL");
                }
            }
        }
    }

    /**
     * getWritableDatabase opens or creates the file and runs onCreate or onUpgrade synchronously,
     * so all schema work happens inside this constructor.
     */
    public DatabaseAccessor(Context theContext) {
        context = theContext;
        OpenHelper openHelper = new OpenHelper(context);
        this.database = openHelper.getWritableDatabase();
    }

    public SQLiteDatabase getWritableDatabase(){
        return this.database;
    }

    public synchronized void ensureInitialized(){
        if(!initialized){
            // Add any columns that are missing from the orders table
            Cursor cursor = database.rawQuery("PRAGMA table_info(" + OrderColumns.TABLE_NAME + ")", null);
            boolean dataColumnExists = false;
            boolean signatureColumnExists = false;
            boolean ellySlipColumnExists = false;

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String columnName = cursor.getString(cursor.getColumnIndex("name"));
                    if (OrderColumns.COLUMN_DATA.equals(columnName)) {
                        dataColumnExists = true;
                    }
                    if (OrderColumns.COLUMN_SIGNATURE.equals(columnName)) {
                        signatureColumnExists = true;
                    }
                    if (OrderColumns.COLUMN_ELLY_SLIP.equals(columnName)) {
                        ellySlipColumnExists = true;
                    }
                }
                cursor.close();
            }

            // The checks run in the order data, signature, ellySlip, so missing columns are
            // appended in the order onCreate declares them.
            if (!dataColumnExists) {
                // Old database lacks 'data' column - migrate it now
                database.execSQL("ALTER TABLE " + OrderColumns.TABLE_NAME + " ADD COLUMN " + OrderColumns.COLUMN_DATA + " TEXT");

            }

            if (!signatureColumnExists) {
                // Old database lacks 'signature' column - migrate it now
                database.execSQL("ALTER TABLE " + OrderColumns.TABLE_NAME + " ADD COLUMN " + OrderColumns.COLUMN_SIGNATURE + " BLOB");
                // Existing rows get an empty blob x'' instead of NULL in the new column.
                database.execSQL("UPDATE " + OrderColumns.TABLE_NAME + " SET " + OrderColumns.COLUMN_SIGNATURE + " = x'' WHERE " + OrderColumns.COLUMN_SIGNATURE + " IS NULL");
            }

            if (!ellySlipColumnExists) {
                // Old database lacks 'ellySlip' column - migrate it now
                database.execSQL("ALTER TABLE " + OrderColumns.TABLE_NAME + " ADD COLUMN " + OrderColumns.COLUMN_ELLY_SLIP + " TEXT DEFAULT ''");
                database.execSQL("UPDATE " + OrderColumns.TABLE_NAME + " SET " + OrderColumns.COLUMN_ELLY_SLIP + " = '' WHERE " + OrderColumns.COLUMN_ELLY_SLIP + " IS NULL");
            }

            initialized = true;
        }
    }

    /**
     * Copies every orders and ZObracun row into tables named with yearCode as a suffix, then
     * empties the live tables. For example, yearCode "a1" gives orders_a1 and ZObracun_a1. It
     * returns true on commit and false after any exception. yearCode is placed straight into the
     * SQL text, so it must form a valid table name.
     */
    public boolean backupDatabase(String yearCode){
        // One transaction: a failing step leaves both the live and the year tables as they were.
        database.beginTransaction();
        try {
            SQLiteDatabase db = database;

            String ordersTableName = "orders_" + yearCode;
            String command = "CREATE TABLE IF NOT EXISTS " + ordersTableName + "("
                    + OrderColumns.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + OrderColumns.COLUMN_BUYER + " TEXT,"
                    + OrderColumns.COLUMN_DATE + " TEXT NOT NULL,"
                    + OrderColumns.COLUMN_TOTAL + " TEXT,"
                    + OrderColumns.COLUMN_EXPORTED + " INTEGER,"
                    + OrderColumns.COLUMN_INVOICE_NUMBER + " TEXT NOT NULL,"
                    + OrderColumns.COLUMN_PAYMENT_METHOD + " TEXT,"
                    + OrderColumns.COLUMN_IS_STORNO + " INTEGER,"
                    + OrderColumns.COLUMN_IS_STORNOED + " INTEGER,"
                    + OrderColumns.COLUMN_DATA + " TEXT,"
                    + OrderColumns.COLUMN_SIGNATURE + " BLOB,"
                    + OrderColumns.COLUMN_ELLY_SLIP + " TEXT DEFAULT ''" +
                    ")";
            // IF NOT EXISTS lets a second backup with the same code add rows to the existing year
            // table.
            db.execSQL(command);

            // The copy is positional, so it works only while the live orders table has the same
            // twelve columns, in the same order, as the table created above.
            String copyOrdersCommand = "INSERT INTO " + ordersTableName +
                    " SELECT * FROM " + OrderColumns.TABLE_NAME;
            db.execSQL(copyOrdersCommand);

            String zobracunTableName = "ZObracun_" + yearCode;
            String zobracunCreateCommand = "CREATE TABLE IF NOT EXISTS " + zobracunTableName + "("
                    + ZObrColumns.COLUMN_NUMBER + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ZObrColumns.COLUMN_STARTING_INVOICE + " TEXT NOT NULL,"
                    + ZObrColumns.COLUMN_END_INVOICE + " TEXT NOT NULL,"
                    + ZObrColumns.COLUMN_STARTING_DOBAVNICA + " TEXT NOT NULL,"
                    + ZObrColumns.COLUMN_END_DOBAVNICA + " TEXT NOT NULL,"
                    + ZObrColumns.COLUMN_DATE + " TEXT NOT NULL,"
                    + ZObrColumns.COLUMN_EXPORTED + " INTEGER NOT NULL" +
                    ")";
            db.execSQL(zobracunCreateCommand);

            String copyZobracunCommand = "INSERT INTO " + zobracunTableName + " SELECT * FROM ZObracun";
            db.execSQL(copyZobracunCommand);

            // The live rows are deleted in the same transaction, so they are removed only if both
            // copies succeeded. AUTOINCREMENT keeps later ids above the archived ones, because
            // SQLite does not reset its sequence on DELETE.
            db.execSQL("DELETE FROM orders");
            db.execSQL("DELETE FROM ZObracun");

            db.setTransactionSuccessful();
            return true;
        }catch (Exception e){
            // Without setTransactionSuccessful, endTransaction in the finally block rolls back
            // every step, including any year table created above.
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
    }

}
