package si.valrinia.POS_local.data.persistent;

/**
 * The currently selected table (list) number, 0 when none was chosen.
 */
public class GPersistentCurrentTable {
    final static private String PREF = "CURRENT_TABLE";

    static public int Get() {
        String s = GPersistentString.Get(PREF);
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    static public void Set(int table) {
        GPersistentString.Set(PREF, String.valueOf(table));
    }
}
