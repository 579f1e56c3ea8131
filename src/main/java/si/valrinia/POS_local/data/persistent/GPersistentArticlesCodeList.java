package si.valrinia.POS_local.data.persistent;

/**
 * Raw JSON pages 1..n of the code list as downloaded; GetPages() is 0 when none are stored.
 */
public class GPersistentArticlesCodeList {
    final static private String PREF = "ARTICLES_CODE_LIST";

    static public void SetPages(int total) {
        GPersistentString.Set(PREF, "pages", String.valueOf(total));
    }

    static public int GetPages() {
        String s = GPersistentString.Get(PREF, "pages");
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    static public void Set(String pageJson, int page) {
        GPersistentString.Set(PREF, "page_" + page, pageJson);
    }

    static public String Get(int page) {
        return GPersistentString.Get(PREF, "page_" + page);
    }
}
