/*
 * Downloads operator and code-list (sifrant) data through an IDataAccessor, caches the raw text in
 * persistent storage, and rebuilds in-memory structures from that cache. Operators come from one
 * semicolon-separated file that is parsed into ValriniaOperater objects. Article and buyer lists
 * come as numbered JSON pages; each page is stored on its own and then stitched into one DllData
 * whose first row is the header. Each fetch method finishes by calling the matching setup method,
 * and the setup methods can also be called alone to rebuild from the cache. The article setup also
 * drops rows with empty prices and publishes header rows through GGlobals.
 */
package si.valrinia.POS_local.entry;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.data.IDataAccessor;
import si.valrinia.POS_local.data.persistent.GPersistentArticlesCodeList;
import si.valrinia.POS_local.data.persistent.GPersistentBuyersCodeList;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderListHelper;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.DllData;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

public class FetchAndStoreSifrant
{
    static final String TAG="FetchAndStoreSifrantLog";

    public void fetchOperaters(IDataAccessor dbAccessor) throws Exception
    {
        // The text is cached before parsing, so setupValriniaOperaters reads the same data back
        // from storage.
        GPersistentString.Set("valrinia_operaterji", dbAccessor.DownloadFile("Users.txt"));
        setupValriniaOperaters();
    }

    public ArrayList<ValriniaOperater> valriniaOperaters;
    public void setupValriniaOperaters()
    {
        String operatersText= GPersistentString.Get("valrinia_operaterji");
        if(operatersText.equals(""))
        {
            // An empty cache is treated as an error, not as an empty operator list.
            throw new RuntimeException("Valrinia operaterji cache was empty!");
        }
        String[] operaterEntries=operatersText.split(";");
        // Entries have the form user|password|taxnum or user|password|taxnum|Admin; any piece
        // without a "|" is dropped before parsing.
        operaterEntries = Arrays.stream(operaterEntries).filter(entry->entry.contains("|")).toArray(size->new String[size]);
        ArrayList<ValriniaOperater> operaters=new ArrayList<>();
        for(int i=0; i<operaterEntries.length; i++)
        {
            String[] credentialsAndTaxNum = operaterEntries[i].split("\\|");
            ValriniaOperater operater=new ValriniaOperater();

            // Each kept entry needs at least three fields; fewer throws
            // ArrayIndexOutOfBoundsException.
            operater.username=credentialsAndTaxNum[0];
            operater.password=credentialsAndTaxNum[1];
            operater.taxnum=credentialsAndTaxNum[2];

            // Only an exact fourth field "Admin" grants admin; a missing or different field leaves
            // it false. For example, "c|d|2|Admin" gives username c, password d, taxnum 2 and
            // admin true.
            if(credentialsAndTaxNum.length==4)
                operater.admin=credentialsAndTaxNum[3].equals("Admin");
            else
                operater.admin=false;

            operaters.add(operater);
        }
        // The field is replaced only after the whole list has parsed, so a failure part way
        // through leaves the previous list in place.
        valriniaOperaters=operaters;
    }

    public DllData sifrantArtiklov;
    public ArrayList<Row> sifrantArtiklovDataRows;
    public DllData sifrantKupcev;
    public ArrayList<Row> sifrantKupcevDataRows;
    public void fetchSifrantAndStoreToPersistentStorage(IDataAccessor dbAccessor, String sifrantFileNamePrefix, String sifrantName) throws Exception
    {
        //The first matching file name holds the total page count after the second "_", e.g. "sifrantDL_kupci_11.json"
        String sifrantFileName=dbAccessor.Search("", sifrantFileNamePrefix).get(0);
        // For "sifrantDL_kupci_11.json", parts1 is sifrantDL, kupci and 11.json, and parts2[0] is
        // 11.
        String[] parts1=sifrantFileName.split("[_]");


        sifrantFileName=parts1[1];
        String[] parts2=parts1[2].split("[.]");
        String pages=parts2[0];
        // A name with fewer than two underscores, or a count that is not numeric, throws here.
        int totalPages=Integer.parseInt(pages);

        // Only "artikli" and "kupci" select a store; any other name still downloads every page but
        // stores and builds nothing.
        if(sifrantName.equals("artikli"))
            GPersistentArticlesCodeList.SetPages(totalPages);
        else if(sifrantName.equals("kupci"))
            GPersistentBuyersCodeList.SetPages(totalPages);

        for(int i=1; i<=totalPages; i++) //Retrieve all pages in order.
        {
            Log.d(TAG,"Retrieving page "+i+" out of "+ totalPages);
            // Page names are the prefix, the page number, "_", the total and ".json"; with prefix
            // P and 11 pages, page 3 is "/P3_11.json".
            String pageJson = dbAccessor.DownloadFile("/" + sifrantFileNamePrefix + i + "_" + totalPages + ".json");

            if(sifrantName.equals("artikli"))
                GPersistentArticlesCodeList.Set(pageJson, i);
            else if(sifrantName.equals("kupci"))
                GPersistentBuyersCodeList.Set(pageJson, i);
        }
        if(sifrantName.equals("artikli"))
            setupSifrantArtiklov();
        else if(sifrantName.equals("kupci"))
            setupSifrantKupcev();
    }

    /**
     * Static, so it is shared across instances; setupSifrantArtiklov sets it when at least one row
     * is dropped for an empty price.
     */
    static boolean thereAreArticlesWithNoPrice=false;
    public void setupSifrantArtiklov() //Stitch up the DL pages for Artiklov
    {
        int articlePageCount = GPersistentArticlesCodeList.GetPages();
        for(int i=1; i<=articlePageCount; i++)
        {
            String sifrantArtiklovStr= GPersistentArticlesCodeList.Get(i);
            DllData sifrantArtiklovLocal = new Gson().fromJson(sifrantArtiklovStr, DllData.class); //grab next page of artiklov
            if(i==1) //First page of artiklov also includes the columns header "row". "Stitch it up" with the data rows of subsequent pages of Artiklov from the same JSON.
            {
                sifrantArtiklov=sifrantArtiklovLocal;
                // Row 0 of page 1 is the header; it stays in rows and is also published globally
                // for column lookups.
                GGlobals.sifrantArtiklovHeaderRow=sifrantArtiklovLocal.rows.get(0);
            }
            else
            {
                // Index 0 of each later page is skipped, so only page 1's header remains in the
                // combined rows.
                sifrantArtiklov.rows.addAll( sifrantArtiklovLocal.rows.subList(1, sifrantArtiklovLocal.rows.size()) );
            }
        }

        //Ignore articles with empty price fields:
        ArrayList<Row> newListOfRows=new ArrayList<>();
        thereAreArticlesWithNoPrice=false;
        // Dots are removed from each price before the empty check, so a value of only dots counts
        // as empty; "1.250" becomes "1250" and is written back into the row.
        for(int i=0; i<sifrantArtiklov.rows.size(); i++)
        {
            Row row=sifrantArtiklov.rows.get(i);
            String price=OrderListHelper.GetValue_ByColumnNamePrefix(row, GGlobals.sifrantArtiklovHeaderRow,"Cena");
            price=price.replace(".","");
            if(price==null || price.trim().isEmpty())
            {
                thereAreArticlesWithNoPrice=true;
                continue;
            }
            newListOfRows.add(row);
            OrderListHelper.SetValue_ByColumnNamePrefix(row, GGlobals.sifrantArtiklovHeaderRow,"Cena", price);
        }
        // The static DllData steps below work on these filtered rows.
        sifrantArtiklov.rows=newListOfRows;
        DllData.separateHeaderAndDataRowsInSifrantArtiklov(); //Separate header and articles rows.

        //Add Quantity column to articles sifrant
        DllData.addQuantityColumnToSifrantArtiklov();

        //Add Comment and Discount columns to articles sifrant
        DllData.addCommentColumnToSifrantArtiklov();
        DllData.addDiscountColumnToSifrantArtiklov();
    }
    public void setupSifrantKupcev()
    {
        int totalPages=GPersistentBuyersCodeList.GetPages();
        for(int i=1; i<=totalPages; i++)
        {
            String sifrantKupcevStr= GPersistentBuyersCodeList.Get(i);
            DllData sifrantKupcevLocal = new Gson().fromJson(sifrantKupcevStr, DllData.class); //grab next page of kupcev
            if(i==1) //First page of kupcev also includes the columns header "row". "Stitch it up" with the data rows of subsequent pages of Kupcev from the same JSON.
            {
                sifrantKupcev=sifrantKupcevLocal;
                GGlobals.sifrantKupcevHeaderRow=sifrantKupcevLocal.rows.get(0);
            }
            else
            {
                // Buyer rows get no price filtering and no added columns, unlike article rows.
                sifrantKupcev.rows.addAll( sifrantKupcevLocal.rows.subList(1, sifrantKupcevLocal.rows.size()) );
            }
        }
    }
}
