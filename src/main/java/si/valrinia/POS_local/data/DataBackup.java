package si.valrinia.POS_local.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import si.valrinia.POS_local.data.persistent.GPersistentFursData;

public class DataBackup
{
    Context ctx;
    IDataAccessor accessor;

    public DataBackup(Context ctx, IDataAccessor accessor)
    {
        this.accessor = accessor;
        this.ctx = ctx;
    }

    public void Backup() throws Exception
    {
        File file = new File(this.ctx.getCacheDir(), "order_database_snapshot.db");

        // Open SQLite connection
        SQLiteDatabase db = ctx.openOrCreateDatabase("order_database", Context.MODE_PRIVATE, null);

        // From Android 11, VACUUM INTO writes a compacted copy in one statement while the
        // connection is open. The path sits inside single quotes in the SQL text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ -> VACUUM INTO snapshot
            String query = "VACUUM INTO '" + file.getAbsolutePath() + "'";
            db.execSQL(query);
            db.close();
        } else {
            // Android <= 10 -> Fallback safe method

            // Verify WAL is committed
            Cursor cursor = db.rawQuery("PRAGMA wal_checkpoint(FULL);", null);
            // A full WAL checkpoint moves pending writes into the main file, so copying only that
            // file after closing still captures them.
            if (cursor != null) cursor.close();

            // Close connection
            db.close();

            // Then copy base
            File dbFile = this.ctx.getDatabasePath("order_database");
            copyFile(dbFile, file);
        }

        // Verify snapshot's integrity
        verifyIntegrity(file);

        //Encode database and split in parts
        String base64DB = fileToBase64(file.getAbsolutePath());
        // Example: a 1,200,000-character string gives parts of 500000, 500000 and 200000
        // characters, uploaded as part0 to part2.
        ArrayList<String> split = ((ArrayList<String>) splitString(base64DB, 500000));

        String namePrefix = "";

        Date date = new Date();
        try{
            // Any failure reading the fiscal data leaves the prefix empty, so the name becomes
            // just the yyyyMMdd day.
            si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData fiscalData = GPersistentFursData.Get("backup");
            String deviceId = fiscalData.getElectronicDeviceId();
            if(deviceId != null && !deviceId.isEmpty()) {namePrefix = deviceId + "_";}
        } catch (Exception ex){}

        // With device id "D1" the parts are named "D1_" + yyyyMMdd + "part0.bak" and so on. A
        // second backup on the same day overwrites them.
        String name = namePrefix + new SimpleDateFormat("yyyyMMdd").format(date);
        for(int i = 0; i < split.size(); i++) {
            String partFileName = name + "part" + i + ".bak";
            accessor.UploadWithOverwrite(partFileName, split.get(i));
        }
        //Delete the parts an earlier backup of the same day had beyond these, so a restore does not join them
        ArrayList<String> onServer = accessor.Search("", "");
        // Example: the earlier backup that day had 5 parts and this one has 3, so part3 and part4
        // are deleted. The loop stops at the first index not found in the root listing.
        for (int i = split.size(); onServer.contains(name + "part" + i + ".bak"); i++) {
            accessor.Delete(name + "part" + i + ".bak");
        }

        //Delete temp file
        file.delete();
    }

    /**
     * Names must start exactly with deviceID + "part", so the argument has to be the full base
     * name used by Backup, device prefix and day included.
     */
    public void Restore(String deviceID) throws Exception
    {
        //Obtain bak files
        ArrayList<String> files = accessor.Search("","");
        ArrayList<String> filteredFiles = new ArrayList<>();
        for (String file:files) {
            if(file.startsWith(deviceID + "part") && file.endsWith(".bak")) filteredFiles.add(file);
        }
        if (filteredFiles.isEmpty()) throw new Exception("Na strežniku ni delov arhiva " + deviceID);
        //Order by id, date and numeric part number
        Collections.sort(filteredFiles, (a, b) -> {
            // Example: compared as plain strings, "part10.bak" sorts before "part2.bak". The
            // suffix lengths from "part" are 10 and 9, so part2 correctly comes first, and equal
            // lengths fall back to string order.
            int pa = a.lastIndexOf("part"), pb = b.lastIndexOf("part");
            if (pa < 0 || pb < 0) return a.compareTo(b);
            int prefix = a.substring(0, pa).compareTo(b.substring(0, pb));
            if (prefix != 0) return prefix;
            // shorter part number is the smaller one
            int la = a.length() - pa, lb = b.length() - pb;
            return la != lb ? Integer.compare(la, lb) : a.compareTo(b);
        });

        //Assemble database to base64
        StringBuilder dbB64 = new StringBuilder();
        for (String file : filteredFiles) {
            // Each part is ASCII base64, so the Cp1250 round trip in DownloadFile returns the
            // characters unchanged and concatenation rebuilds the full string.
            dbB64.append(accessor.DownloadFile(file));
        }

        //Write file and check if valid before it replaces the database
        File restored = new File(ctx.getCacheDir(), "order_database_restore.db");
        base64ToFile(dbB64.toString(), restored.getAbsolutePath());
        // Checking the restored file before copying means a damaged download throws and leaves the
        // existing database untouched.
        verifyIntegrity(restored);

        //Get database path
        String path = ctx.getDatabasePath("order_database").getAbsolutePath();

        //Force database file creation
        ctx.openOrCreateDatabase("order_database", Context.MODE_PRIVATE, null).close();


        // The open-and-close just above ensures the database directory and file exist before the
        // copy overwrites the main file.
        copyFile(restored, new File(path));
        restored.delete();
    }

    private String fileToBase64(String filePath) throws Exception {
        String base64 = "";
        FileInputStream fileInputStream = new FileInputStream(filePath);
        // The whole file is read into one array sized from its length.
        byte[] bArray = new byte[(int)new File(filePath).length()];
        fileInputStream.read(bArray);
        // Both encoders produce a single line without breaks, so splitting into parts never cuts
        // inside a line ending.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            base64 = java.util.Base64.getEncoder().encodeToString(bArray);
        } else {
            base64 = android.util.Base64.encodeToString(bArray, android.util.Base64.NO_WRAP);
        }
        fileInputStream.close();
        return base64;
    }

    private void base64ToFile(String b64data, String path) throws IOException {

        byte[] bytes = new byte[0];
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            bytes = java.util.Base64.getDecoder().decode(b64data);
        } else {
            bytes = android.util.Base64.decode(b64data, android.util.Base64.DEFAULT);
        }

        try (FileOutputStream os = new FileOutputStream(path)) {
            os.write(bytes);
        }
    }

    /**
     * An empty input yields no chunks. Backup then uploads nothing and its cleanup loop starts at
     * part0.
     */
    private List<String> splitString(String input, int chunkSize)
    {
        List<String> chunks = new ArrayList<>();
        for (int i = 0; i < input.length(); i += chunkSize) {
            chunks.add(input.substring(i, Math.min(input.length(), i + chunkSize)));
        }
        return chunks;
    }

    private void copyFile(File src, File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }

    private void verifyIntegrity(File file) throws Exception {
        SQLiteDatabase bkpDb = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor check = bkpDb.rawQuery("PRAGMA integrity_check;", null);
        // A healthy database returns a single "ok" row; otherwise the first row holds the first
        // problem found. A result with no rows passes.
        if (check.moveToFirst()) {
            String result = check.getString(0);
            if (!"ok".equalsIgnoreCase(result)) {
                check.close();
                bkpDb.close();
                throw new Exception("Integrity check failed: " + result);
            }
        }
        check.close();
        bkpDb.close();
    }
}
