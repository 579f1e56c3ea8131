package si.valrinia.POS_local.sifranti.sifrantArtiklov;

/**
 * Intro text (or company name) and tax number of a whole order list.
 */
public class Uvodni {
    private String text;
    private boolean isSI;
    private String davcnaSt;

    public Uvodni(String text, Boolean isSI, String davcnaSt) {
        this.text = text;
        this.isSI = isSI != null && isSI;
        this.davcnaSt = davcnaSt;
    }

    public String getText() {
        return text == null ? "" : text;
    }

    public String getTxtDavcnaSt() {
        return davcnaSt == null ? "" : davcnaSt;
    }

    public boolean isSI() {
        return isSI;
    }
}
