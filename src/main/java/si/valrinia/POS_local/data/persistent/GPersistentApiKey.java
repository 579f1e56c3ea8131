package si.valrinia.POS_local.data.persistent;

/**
 * The Birobox data access credential "<taxnum>_<password>"; non-empty once data is imported.
 */
public class GPersistentApiKey {
    final static private String PREF = "API_KEY";

    static public String Get() {
        return GPersistentString.Get(PREF);
    }

    static public void Set(String key) {
        GPersistentString.Set(PREF, key);
    }
}
