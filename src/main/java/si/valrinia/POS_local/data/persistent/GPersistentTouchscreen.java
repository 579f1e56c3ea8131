package si.valrinia.POS_local.data.persistent;

/**
 * The touchscreen JSON (a list of TouchscreenElement); "[]" when nothing is stored.
 */
public class GPersistentTouchscreen {
    final static private String PREF = "TOUCHSCREEN";

    static public String Get() {
        String s = GPersistentString.Get(PREF);
        return s.isEmpty() ? "[]" : s;
    }

    static public void Set(String json) {
        GPersistentString.Set(PREF, json);
    }
}
