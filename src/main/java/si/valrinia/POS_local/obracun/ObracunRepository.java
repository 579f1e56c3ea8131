package si.valrinia.POS_local.obracun;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import si.valrinia.POS_local.data.sqlite.DatabaseAccessor;

public class ObracunRepository {

    private SQLiteDatabase database;

    /**
     * One writable database handle is opened here and kept for the lifetime of the repository.
     */
    public ObracunRepository(Context context){
        this.database = new DatabaseAccessor(context).getWritableDatabase();
    }

    public void saveZObracun(Obracun obracun) {
        ContentValues values = new ContentValues();
        values.put("startingInvoice", obracun.getStartingInvoiceNumber());
        values.put("endInvoice", obracun.getEndInvoiceNumber());
        values.put("date", obracun.getDateString());
        values.put("number", obracun.getNumber());
        values.put("exported", obracun.isExported() ? 1:0);
        database.insert("ZObracun", null, values);
    }
    public Obracun getXObracun() {
        return getXObracunObject();
    }
    /**
     * Stores the pending range as a new ZObracun row. getXObracunObject throws first when there
     * are no new documents, so no empty row is written.
     */
    public void createNextZObracun(){

        // Prepare for creation of ZObracun
        Obracun xObracun = getXObracunObject();
        ContentValues values = new ContentValues();
        values.put("startingInvoice", xObracun.getStartingInvoiceNumber());
        values.put("endInvoice", xObracun.getEndInvoiceNumber());
        values.put("startingDobavnica", xObracun.getStartingDobavnicaNumber());
        values.put("endDobavnica", xObracun.getEndDobavnicaNumber());
        values.put("date", xObracun.getDateString());
        values.put("exported", 0);

        // Insert data into ZObracun; it is mandatory that this succeeds
        long id = database.insert("ZObracun", null, values);
        if(id == -1){
            throw new RuntimeException("Failed to create a new ZObracun.");
        }
    }

    /**
     * Builds the pending obracun from the documents added since the last stored ZObracun. Invoices
     * have positive numbers and dobavnice negative ones. It throws rather than returning when
     * there is nothing to cover. The number is always 1 and exported is always false.
     */
    private Obracun getXObracunObject(){

        // Find ranges for ZObracun and P.dobavnica
        int lastInvoice = findExtremeInvoiceNumber(">");                  // Always positive
        int lastInvoiceWithZObracun = findLastInvoiceWithZObracun();      // Always positive
        int lastDobavnica = findExtremeInvoiceNumber("<");                // Always negative
        int lastDobavnicaWithZObracun = findLastDobavnicaWithZObracun();  // Always negative

        // Check if any documents exist
        if((lastInvoice == lastInvoiceWithZObracun) && (lastInvoiceWithZObracun == lastDobavnicaWithZObracun) && (lastDobavnicaWithZObracun == lastDobavnica) && (lastDobavnica == 0)){
            throw new RuntimeException("Nimamo še nobenih dokumentov. Obračun ni potreben!");
        }

        // Check if new documents exist
        if((lastInvoice == lastInvoiceWithZObracun) && (lastDobavnicaWithZObracun == lastDobavnica)){
            throw new RuntimeException("Nimamo nobenih novih dokumentov. Obračun ni potreben!");
        }

        // Prepare for zero-ing ranges for only invoices or only for dobavnice
        if(lastInvoice == lastInvoiceWithZObracun){
            lastInvoice = 0;
            lastInvoiceWithZObracun = 0;
        }
        if(lastDobavnica == lastDobavnicaWithZObracun){
            lastDobavnica = 0;
            lastDobavnicaWithZObracun = 0;
        }

        // Adjust ranges where necessary
        int invoiceRangeStart;
        // Example: the last ZObracun ended at invoice 12 and the newest invoice is 17, so the
        // range is 13 to 17. When there are no new invoices both values were zeroed above, and the
        // range stays 0 to 0.
        if(lastInvoice > 0){
            invoiceRangeStart = lastInvoiceWithZObracun + 1;
        }
        else{
            invoiceRangeStart = lastInvoiceWithZObracun;
        }

        int dobavnicaRangeEnd;
        // The start is the most negative number and the end the value nearer zero. A last covered
        // dobavnica of -3 gives an end of -4, and with no earlier ZObracun the end is -1.
        if(lastDobavnica < 0){
            dobavnicaRangeEnd = lastDobavnicaWithZObracun - 1;
        }
        else{
            dobavnicaRangeEnd = lastDobavnicaWithZObracun;
        }

        // Prepare for creation of ZObracun
        return new Obracun(
                String.valueOf(invoiceRangeStart),
                String.valueOf(lastInvoice),
                String.valueOf(lastDobavnica),
                String.valueOf(dobavnicaRangeEnd),
                new Date(),
                1,
                false
        );
    }

    private int findLastInvoiceWithZObracun(){
        // The CAST makes MAX compare numbers, so text values such as "9" and "12" order as
        // numbers. It returns 0 when no row matches, which means no earlier ZObracun.
        String queryString = String.format(
                "SELECT MAX(CAST(%s AS INTEGER)) AS extremeEndInvoice FROM ZObracun WHERE %s > 0",
                "endInvoice",
                "endInvoice"
        );
        Cursor cursor = database.rawQuery(queryString, null);
        int extremeEndInvoice = 0;
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            extremeEndInvoice = cursor.getInt(0);
        }
        cursor.close();
        return extremeEndInvoice;
    }
    /**
     * Dobavnice are negative and each stored range starts at its most negative number, so MIN of
     * the starts is the last covered dobavnica. It returns 0 when no row has a negative start.
     */
    private int findLastDobavnicaWithZObracun(){
        String queryString = String.format(
                "SELECT MIN(CAST(%s AS INTEGER)) AS extremeStartingDobavnica FROM ZObracun WHERE %s < 0",
                "startingDobavnica",
                "startingDobavnica"
        );
        Cursor cursor = database.rawQuery(queryString, null);
        int extremeStartingDobavnica = 0;
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            extremeStartingDobavnica = cursor.getInt(0);
        }
        cursor.close();
        return extremeStartingDobavnica;
    }
    /**
     * The condition must be ">" or "<" because it is pasted into the SQL. Anything other than ">"
     * selects MIN, and the CAST keeps the ordering numeric rather than textual.
     */
    private int findExtremeInvoiceNumber(final String condition){

        // If we want the upper end, we do MAX, else we do MIN
        String minOrMax = condition.equals(">") ? "MAX" : "MIN";

        // Prepare for query
        String queryString = "SELECT "+minOrMax+"(CAST(invoiceNumber AS INTEGER)) AS extremeInvoiceNumber FROM Orders " +
                "WHERE invoiceNumber "+condition+" 0";
        Cursor cursor = database.rawQuery(queryString, null);
        int extremeInvoiceNumber = 0;
        if (cursor.moveToFirst()) {
            extremeInvoiceNumber = cursor.getInt(cursor.getColumnIndex("extremeInvoiceNumber"));
        }
        cursor.close();

        return extremeInvoiceNumber;
    }

    public List<Obracun> getAllZObracun() {

        // Prepare for getting ZObracun-s
        List<Obracun> itemsAll = new ArrayList<>();
        Cursor cursor = database.query("ZObracun", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // Extract data from the ZObracun
                String startingInvoice = cursor.getString(cursor.getColumnIndex("startingInvoice"));
                String endInvoice = cursor.getString(cursor.getColumnIndex("endInvoice"));
                String startingDobavnica = cursor.getString(cursor.getColumnIndex("startingDobavnica"));
                String endDobavnica = cursor.getString(cursor.getColumnIndex("endDobavnica"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int number = cursor.getInt(cursor.getColumnIndex("number"));
                // exported is stored as 1 or 0, the same way saveZObracun writes it.
                boolean exported = cursor.getInt(cursor.getColumnIndex("exported")) == 1;

                // Create Obracun object with the extracted data and add it to the list
                itemsAll.add(new Obracun(startingInvoice, endInvoice, startingDobavnica, endDobavnica, date, number, exported));

            } while (cursor.moveToNext());
        }
        cursor.close();

        // Sort by number
        itemsAll.sort(new Comparator<Obracun>() {
            @Override
            public int compare(Obracun o1, Obracun o2) {
                return Integer.compare(o1.getNumber(), o2.getNumber());
            }
        });

        // Finish
        return itemsAll;
    }
}
