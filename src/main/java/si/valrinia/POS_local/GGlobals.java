/*
 * Holds application-wide mutable state and helpers as static members. These cover the application
 * context and mode flags, the header rows of the article and customer lists, the selected buyer,
 * button drawables and colours. The buyer methods keep buyerName, buyerSetIndex, the registered
 * SetBuyerButton and the table cursor's partner in step. setBuyerButton must be called before any
 * method that changes the button text, since those methods use the stored reference directly.
 */
package si.valrinia.POS_local;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import si.valrinia.POS_local.command_buttons.buttons.SetBuyerButton;
import si.valrinia.POS_local.data.persistent.GPersistentCurrentTable;
import si.valrinia.POS_local.entry.ValriniaOperater;
import si.valrinia.POS_local.entry.EntryActivity;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.ITableCursor;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.Partner;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.StoreOrder_TableCursor;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.StoreTableColors_TableCursor;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

public class GGlobals {
    public static boolean IS_PRODUCTION = false;
    public static String buyerName;
    public static ValriniaOperater vpisaniOperater;
    public static Context APPLICATION_CONTEXT;
    /**
     * Treats '.' as a thousands separator and ',' as the decimal separator. For example,
     * "1.234,50" becomes "1234,50" and then "1234.50", giving 1234.50. An empty input gives zero,
     * and any other non-numeric text makes the BigDecimal constructor throw NumberFormatException.
     */
    public static BigDecimal parseItemPrice(String price){
        // Pattern.quote makes the dot literal instead of the regex wildcard, which would otherwise
        // erase every character.
        String osnovna_cena_brez = price.replaceAll(Pattern.quote("."),Matcher.quoteReplacement(""));

        osnovna_cena_brez = osnovna_cena_brez.replace(',', '.');

        BigDecimal value = BigDecimal.ZERO;
        if(!osnovna_cena_brez.equals("")){
            value = new BigDecimal(osnovna_cena_brez);
        }

        return value;
    }
    public static final String FINISH_PRINTING_EXTRA = "FINISH_PRINTING_EXTRA";
    public static final String BROADCAST_FINISH_PRINTING = "si.valrinia.printSuccessful";

    /**
     * Wraps the order cursor for the persisted current table in the colour cursor; the overload
     * below does the same for an explicit table number.
     */
    public static ITableCursor tableCursorFactoryCreate() throws Exception {
        return new StoreTableColors_TableCursor(
                new StoreOrder_TableCursor(GPersistentCurrentTable.Get())
        );
    }

    public static ITableCursor tableCursorFactoryCreate(int table) throws Exception  {
        return new StoreTableColors_TableCursor(
                new StoreOrder_TableCursor(table)
        );
    }

    /**
     * Finds the column headed "Barkoda" and searches the article rows for the code there. If that
     * search throws, the same code is searched in the "Šifra artikla" column, and a throw from
     * this second search propagates to the caller. When a header is not found, its index stays 0,
     * so the first column is searched. The caller receives the result of deepCopy rather than the
     * list entry itself.
     */
    public static Row barkodaToRow(String barKoda) {
        int indexStolpcaBarkoda = 0;
        int indexStolpcaSifraArtikla = 0;
        for(int i = 0; i < GGlobals.sifrantArtiklovHeaderRow.columns.size(); i++){
            if(GGlobals.sifrantArtiklovHeaderRow.columns.get(i).getValue().equals("Barkoda")){
                indexStolpcaBarkoda = i;
                break;
            }
        }
        try {
            Row foundRow = new Row().getArticleByContentInColumn(EntryActivity.fetchAndStoreSifrant.sifrantArtiklovDataRows, barKoda, indexStolpcaBarkoda);

            return foundRow.deepCopy();
        } catch(Exception e) {
            // Fall back to searching by article code
            for(int i = 0; i < GGlobals.sifrantArtiklovHeaderRow.columns.size(); i++){
                if(GGlobals.sifrantArtiklovHeaderRow.columns.get(i).getValue().equals("Šifra artikla")){
                    indexStolpcaSifraArtikla = i;
                    break;
                }
            }
            Row foundRow = new Row().getArticleByContentInColumn(EntryActivity.fetchAndStoreSifrant.sifrantArtiklovDataRows,barKoda,indexStolpcaSifraArtikla);
            return foundRow.deepCopy();
        }
    }
    public static Row sifrantArtiklovHeaderRow;
    public static Row sifrantKupcevHeaderRow;

    public static String deviceModel = Build.MODEL;

    public static boolean useFiscallization = true;


    public static GradientDrawable getBluebuttonDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(GGlobals.BLUE);
        return gd;
    }

    public static GradientDrawable getWhitebuttonDrawable(){
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(Color.WHITE);
        gd.setStroke(1, GGlobals.WHITESTROKE);
        return gd;
    }

    public static GradientDrawable getRedbuttonDrawable(){
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(GGlobals.RED);
        return gd;
    }

    public static GradientDrawable getTealbuttonDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(GGlobals.LIGHTBLUE);
        return gd;
    }

    public static GradientDrawable getWhitebackBlueStroke(Context context) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(4);
        gd.setColor(ContextCompat.getColor(context, R.color.white));
        gd.setStroke(2, ContextCompat.getColor(context, R.color.tina_blue));
        return gd;
    }
    public static GradientDrawable getPurplebackBlueStroke(Context context) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(4);
        gd.setColor(Color.parseColor("#D1D7FA"));
        gd.setStroke(2, ContextCompat.getColor(context, R.color.tina_blue));
        return gd;
    }

    public static GradientDrawable getWhiteback(Context context) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(4);
        gd.setColor(ContextCompat.getColor(context, R.color.white));
        return gd;
    }


    public static int scaningSpeed = 3000;

    public static int BLUE = Color.parseColor("#10279E");
    public static int LIGHTBLUE = Color.parseColor("#08709E");
    public static int RED = Color.parseColor("#B90A15");
    public static int WHITESTROKE = Color.parseColor("#D1D7FA");
    public static int NEARLYWHITE = Color.parseColor("#f4f4f7");
    public static int PURPLEBADGE = Color.parseColor("#E8EBFD");

    /**
     * -1 means no buyer is selected; any other value is an index into the customer list rows, read
     * by kupec.
     */
    public static  int buyerSetIndex = -1;
    private static SetBuyerButton buyerButton;

    public static void setBuyerButton(SetBuyerButton buyerButton) {
        GGlobals.buyerButton = buyerButton;
    }

    /**
     * Shows at most four characters and adds "..." when the name is longer. For example, "Market"
     * shows "Mark..." and "Ana" shows "Ana".
     */
    public static void setBuyerButtonText(String name) {
        String cutName = name.substring(0, Math.min(name.length(), 4));
        buyerButton.setText(name.length() > 4 ? cutName+"..." : cutName);
    }

    /**
     * Returns null when no buyer is selected; otherwise it reads the row at the stored index from
     * the current customer list on each call.
     */
    public static Row kupec() {
        if(buyerSetIndex==-1) {
            return null;
        }else {
            return EntryActivity.fetchAndStoreSifrant.sifrantKupcev.rows.get(buyerSetIndex);
        }
    }

    /**
     * Resets the cursor's partner, the name, the button label and the index together, so kupec
     * returns null afterwards.
     */
    public static void SetBuyerNull(ITableCursor order_tableCursor) {
        order_tableCursor.setPartner(null);
        buyerName = "";
        buyerButton.setText("Partner");
        buyerSetIndex = -1;
    }

    /**
     * Expects column 0 of the customer row to hold the code and column 1 the name. An out-of-range
     * index throws from rows.get before any state is changed.
     */
    public static void SetBuyer(ITableCursor order_tableCursor, int kupecIndex) {
        Row row = EntryActivity.fetchAndStoreSifrant.sifrantKupcev.rows.get(kupecIndex);
        String kupecCode = row.columns.get(0).getValue();
        String kupecName = row.columns.get(1).getValue();
        buyerName = kupecName;
        setBuyerButtonText(buyerName);
        buyerSetIndex = kupecIndex;
        order_tableCursor.setPartner(new Partner(buyerName, kupecCode, buyerSetIndex , row));
    }
}
