package si.valrinia.POS_local.common;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of the imported touchscreen JSON: a group (top level) or an article (a child).
 */
public class TouchscreenElement {
    private String opis;
    private int nCol;
    private String sifra;
    private List<TouchscreenElement> children;

    public List<TouchscreenElement> getChildren() {
        return children == null ? new ArrayList<>() : children;
    }

    public String getOpis() {
        return opis;
    }

    public int getnCol() {
        return nCol;
    }

    public String getSifra() {
        return sifra;
    }
}
