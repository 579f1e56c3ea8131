/*
 * Reads and writes fiscal data as one JSON string under a fixed key through GPersistentString. Get
 * parses that string into FursFiscalData and, when nothing usable is stored, either throws an
 * exception whose message depends on the purpose or, for "printing", returns placeholder values.
 * Is answers the same question without throwing, and Set replaces the stored JSON. All three
 * methods lock on the class object, so they never run at the same time as each other.
 */
package si.valrinia.POS_local.data.persistent;

import com.google.gson.Gson;

import si.valrinia.POS_local.orders_full.fiscalization.FursFiscalData;

public class GPersistentFursData {
    final static private String PREF="PREF_FURS_DATA";

    static public synchronized FursFiscalData Get(String purpose) throws Exception {
        FursFiscalData ret=null;
        String json=GPersistentString.Get(PREF);
        // An empty stored string skips parsing, so ret stays null and the purpose checks below
        // decide the outcome.
        if (!json.equals(""))
            ret=new Gson().fromJson(json,FursFiscalData.class);
        if (ret!=null)
            return ret;
        else {
            // Purposes are matched exactly and case-sensitively; a null purpose throws
            // NullPointerException here before any message is chosen.
            if (purpose.equals("createInvoice"))
                throw new Exception("Naprava ni fiskalizirana. Ne morete ustvariti računa");
            else if(purpose.equals("printing")){
                FursFiscalData fiscalData = new FursFiscalData(); // placeholder data for printing on a non-fiscalized device
                fiscalData.setTaxnum("TESTTEST");
                fiscalData.setBusinessPremiseId("TEST");
                fiscalData.setElectronicDeviceId("TEST");
                return fiscalData;
            }
            else if(purpose.equals("fiscalization"))
                throw new Exception("Naprava ni fiskalizirana. Ne morete fiskalizirati računa.");
            else if(purpose.equals("storno"))
                throw new Exception("Naprava ni fiskalizirana. Ne morete stornirati računa.");
            else if (purpose.equals("exporting"))
                throw new Exception("Naprava ni fiskalizirana. Ne morete izvoziti.");
            else
                throw new Exception("Unknown purpose of retrieving fiscalization data");
        }
    }
    /**
     * The explicit block locks the same class object that the static synchronized Get and Set use.
     */
    static public boolean Is() {
        synchronized (GPersistentFursData.class) {
            String json = GPersistentString.Get(PREF);
            if (json.equals(""))
                return false;
            else {
                FursFiscalData ret = new Gson().fromJson(json, FursFiscalData.class);
                if (ret == null)
                    return false;
            }
            return true;
        }
    }
    /**
     * The string is stored as given and parsed only by later Get or Is calls, so malformed JSON
     * surfaces there as a Gson parse exception.
     */
    static public synchronized void Set(String json) {
        GPersistentString.Set(PREF,json);
    }
}
